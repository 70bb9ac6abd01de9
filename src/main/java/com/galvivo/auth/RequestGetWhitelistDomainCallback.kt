/*
 * Adapts a whitelist-domain reply to a no-argument completion callback, ignoring both the code and
 * the reply.
 */
package com.galvivo.auth

import com.prilerex.hiveprotocol.activeuser.GetWhiteListDomainByActiveUser

class RequestGetWhitelistDomainCallback(
    private val onFinish: () -> Unit
) : (Int, GetWhiteListDomainByActiveUser) -> Unit {
    override fun invoke(i: Int, getWhitelistDomain: GetWhiteListDomainByActiveUser) {
        onFinish.invoke()
    }
}

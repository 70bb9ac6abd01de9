/*
 * Converts a completed GetWhitelistDomain response into a ResultAPI, then passes that result and
 * the unchanged protocol object to the wrapped callback.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.provision.GetWhitelistDomain
import com.galvivo.ResultAPI

internal class GetWhitelistDomainCallback(
    private val callback: (ResultAPI, GetWhitelistDomain) -> Unit
) : (GetWhitelistDomain) -> Unit {

    override fun invoke(authV4Protocol: GetWhitelistDomain) {
        val resultAPI = AuthV4Network.toResultAPI(authV4Protocol.response)
        callback.invoke(resultAPI, authV4Protocol)
    }
}

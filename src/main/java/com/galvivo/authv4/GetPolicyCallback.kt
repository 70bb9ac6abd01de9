/*
 * Forwards a GetPolicy call to the callback with its response converted by
 * AuthV4Network.toResultAPI; no response data is read here.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.authv4.GetPolicy
import com.galvivo.ResultAPI

internal class GetPolicyCallback(
    private val callback: (ResultAPI, GetPolicy) -> Unit
) : (GetPolicy) -> Unit
{
    override fun invoke(it: GetPolicy) {
        callback(it.response.let {
            AuthV4Network.toResultAPI(it)
        }, it)
    }
}

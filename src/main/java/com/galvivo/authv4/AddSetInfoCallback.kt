/*
 * Converts the response of a finished AddSetInfo call into a ResultAPI, then passes that result
 * and the original AddSetInfo object to the wrapped callback.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.provision.AddSetInfo
import com.galvivo.ResultAPI

internal class AddSetInfoCallback(
    private val callback: (ResultAPI, AddSetInfo) -> Unit
) : (AddSetInfo) -> Unit {

    override fun invoke(authV4Protocol: AddSetInfo) {
        val resultAPI = AuthV4Network.toResultAPI(authV4Protocol.response)
        callback.invoke(resultAPI, authV4Protocol)
    }
}

/*
 * Turns an IsGamerId response into a result, a success flag, a signature and a URL for a
 * caller-supplied callback.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.authv4.IsGamerId
import com.galvivo.ResultAPI

class AuthV4NetworkIsGamerIdCallback(
    private val callback: (ResultAPI, Boolean, String, String) -> Unit
) : (IsGamerId) -> Unit {
    override fun invoke(it: IsGamerId) {

        var resultAPI = AuthV4Network.toResultAPI(it.response)
        var success = false
        // Success needs both success flags and a non-blank signature and URL; blank values replace
        // the mapped result with AuthV4InvalidResponseData. The raw signature and URL are passed
        // on even when success is false.
        if (it.response.result.isSuccess && it.response.isSuccess) {
            if (it.response.signature.isBlank() || it.response.url.isBlank()) {
                resultAPI = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4InvalidResponseData)
            } else {
                success = true
            }
        }

        callback.invoke(
            resultAPI,
            success,
            it.response.signature,
            it.response.url
        )
    }
}

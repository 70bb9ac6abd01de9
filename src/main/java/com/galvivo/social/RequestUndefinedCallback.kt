/*
 * Forwards the content of an undefined request to the listener. Any failure maps to the
 * guest-login error code with an empty message, and the body is still passed through.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.UndefinedRequest
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

class RequestUndefinedCallback(private val listener: SocialHive.AsyncRequestListener) : Function2<ResultAPI, UndefinedRequest, Unit> {
    override fun invoke(resultApi: ResultAPI, undefinedRequest: UndefinedRequest) {
        if (resultApi.isSuccess) {
            listener.onComplete(resultApi, undefinedRequest.response.contentJSONObject)
        } else {
            val newResultApi = ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGuestLogin, "")
            listener.onComplete(newResultApi, undefinedRequest.response.contentJSONObject)
        }
    }
}

/*
 * Passes the social connect content to the listener. Any unsuccessful result is reported under the
 * guest-login error code with an empty message, the same code a failed guest login produces.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.SocialConnect
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

class RequestSocialConnectCallback(private val listener: SocialHive.AsyncRequestListener) : Function2<ResultAPI, SocialConnect, Unit> {
    override fun invoke(resultApi: ResultAPI, socialConnect: SocialConnect) {
        if (resultApi.isSuccess) {
            listener.onComplete(resultApi, socialConnect.response.contentJSONObject)
        } else {
            val newResultApi = ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGuestLogin, "")
            listener.onComplete(newResultApi, socialConnect.response.contentJSONObject)
        }
    }
}

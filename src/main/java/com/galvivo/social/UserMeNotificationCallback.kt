/*
 * Forwards a user notification response to an AsyncRequestListener with the response's content
 * JSON on both paths; on failure the ResultAPI becomes SocialHIVENetworkErrorUserMeNotification
 * with an empty message, so the original code and text are lost.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.UserMeNotification
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

class UserMeNotificationCallback(_listener: SocialHive.AsyncRequestListener) : ((ResultAPI, UserMeNotification) -> Unit) {
    private val listener = _listener
    override fun invoke(resultApi: ResultAPI, userMeNotification: UserMeNotification) {
        if (resultApi.isSuccess) {
            listener.onComplete(resultApi, userMeNotification.response.contentJSONObject)
        } else {
            listener.onComplete(ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorUserMeNotification, ""), userMeNotification.response.contentJSONObject)
        }
    }
}

/*
 * Forwards the Facebook friends request result and its content body to the listener. Any failure
 * code is replaced by the general friends-request error code with an empty message.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialfriendapi.FriendsFacebookRequest
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

class RequestFriendsFacebookCallback(private val listener: SocialHive.AsyncRequestListener) : Function2<ResultAPI, FriendsFacebookRequest, Unit> {
    override fun invoke(resultApi: ResultAPI, friendsFacebookRequest: FriendsFacebookRequest) {
        if (resultApi.isSuccess) {
            listener.onComplete(resultApi, friendsFacebookRequest.response.contentJSONObject)
        } else {
            // This error code is shared with the plain friends request, so a listener cannot tell
            // the two apart by code alone.
            val newResultApi = ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorFriendsRequest, "")
            listener.onComplete(newResultApi, friendsFacebookRequest.response.contentJSONObject)
        }
    }
}

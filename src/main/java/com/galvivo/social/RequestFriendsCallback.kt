/*
 * Adapts the friends request result for the listener. On success the server's code passes through;
 * on failure it is replaced by the friends-request error code and an empty message.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialfriendapi.FriendsRequest
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

class RequestFriendsCallback(private val listener: SocialHive.AsyncRequestListener) : Function2<ResultAPI, FriendsRequest, Unit> {
    override fun invoke(resultApi: ResultAPI, friendsRequest: FriendsRequest) {
        if (resultApi.isSuccess) {
            listener.onComplete(resultApi, friendsRequest.response.contentJSONObject)
        } else {
            val newResultApi = ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorFriendsRequest, "")
            // The response body is still forwarded on failure, so the listener may receive content
            // alongside the error code.
            listener.onComplete(newResultApi, friendsRequest.response.contentJSONObject)
        }
    }
}

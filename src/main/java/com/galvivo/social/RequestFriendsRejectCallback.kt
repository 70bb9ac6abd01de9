/*
 * Passes the friend rejection result and its content body to the listener. Any unsuccessful result
 * becomes the reject-request error code with an empty message.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialfriendapi.FriendsRejectRequest
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

class RequestFriendsRejectCallback(private val listener: SocialHive.AsyncRequestListener) : Function2<ResultAPI, FriendsRejectRequest, Unit> {
    override fun invoke(resultApi: ResultAPI, friendsRejectRequest: FriendsRejectRequest) {
        if (resultApi.isSuccess) {
            listener.onComplete(resultApi, friendsRejectRequest.response.contentJSONObject)
        } else {
            val newResultApi = ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorFriendsRejectRequest, "")
            // The server's own failure code is not kept; only the fixed reject-request code
            // reaches the listener, with the body unchanged.
            listener.onComplete(newResultApi, friendsRejectRequest.response.contentJSONObject)
        }
    }
}

/*
 * Forwards the received friend list to the listener. On failure the original result is swapped for
 * the receive-list error code and an empty message.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialfriendapi.FriendsReceiveList
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

class RequestFriendsReceiveListCallback(private val listener: SocialHive.AsyncRequestListener) : Function2<ResultAPI, FriendsReceiveList, Unit> {
    override fun invoke(resultApi: ResultAPI, friendsReceiveList: FriendsReceiveList) {
        if (resultApi.isSuccess) {
            listener.onComplete(resultApi, friendsReceiveList.response.contentJSONObject)
        } else {
            val newResultApi = ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorFriendsReceiveList, "")
            // The body is passed along in both branches, so only the result code differs between
            // success and failure.
            listener.onComplete(newResultApi, friendsReceiveList.response.contentJSONObject)
        }
    }
}

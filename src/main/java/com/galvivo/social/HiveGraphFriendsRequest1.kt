package com.galvivo.social

import com.prilerex.hiveprotocol.socialfriendapi.FriendsRequest
import com.galvivo.ResultAPI

/* Converts the response to a ResultAPI and hands it to the callback. */
class HiveGraphFriendsRequest1(val callback: (ResultAPI, FriendsRequest) -> Unit) :
    (com.prilerex.hiveprotocol.socialfriendapi.FriendsRequest) -> Unit {
    /**
     * The callback receives both the converted ResultAPI and the original response object.
     */
    override operator fun invoke(it: com.prilerex.hiveprotocol.socialfriendapi.FriendsRequest) {
        callback(
            HiveGraph.toResultAPI(it.response), it
        )
    }
}

package com.galvivo.social

import com.prilerex.hiveprotocol.socialfriendapi.FriendsRejectRequest
import com.galvivo.ResultAPI

/* Converts the response to a ResultAPI and hands it to the callback. */
class HiveGraphRejectRequest1(val callback: (ResultAPI, FriendsRejectRequest) -> Unit) :
    (com.prilerex.hiveprotocol.socialfriendapi.FriendsRejectRequest) -> Unit {
    /**
     * Passes the response object unchanged, next to the ResultAPI built from its response field,
     * to the callback.
     */
    override operator fun invoke(it: com.prilerex.hiveprotocol.socialfriendapi.FriendsRejectRequest) {
        callback(
            HiveGraph.toResultAPI(it.response), it
        )
    }
}

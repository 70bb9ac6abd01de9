package com.galvivo.social

import com.prilerex.hiveprotocol.socialfriendapi.FriendsFacebookRequest
import com.galvivo.ResultAPI

/* Converts the response to a ResultAPI and hands it to the callback. */
class HiveGraphFriendsFacebookRequest1(val callback: (ResultAPI, FriendsFacebookRequest) -> Unit) :
    (com.prilerex.hiveprotocol.socialfriendapi.FriendsFacebookRequest) -> Unit {
    /**
     * Passes the response object unchanged, next to the ResultAPI built from its response field.
     */
    override operator fun invoke(it: com.prilerex.hiveprotocol.socialfriendapi.FriendsFacebookRequest) {
        callback(
            HiveGraph.toResultAPI(it.response), it
        )
    }
}

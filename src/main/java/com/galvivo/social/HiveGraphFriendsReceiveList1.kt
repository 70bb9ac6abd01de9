package com.galvivo.social

import com.prilerex.hiveprotocol.socialfriendapi.FriendsReceiveList
import com.galvivo.ResultAPI

/* Converts the response to a ResultAPI and hands it to the callback. */
class HiveGraphFriendsReceiveList1(val callback: (ResultAPI, FriendsReceiveList) -> Unit) :
    (com.prilerex.hiveprotocol.socialfriendapi.FriendsReceiveList) -> Unit {
    /**
     * Passes the response object unchanged, next to the ResultAPI built from its response field,
     * to the callback.
     */
    override operator fun invoke(it: com.prilerex.hiveprotocol.socialfriendapi.FriendsReceiveList) {
        callback(
            HiveGraph.toResultAPI(it.response), it
        )
    }
}

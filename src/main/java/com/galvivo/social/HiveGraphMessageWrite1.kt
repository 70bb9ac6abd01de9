package com.galvivo.social

import com.prilerex.hiveprotocol.socialfriendapi.MessageWrite
import com.galvivo.ResultAPI

/* Converts the response to a ResultAPI and hands it to the callback. */
class HiveGraphMessageWrite1(val callback: (ResultAPI, MessageWrite) -> Unit) :
    (com.prilerex.hiveprotocol.socialfriendapi.MessageWrite) -> Unit {
    /**
     * The callback receives both the converted ResultAPI and the original response object.
     */
    override operator fun invoke(it: com.prilerex.hiveprotocol.socialfriendapi.MessageWrite) {
        callback(
            HiveGraph.toResultAPI(it.response), it
        )
    }
}

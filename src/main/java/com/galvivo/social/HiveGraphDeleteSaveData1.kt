package com.galvivo.social

import com.prilerex.hiveprotocol.socialotherapi.SaveDataDelete
import com.galvivo.ResultAPI

/* Converts the response to a ResultAPI and hands it to the callback. */
class HiveGraphDeleteSaveData1(val callback: (ResultAPI, SaveDataDelete) -> Unit) :
    (com.prilerex.hiveprotocol.socialotherapi.SaveDataDelete) -> Unit {
    /**
     * Forwards the response object itself next to the ResultAPI built from its response field.
     */
    override operator fun invoke(it: com.prilerex.hiveprotocol.socialotherapi.SaveDataDelete) {
        callback(
            HiveGraph.toResultAPI(it.response), it
        )
    }
}

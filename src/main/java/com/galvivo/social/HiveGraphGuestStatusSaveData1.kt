package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.GuestStatusSaveData
import com.galvivo.ResultAPI

/* Converts the response to a ResultAPI and hands it to the callback. */
class HiveGraphGuestStatusSaveData1(val callback: (ResultAPI, GuestStatusSaveData) -> Unit) :
    (com.prilerex.hiveprotocol.socialapi.GuestStatusSaveData) -> Unit {
    /**
     * The callback receives both the converted ResultAPI and the original response object.
     */
    override operator fun invoke(it: com.prilerex.hiveprotocol.socialapi.GuestStatusSaveData) {
        callback(
            HiveGraph.toResultAPI(it.response), it
        )
    }
}

package com.galvivo.social

import com.prilerex.hiveprotocol.socialotherapi.SaveDataDownload
import com.galvivo.ResultAPI

/* Converts the response to a ResultAPI and hands it to the callback. */
class HiveGraphDownloadSaveData1(val callback: (ResultAPI, SaveDataDownload) -> Unit) :
    (com.prilerex.hiveprotocol.socialotherapi.SaveDataDownload) -> Unit {
    /**
     * The callback receives both the converted ResultAPI and the original response object.
     */
    override operator fun invoke(it: com.prilerex.hiveprotocol.socialotherapi.SaveDataDownload) {
        callback(
            HiveGraph.toResultAPI(it.response), it
        )
    }
}

/*
 * Forwards a finished SaveDataUpload reply to the caller's callback, with the ResultAPI that
 * HiveGraph.toResultAPI makes from its response.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialotherapi.SaveDataUpload
import com.galvivo.ResultAPI

/**
 *    HiveGraphSaveDataUploadCallback
 *    <p> Hive Graph SaveDataUpload CallBack</p>
 *    1. SaveDataUpload
 */
internal class HiveGraphSaveDataUploadCallback(private val callback: (ResultAPI, SaveDataUpload) -> Unit) :
        (SaveDataUpload) -> Unit {
    /**
     * The reply is passed on unchanged, so callers can still read its own fields.
     */
    override fun invoke(it: SaveDataUpload) {
        callback.invoke(HiveGraph.toResultAPI(it.response), it)
    }
}

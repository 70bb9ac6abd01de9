/*
 * Forwards a finished UploadImage reply to the caller's callback, paired with the ResultAPI that
 * HiveGraph.toResultAPI makes from the reply's response.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialotherapi.UploadImage
import com.galvivo.ResultAPI

/**
 *    HiveGraphUploadImageCallback
 *    <p> Hive Graph UploadImageCallBack</p>
 */
internal class HiveGraphUploadImageCallback(private val callback: (ResultAPI, UploadImage) -> Unit) :
        (UploadImage) -> Unit {
    override fun invoke(it: UploadImage) {
        callback.invoke(HiveGraph.toResultAPI(it.response), it)
    }
}

/*
 * Passes a completed WallWrite request to the wrapped callback together with the result converted
 * from its response.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.WallWrite
import com.galvivo.ResultAPI

class HiveGraphWallWriteCallback(private val callback: (ResultAPI, WallWrite) -> Unit) :
    (WallWrite) -> Unit {
    override fun invoke(wallWrite: WallWrite) {
        callback(
            HiveGraph.toResultAPI(wallWrite.response),
            wallWrite
        )
    }
}

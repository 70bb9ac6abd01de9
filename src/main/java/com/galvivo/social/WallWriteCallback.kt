/*
 * Forwards a wall-write response to an AsyncRequestListener with the response's content JSON on
 * both paths; on failure the ResultAPI becomes SocialHIVENetworkErrorWallWrite with an empty
 * message, dropping the original code and text.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.WallWrite
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

class WallWriteCallback(_listener: SocialHive.AsyncRequestListener): ((ResultAPI, WallWrite) -> Unit) {
    private val listener = _listener
    override fun invoke(resultApi: ResultAPI, wallWrite: WallWrite) {
        if (resultApi.isSuccess) {
            listener.onComplete(resultApi, wallWrite.response.contentJSONObject)
        } else {
            listener.onComplete(ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorWallWrite, ""), wallWrite.response.contentJSONObject)
        }
    }
}

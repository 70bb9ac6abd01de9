/*
 * Forwards a save-data upload response to an AsyncRequestListener with the response's content JSON
 * on both paths; on failure the ResultAPI becomes SocialHIVENetworkErrorSaveDataUpload with an
 * empty message, so the original code and text are lost.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialotherapi.SaveDataUpload
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

class UploadSaveDataCallback(_listener: SocialHive.AsyncRequestListener) : ((ResultAPI, SaveDataUpload) -> Unit) {
    private val listener = _listener
    override fun invoke(resultApi: ResultAPI, saveDataUpload: SaveDataUpload) {
        if (resultApi.isSuccess) {
            listener.onComplete(resultApi, saveDataUpload.response.contentJSONObject)
        } else {
            listener.onComplete(ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorSaveDataUpload, ""), saveDataUpload.response.contentJSONObject)
        }
    }
}

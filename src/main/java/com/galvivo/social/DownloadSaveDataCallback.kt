/*
 * Forwards the outcome of a save-data download request to an AsyncRequestListener, passing the
 * response content in both branches.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialotherapi.SaveDataDownload
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

class DownloadSaveDataCallback(private val listener: SocialHive.AsyncRequestListener) : (ResultAPI, SaveDataDownload) -> Unit {
	override fun invoke(resultAPI: ResultAPI, saveDataDownload: SaveDataDownload) {
		if (resultAPI.isSuccess) {
			listener.onComplete(resultAPI, saveDataDownload.response.contentJSONObject)
		} else {
			// A failure is reported under the download network-error code instead of the incoming
			// result.
			listener.onComplete(ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorSaveDataDownload, ""), saveDataDownload.response.contentJSONObject)
		}
	}
}

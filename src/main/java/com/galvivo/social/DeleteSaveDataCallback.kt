/*
 * Forwards the outcome of a save-data delete request to an AsyncRequestListener, passing the
 * response content in both branches.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialotherapi.SaveDataDelete
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

class DeleteSaveDataCallback(private val listener: SocialHive.AsyncRequestListener) : (ResultAPI, SaveDataDelete) -> Unit {
	override fun invoke(resultAPI: ResultAPI, saveDataDelete: SaveDataDelete) {
		if (resultAPI.isSuccess) {
			listener.onComplete(resultAPI, saveDataDelete.response.contentJSONObject)
		} else {
			// A failure is reported under the delete network-error code instead of the incoming
			// result.
			listener.onComplete(ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorSaveDataDelete, ""), saveDataDelete.response.contentJSONObject)
		}
	}
}

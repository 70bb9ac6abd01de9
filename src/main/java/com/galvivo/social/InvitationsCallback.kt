/*
 * Reports an invitations result to an AsyncRequestListener: on success the saved data goes with a
 * fresh ResultAPI; otherwise no data is sent.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import org.json.JSONObject

class InvitationsCallback(private val listener: SocialHive.AsyncRequestListener) : (ResultAPI, JSONObject) -> Unit {
	override fun invoke(resultAPI: ResultAPI, savedData: JSONObject) {
		if (resultAPI.isSuccess) {
			listener.onComplete(ResultAPI(), savedData)
		} else {
			// Failure uses the get-friends network-error code, not the incoming result.
			listener.onComplete(ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGetFriends, ""), null)
		}
	}
}

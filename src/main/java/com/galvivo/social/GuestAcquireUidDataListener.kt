/*
 * Tags dialog data as guest/acquire_uid, hands the built dialog result to a
 * ShowPeppermintDialogListener and then clears the auth hub flag.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import org.json.JSONObject

class GuestAcquireUidDataListener(private val listener: SocialHive.ShowPeppermintDialogListener) : SocialHive.ShowHiveDialogDataListener {
	override fun onShowHiveDialogWithData(result: ResultAPI, contentJSONObject: JSONObject?) {
		try {
			// Null data gets no type, and a put failure is only printed, so the listener is still
			// called.
			contentJSONObject?.put("type", "guest/acquire_uid")
		} catch (ex: Exception) {
			ex.printStackTrace()
		}
		listener.onPeppermintDialog(result, SocialHiveImpl.getSocialDialogResultJson(result, contentJSONObject))
		SocialHiveImpl.isAuthHubInProgress = false
	}
}

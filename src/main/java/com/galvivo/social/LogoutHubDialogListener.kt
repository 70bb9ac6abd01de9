/*
 * Ends the logout dialog flow: on success it signs out, then tags the data as logout, reports it
 * to the listener, clears the auth hub flag and finishes the host activity.
 */
package com.galvivo.social

import android.app.Activity
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.standalone.HiveLifecycle
import org.json.JSONObject

class LogoutHubDialogListener(private val listener: SocialHive.ShowPeppermintDialogListener, private val activity: Activity) : SocialHive.ShowHiveDialogDataListener {
	override fun onShowHiveDialogWithData(result: ResultAPI, contentJSONObject: JSONObject?) {
		if (result.isSuccess) {
			HiveLifecycle.onSignOut()
		}
		// without dialog data, a new object carries the type
		val jsonObject = contentJSONObject ?: JSONObject()
		// JSONObject.put returns the same object, so a non-null result means the tag is set; only
		// missing data falls through to the put on the new object.
		when (contentJSONObject?.put("type", "logout")) {
			null -> {
				try {
					jsonObject.put("type", "logout")
				} catch (ex: Exception) {
					ex.printStackTrace()
				}
			}
		}
		listener.onPeppermintDialog(result, SocialHiveImpl.getSocialDialogResultJson(result, jsonObject))
		SocialHiveImpl.isAuthHubInProgress = false
		// Finishing comes last, after the listener and the flag have been updated.
		activity.finish()
	}
}

/*
 * Maps a user profile lookup to JSON for an AsyncRequestListener. The code fills in error code,
 * message and request type, then hands the object and profile list with the "user" label to
 * SocialHiveImpl.getJSONFromProfileHive and delivers its return.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import org.json.JSONObject

internal class AsyncUserProfileListener3 (private val subPath: String, private val listener: SocialHive.AsyncRequestListener) : SocialHive.ProfileListener {

    override fun onProfile(result: ResultAPI, profileList: java.util.ArrayList<SocialHive.ProfileHive>?) {
        var json = JSONObject()
        try {
            json.put("error_code", result.errorCode)
            json.put("error_msg", result.errorMessage)
            json.put("type", subPath)
            // The returned object replaces json, so any changes made by the helper reach the
            // listener.
            json = SocialHiveImpl.getJSONFromProfileHive("user", json, profileList)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            json.put("error_code", 1201)
            json.put("error_msg", "json parse error")
            json.put("type", subPath)
        }
        // The listener is notified once, carrying the unchanged ResultAPI.
        listener.onComplete(result, json)
    }
}

/*
 * Converts a friend profile lookup into JSON for an AsyncRequestListener. Error code, message and
 * type are written first, then SocialHiveImpl.getJSONFromProfileHive receives the object and
 * profile list with the "friend" label and returns the JSON that is delivered.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import org.json.JSONObject

internal class AsyncFriendProfileListener3 (private val subPath: String, private val listener: SocialHive.AsyncRequestListener) : SocialHive.ProfileListener {

    override fun onProfile(result: ResultAPI, profileList: java.util.ArrayList<SocialHive.ProfileHive>?) {
        var json = JSONObject()
        try {
            json.put("error_code", result.errorCode)
            json.put("error_msg", result.errorMessage)
            json.put("type", subPath)
            json = SocialHiveImpl.getJSONFromProfileHive("friend", json, profileList)
        } catch (e: java.lang.Exception) {
            // The earlier puts remain in json; the following puts overwrite error_code and
            // error_msg and write type again.
            e.printStackTrace()
            json.put("error_code", 1201)
            json.put("error_msg", "json parse error")
            json.put("type", subPath)
        }
        // The listener is called exactly once per onProfile call, whichever path ran.
        listener.onComplete(result, json)
    }
}

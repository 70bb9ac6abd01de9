/*
 * Turns a profile lookup reply into JSON for an AsyncRequestListener. Error code, message and
 * request type go in first, then the object, the profile list and the "friend" label go to
 * SocialHiveImpl.getJSONFromProfileHive.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import org.json.JSONObject

internal class AsyncFriendProfileListener (private val subPath: String, private val listener: SocialHive.AsyncRequestListener) : SocialHive.ProfileListener {

    override fun onProfile(result: ResultAPI, profileList: java.util.ArrayList<SocialHive.ProfileHive>?) {
        var json = JSONObject()
        try {
            json.put("error_code", result.errorCode)
            json.put("error_msg", result.errorMessage)
            json.put("type", subPath)
            // json is reassigned, so the object returned here, not the one built above, is what
            // the listener receives.
            json = SocialHiveImpl.getJSONFromProfileHive("friend", json, profileList)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            json.put("error_code", 1201)
            json.put("error_msg", "json parse error")
            json.put("type", subPath)
        }
        // Called on success and on failure, always with the untouched ResultAPI.
        listener.onComplete(result, json)
    }
}

/*
 * Builds the same friend-profile JSON as its siblings. It fills in error code, message and request
 * type, then lets SocialHiveImpl.getJSONFromProfileHive extend it with the profile list under the
 * "friend" label before the AsyncRequestListener is called.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import org.json.JSONObject

internal class AsyncFriendProfileListener2 (private val subPath: String, private val listener: SocialHive.AsyncRequestListener) : SocialHive.ProfileListener {

    override fun onProfile(result: ResultAPI, profileList: java.util.ArrayList<SocialHive.ProfileHive>?) {
        var json = JSONObject()
        try {
            json.put("error_code", result.errorCode)
            json.put("error_msg", result.errorMessage)
            json.put("type", subPath)
            // The returned object replaces json, so any changes the helper makes reach the
            // listener.
            json = SocialHiveImpl.getJSONFromProfileHive("friend", json, profileList)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            json.put("error_code", 1201)
            json.put("error_msg", "json parse error")
            json.put("type", subPath)
        }
        // The JSON may hold code 1201 while result still reports the original outcome.
        listener.onComplete(result, json)
    }
}

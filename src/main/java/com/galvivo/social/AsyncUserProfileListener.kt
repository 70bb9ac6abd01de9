/*
 * Turns a profile lookup reply into JSON for an AsyncRequestListener. Error code, message and
 * request type are set, then SocialHiveImpl.getJSONFromProfileHive gets the object and the profile
 * list under the "user" label and returns what is sent on.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import org.json.JSONObject

internal class AsyncUserProfileListener (private val subPath: String, private val listener: SocialHive.AsyncRequestListener) : SocialHive.ProfileListener {

    override fun onProfile(result: ResultAPI, profileList: java.util.ArrayList<SocialHive.ProfileHive>?) {
        var json = JSONObject()
        try {
            json.put("error_code", result.errorCode)
            json.put("error_msg", result.errorMessage)
            json.put("type", subPath)
            // The return value replaces json, so the helper's object is what the listener sees.
            json = SocialHiveImpl.getJSONFromProfileHive("user", json, profileList)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            json.put("error_code", 1201)
            json.put("error_msg", "json parse error")
            json.put("type", subPath)
        }
        // Always called once, with the original ResultAPI.
        listener.onComplete(result, json)
    }
}

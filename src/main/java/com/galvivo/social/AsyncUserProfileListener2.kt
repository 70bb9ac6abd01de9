/*
 * Serializes a user profile lookup for an AsyncRequestListener. After error code, message and type
 * are put, SocialHiveImpl.getJSONFromProfileHive is given the object, the "user" label and the
 * profile list, and its result becomes the reply.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import org.json.JSONObject

internal class AsyncUserProfileListener2 (private val subPath: String, private val listener: SocialHive.AsyncRequestListener) : SocialHive.ProfileListener {

    override fun onProfile(result: ResultAPI, profileList: java.util.ArrayList<SocialHive.ProfileHive>?) {
        var json = JSONObject()
        try {
            json.put("error_code", result.errorCode)
            json.put("error_msg", result.errorMessage)
            json.put("type", subPath)
            // Reassigning json means the listener gets the helper's returned object.
            json = SocialHiveImpl.getJSONFromProfileHive("user", json, profileList)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            json.put("error_code", 1201)
            json.put("error_msg", "json parse error")
            json.put("type", subPath)
        }
        // Reached after either branch; the JSON error code may differ from result.
        listener.onComplete(result, json)
    }
}

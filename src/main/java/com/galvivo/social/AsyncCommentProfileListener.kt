/*
 * Turns a profile lookup reply into JSON for an AsyncRequestListener, holding the result's error
 * code and message, the request type and the comment text copied from the request data.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import org.json.JSONObject

internal class AsyncCommentProfileListener (val subPath: String, private val jsonData: JSONObject, private val listener: SocialHive.AsyncRequestListener) : SocialHive.ProfileListener {

    override fun onProfile(result: ResultAPI, profileList: java.util.ArrayList<SocialHive.ProfileHive>?) {
        val json = JSONObject()
        try {
            json.put("error_code", result.errorCode)
            json.put("error_msg", result.errorMessage)
            json.put("type", subPath)
            // optString does not throw on a missing comment key, so a request without a comment
            // still produces a reply.
            json.put("comment", jsonData.optString("comment"))
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            json.put("error_code", 1201)
            json.put("error_msg", "json parse error")
            json.put("type", subPath)
        }
        // Runs on both paths, and the listener always gets the original ResultAPI even when the
        // JSON carries the 1201 fallback.
        listener.onComplete(result, json)
    }
}

/*
 * Converts a send-message reply into the JSON an AsyncRequestListener expects. It copies error
 * code, message and request type, then only those of uid, fbid, push_result and invite_result that
 * the reply contains. If any put fails, the JSON falls back to code 1201 with "json parse error",
 * and the listener is still called with the original result.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import org.json.JSONObject

internal class AsyncSendMessageListener(private val subPath: String, private val listener: SocialHive.AsyncRequestListener) : SocialHive.SendMessageListenerEx {
    override fun onSendMessage(result: ResultAPI, responseJson: JSONObject?) {
        val json = JSONObject()
        try {
            json.put("error_code", result.errorCode)
            json.put("error_msg", result.errorMessage)
            json.put("type", subPath)
            if (responseJson != null) {
                // Each key is copied only when present, so absent fields stay absent instead of
                // appearing with defaults. optString and optBoolean coerce the stored value, for
                // example the string "true" under push_result becomes the boolean true.
                if (responseJson.has("uid")) json.put("uid", responseJson.optString("uid"))
                if (responseJson.has("fbid")) json.put("fbid", responseJson.optString("fbid"))
                if (responseJson.has("push_result")) json.put("push_result", responseJson.optBoolean("push_result"))
                if (responseJson.has("invite_result")) json.put("invite_result", responseJson.optBoolean("invite_result"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            json.put("error_code", 1201)
            json.put("error_msg", "json parse error")
            json.put("type", subPath)
        }
        // Delivered whether or not responseJson was null.
        listener.onComplete(result, json)
    }
}

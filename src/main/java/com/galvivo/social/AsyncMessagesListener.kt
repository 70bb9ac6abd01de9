/*
 * Wraps an AsyncRequestListener and reshapes its reply. The outer listener gets error code,
 * message, request type and, when a response is present, its messages array, or code 1201 with
 * "json parse error" if the reshaping fails.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import org.json.JSONObject

internal class AsyncMessagesListener(private val subPath: String, private val listener: SocialHive.AsyncRequestListener) : SocialHive.AsyncRequestListener {
    override fun onComplete(result: ResultAPI, responseJsonData: JSONObject?) {
        val json = JSONObject()
        try {
            json.put("error_code", result.errorCode)
            json.put("error_msg", result.errorMessage)
            json.put("type", subPath)
            if (responseJsonData != null) {
                // getJSONArray throws when messages is missing or not an array, sending control to
                // the 1201 fallback.
                json.put("messages", responseJsonData.getJSONArray("messages"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            json.put("error_code", 1201)
            json.put("error_msg", "json parse error")
            json.put("type", subPath)
        }
        // A null response still reaches the listener, just without a messages key.
        listener.onComplete(result, json)
    }
}

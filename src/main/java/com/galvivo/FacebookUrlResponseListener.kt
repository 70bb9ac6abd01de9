/*
 * Parses the response text, copies the "url" string from its nested "data" object to the top
 * level, then drops "data".
 */
package com.galvivo

import com.galvivo.social.provider.SocialV4ProviderAdapter

import org.json.JSONObject

internal class FacebookUrlResponseListener(private val listener: SocialHive.SocialRequestListener) : SocialV4ProviderAdapter.SocialV4RequestListener {
    override fun onComplete(result: ResultAPI, responseData: String) {
        var jObj = JSONObject()
        try {
            // On any exception, jObj is passed on as it stood at that moment. It is empty if
            // parsing failed, and otherwise the parsed object.
            jObj = JSONObject(responseData)
            val data = jObj.optJSONObject("data")
            jObj.put("url", data.optString("url"))
            jObj.remove("data")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        listener.onComplete(result, jObj)
    }

}

/*
 * Parses the response text into a JSON object for the request listener. Empty text skips parsing,
 * and text that cannot be parsed also leaves the object empty.
 */
package com.galvivo

import com.galvivo.social.provider.SocialV4ProviderAdapter

import org.json.JSONObject

internal class GoogleJsonResponseListener(private val listener: SocialHive.SocialRequestListener) : SocialV4ProviderAdapter.SocialV4RequestListener {

    override fun onComplete(result: ResultAPI, responseData: String) {
        var jObj = JSONObject()
        try {
            if (responseData.isNotEmpty()) {
                jObj = JSONObject(responseData)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        listener.onComplete(result, jObj)
    }

}

/*
 * Parses the response text into a JSON object for the request listener. Invalid JSON text yields
 * an empty object, which is passed on all the same.
 */
package com.galvivo

import com.galvivo.social.provider.SocialV4ProviderAdapter

import org.json.JSONObject

internal class FacebookJsonResponseListener9(private val listener: SocialHive.SocialRequestListener) : SocialV4ProviderAdapter.SocialV4RequestListener {

    override fun onComplete(result: ResultAPI, responseData: String) {
        var jObj = JSONObject()
        try {
            jObj = JSONObject(responseData)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        listener.onComplete(result, jObj)
    }

}

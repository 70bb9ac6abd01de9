/*
 * Parses the response text and tags it with service, type and error_code, which is 0 on success
 * and 2101 otherwise. It then passes the object to the request listener.
 */
package com.galvivo

import com.galvivo.social.provider.SocialV4ProviderAdapter

import org.json.JSONObject

internal class FacebookServiceResponseListener(private val apiName: String, private val listener: SocialHive.SocialRequestListener) : SocialV4ProviderAdapter.SocialV4RequestListener {

    override fun onComplete(result: ResultAPI, responseData: String) {
        var jObj = JSONObject()
        try {
            // If parsing throws, the tagging below is skipped. The listener then gets an empty
            // object with no service, type or error_code.
            jObj = JSONObject(responseData)
            jObj.put("service", "facebook")
            jObj.put("type", apiName)

            if (result.errorCode == ResultAPI.SUCCESS) {
                jObj.put("error_code", 0)
            } else {
                jObj.put("error_code", 2101)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        listener.onComplete(result, jObj)
    }

}

/*
 * Parses the response text, if there is any, and tags the object with service "googleplus",
 * apiName and an error_code. It then passes the object to the request listener.
 */
package com.galvivo

import com.galvivo.social.provider.SocialV4ProviderAdapter

import org.json.JSONObject

internal class GoogleServiceResponseListener(private val apiName: String, private val listener: SocialHive.SocialRequestListener) : SocialV4ProviderAdapter.SocialV4RequestListener {

    override fun onComplete(result: ResultAPI, responseData: String) {
        var jObj = JSONObject()
        try {
            // Empty text skips parsing, so the listener still gets a tagged object. Text that
            // fails to parse jumps to the catch and leaves the object empty and untagged.
            if (responseData.isNotEmpty()) {
                jObj = JSONObject(responseData)
            }
            jObj.put("service", "googleplus")
            jObj.put("type", apiName)

            // A success result gives error_code 0, and any other errorCode gives 2101.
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

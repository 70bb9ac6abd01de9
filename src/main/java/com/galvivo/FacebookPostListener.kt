/*
 * Reports the outcome of a Facebook post as a JSON object tagged with service "facebook" and
 * apiName. It then passes that object with the original result to the request listener.
 */
package com.galvivo

import com.galvivo.social.provider.SocialV4ProviderAdapter

import org.json.JSONObject

internal class FacebookPostListener(private val apiName: String, private val listener: SocialHive.SocialRequestListener) : SocialV4ProviderAdapter.PostFacebookListener {

    override fun onPostFacebook(result: ResultAPI) {
        val jObj = JSONObject()
        try {
            jObj.put("service", "facebook")
            jObj.put("type", apiName)

            val code = result.errorCode
            if (code == ResultAPI.SUCCESS) {
                jObj.put("error_code", 0)
            } else if (result.errorCode == ResultAPI.CANCELED) {
                jObj.put("error_code", 2004)
                jObj.put("error_msg", "user cancelled")
                jObj.put("result", false)
            } else {
                jObj.put("error_code", 2003)
                jObj.put("error_msg", result.errorMessage)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        listener.onComplete(result, jObj)
    }

}

/*
 * Reduces a Facebook profile callback to one JSON object carrying the first profile's uid, email,
 * username and image url. The object is tagged with service "facebook" and apiName and passed with
 * the original result to the request listener.
 */
package com.galvivo

import com.galvivo.social.provider.SocialV4ProviderAdapter

import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

internal class FacebookUserProfileListener(
        private val apiName: String,
        private val listener: SocialHive.SocialRequestListener
) : SocialV4ProviderAdapter.SocialV4FacebookProfileListener {

    override fun onProfile(result: ResultAPI, profileList: ArrayList<SocialV4ProviderAdapter.SocialV4FacebookProfile>?) {
        val jObj = JSONObject()
        try {
            jObj.put("service", "facebook")
            jObj.put("type", apiName)

            // Failure writes 2003 with the message and no profile fields. Success with a null or
            // empty list writes only error_code 0 and the message.
            if (result.isSuccess) {
                jObj.put("error_code", 0)
                jObj.put("error_msg", result.errorMessage)

                if (profileList != null && !profileList.isEmpty()) {
                    jObj.put("uid", profileList[0].uid)
                    jObj.put("email", profileList[0].email)
                    jObj.put("username", profileList[0].username)
                    jObj.put("profileImageUrl", profileList[0].profileImageUrl)
                }
            } else {
                jObj.put("error_code", 2003)
                jObj.put("error_msg", result.errorMessage)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        listener.onComplete(result, jObj)
    }

}

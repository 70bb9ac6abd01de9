/*
 * Builds a JSON object from a Google profile callback, tagged with service "googleplus" and
 * apiName. It passes that object with the original result to the request listener.
 */
package com.galvivo

import com.galvivo.social.provider.SocialV4ProviderAdapter

import java.util.ArrayList

import org.json.JSONObject

internal class GoogleProfileListener(private val apiName: String, private val listener: SocialHive.SocialRequestListener) : SocialV4ProviderAdapter.SocialV4GoogleProfileListener {

    override fun onProfile(result: ResultAPI, profile: ArrayList<SocialV4ProviderAdapter.SocialV4GoogleProfile>?) {
        val jObj = JSONObject()
        try {
            jObj.put("service", "googleplus")
            jObj.put("type", apiName)

            // error_code is 0 on success and 2003 otherwise. The profile fields below are written
            // in either case whenever a list is present.
            if (result.errorCode == ResultAPI.SUCCESS) {
                jObj.put("error_code", 0)
            } else {
                jObj.put("error_code", 2003)
            }

            if (profile != null) {
                // The break ends the loop after one pass, so only the first profile is copied. For
                // example, a list of three yields just the first profile's uid, email, screen_name
                // and picture.
                for (googleProfile in profile) {
                    jObj.put("uid", googleProfile.userId)
                    jObj.put("email", googleProfile.email)
                    jObj.put("screen_name", googleProfile.displayName)
                    jObj.put("picture", googleProfile.profileImageUrl)
                    break
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        listener.onComplete(result, jObj)
    }

}

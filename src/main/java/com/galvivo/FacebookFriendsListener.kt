/*
 * Turns a Facebook friends callback into a JSON object tagged with service "facebook" and apiName,
 * then passes it with the original result to the request listener. On success it holds error_code
 * 0 and the friends' uids; on failure it holds 2003, the message and a null friends entry.
 */
package com.galvivo

import com.galvivo.social.provider.SocialV4ProviderAdapter

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONObject

internal class FacebookFriindsListener3(private val apiName: String, private val listener: SocialHive.SocialRequestListener) : SocialV4ProviderAdapter.SocialV4FacebookProfileListener {

    override fun onProfile(result: ResultAPI, profileList: ArrayList<SocialV4ProviderAdapter.SocialV4FacebookProfile>?) {
        val jObj = JSONObject()
        try {
            jObj.put("service", "facebook")
            jObj.put("type", apiName)

            if (result.code == ResultAPI.Code.Success) {
                jObj.put("error_code", 0)

                // A null or empty list on success leaves the "friends" key out entirely. The
                // failure path instead writes it as JSONObject.NULL.
                if (profileList != null && !profileList.isEmpty()) {
                    val array = JSONArray()
                    for (facebookProfile in profileList) {
                        array.put(facebookProfile.uid)
                    }
                    jObj.put("friends", array)
                }
            } else {
                jObj.put("error_code", 2003)
                jObj.put("error_msg", result.errorMessage)
                jObj.put("friends", JSONObject.NULL)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        listener.onComplete(result, jObj)
    }

}

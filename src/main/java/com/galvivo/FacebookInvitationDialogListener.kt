/*
 * Fills the caller-supplied JSON object with the invitation dialog outcome and hands that same
 * object back to the request listener, so any keys the caller set beforehand are kept. Success
 * writes error_code 0, and a cancelled dialog writes 2004. Other failures write 2003, and each
 * case carries the error message.
 */
package com.galvivo

import com.galvivo.social.provider.SocialV4ProviderAdapter

import org.json.JSONArray
import org.json.JSONObject

internal class FacebookInvitationDialogListener(private val jObj: JSONObject, private val apiName: String, private val listener: SocialHive.SocialRequestListener) : SocialV4ProviderAdapter.ShowInvitationDialogListener {

    override fun onShowInvitationDialog(result: ResultAPI, invitedUserList: List<String>?) {
        try {
            jObj.put("service", "facebook")
            jObj.put("type", apiName)

            if (result.isSuccess) {
                jObj.put("error_code", 0)
                jObj.put("error_msg", result.errorMessage)

                // "receivers" is added only when at least one user was invited. For example, two
                // invited ids give a two-element array.
                if (invitedUserList != null && !invitedUserList.isEmpty()) {
                    val receiverIdArray = JSONArray()
                    for (uid in invitedUserList) {
                        receiverIdArray.put(uid)
                    }
                    jObj.put("receivers", receiverIdArray)
                }
            } else {
                if (result.code == ResultAPI.Code.SocialFacebookCancelShowInvitation) {
                    jObj.put("error_code", 2004)
                    jObj.put("error_msg", result.errorMessage)
                } else {
                    jObj.put("error_code", 2003)
                    jObj.put("error_msg", result.errorMessage)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        listener.onComplete(result, jObj)
    }

}

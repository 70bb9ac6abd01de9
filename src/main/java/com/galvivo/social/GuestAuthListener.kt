/*
 * Continues guest sign-in after the auth step. The server's auth reply must carry a public key and
 * a signature. These, plus the guest uid from the original auth parameters, form a guest login
 * request, and the wrapped listener is passed along to receive its result. Every other path
 * reports the guest-auth error code, with an empty message and a null body, straight to that same
 * listener.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive.AsyncRequestListener
import com.galvivo.SocialHive.GuestAuthParam
import com.galvivo.SocialHive.GuestLoginParam
import org.json.JSONObject

class GuestAuthListener(private val guestAuthParam: GuestAuthParam, private val listener: AsyncRequestListener) : AsyncRequestListener {
    override fun onComplete(result: ResultAPI, responseJsonData: JSONObject?) {
        // When the response is null, the chain stops with a guest-auth error and a null body.
        if (responseJsonData != null) {
            // Both keys must be present. A reply with only one of them takes the same error path
            // as a missing reply.
            if (responseJsonData.has(JSON_KEY_PUBLIC_KEY) && responseJsonData.has(JSON_KEY_SIGNATURE)) {
                val guestLoginParam = GuestLoginParam()

                // The catch covers a getString lookup that throws as well as any throw from
                // requestGuestLogin, and turns either into the guest-auth error.
                try {
                    guestLoginParam.setPublicKey(responseJsonData.getString(JSON_KEY_PUBLIC_KEY))
                    guestLoginParam.setSignature(responseJsonData.getString(JSON_KEY_SIGNATURE))
                    guestLoginParam.setGuestUid(guestAuthParam.getGuestUid())

                    // The caller's listener, not this object, receives the login result, so this
                    // class drops out of the chain at this point.
                    SocialHiveImpl.requestGuestLogin(guestLoginParam, listener)
                } catch (e: Exception) {
                    e.printStackTrace()
                    listener.onComplete(ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGuestAuth, ""), null)
                }
            } else {
                listener.onComplete(ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGuestAuth, ""), null)
            }
        } else {
            listener.onComplete(ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGuestAuth, ""), null)
        }
    }

    companion object {
        private val JSON_KEY_PUBLIC_KEY = "public_key"
        private val JSON_KEY_SIGNATURE = "signature"
    }
}

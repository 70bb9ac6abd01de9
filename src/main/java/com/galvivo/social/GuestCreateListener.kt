/*
 * Bridges the guest-create reply to the guest-generate request. When the reply carries both a
 * public key and a signature, they are copied into generate parameters and sent on, with the
 * caller's listener passed through to receive the result. Missing keys, a null reply or any
 * exception while building or sending the request all end in the guest-create error code with a
 * null body.
 */
package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.SocialHive.AsyncRequestListener
import com.galvivo.SocialHive.GuestGenerateParam
import org.json.JSONObject

class GuestCreateListener(private val listener: AsyncRequestListener) : AsyncRequestListener {
    override fun onComplete(result: ResultAPI, responseJsonData: JSONObject?) {
        // A null response is reported to the listener as a guest-create error.
        if (responseJsonData != null) {

            // Unlike the auth step, no guest uid is added here; only the key and the signature
            // travel forward.
            if (responseJsonData.has(JSON_KEY_PUBLIC_KEY) && responseJsonData.has(JSON_KEY_SIGNATURE)) {
                val guestGenerateParam = GuestGenerateParam()

                try {
                    guestGenerateParam.setPublicKey(responseJsonData.getString(JSON_KEY_PUBLIC_KEY))
                    guestGenerateParam.setSignature(responseJsonData.getString(JSON_KEY_SIGNATURE))

                    SocialHiveImpl.requestGuestGenerate(guestGenerateParam, listener)
                } catch (e: Exception) {
                    e.printStackTrace()
                    listener.onComplete(ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGuestCreate, ""), null)
                }

            } else {
                listener.onComplete(ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGuestCreate, ""), null)
            }
        } else {
            listener.onComplete(ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGuestCreate, ""), null)
        }
    }

    companion object {
        private val JSON_KEY_PUBLIC_KEY = "public_key"
        private val JSON_KEY_SIGNATURE = "signature"
    }
}

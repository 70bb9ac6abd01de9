/*
 * Builds the AuthV4 SMS send call from app, player id, phone number, phone code, type and use_api
 * keys. It sets the smsSend endpoint before the parent's toCoreRequest, and parses successful
 * replies into SmsSendResponse, which exposes the "data" object and its signature.
 */
package com.prilerex.hiveprotocol.authv4

import com.prilerex.hivecore.HiveKeys.*
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONObject

class SmsSend: AuthV4() {
    init {
        jsonBody.put(KEY_appid)
        jsonBody.put(KEY_player_id)
        jsonBody.put(KEY_phone_number)
        jsonBody.put(KEY_phone_code)
        jsonBody.put(KEY_type)
        jsonBody.put(KEY_use_api)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.smsSend
        return super.toCoreRequest()
    }

    /**
     * Assigned only in toResponse, after the parent has handled the reply.
     */
    lateinit var response: SmsSendResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = SmsSendResponse(coreResponse)
    }

    class SmsSendResponse(coreResponse: Response): AuthV4Response(coreResponse) {
        /**
         * Stays empty unless a successful reply has a "data" object; optString also gives an empty
         * string when that object lacks "signature".
         */
        var signature = ""
        var data: JSONObject? = null

        init {
            if (isSuccess) {
                try {
                    data = contentJSONObject.optJSONObject("data")?.apply {
                        signature = optString("signature")
                    }
                } catch (e: Exception) {
                    Logger.protocolLog("$e", Logger.LogType.Warning)
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }
}

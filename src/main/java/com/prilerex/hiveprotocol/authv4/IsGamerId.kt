/*
 * Builds the AuthV4 gamer-id check: four keys go to jsonBody, toCoreRequest sets the isGamerId
 * endpoint before the parent runs, and toResponse parses the reply into IsGamerIdResponse, which
 * pulls a signature and url out of the "data" object.
 */
package com.prilerex.hiveprotocol.authv4

import com.prilerex.hivecore.HiveKeys.*
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONObject

class IsGamerId: AuthV4() {
    init {
        jsonBody.put(KEY_appid)
        jsonBody.put(KEY_idp_id)
        jsonBody.put(KEY_idp_user_id)
        jsonBody.put(KEY_hive_country)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.isGamerId
        return super.toCoreRequest()
    }

    lateinit var response: IsGamerIdResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = IsGamerIdResponse(coreResponse)
    }

    class IsGamerIdResponse(coreResponse: Response): AuthV4Response(coreResponse) {
        var signature = ""
        var url = ""
        var data: JSONObject? = null

        /**
         * Parsing runs only for successful replies. If "data" is absent or not an object,
         * optJSONObject yields null and signature and url stay empty. Any exception is logged and
         * turns the response into a failure with resultCode -1.
         */
        init {
            if (isSuccess) {
                try {
                    data = contentJSONObject.optJSONObject("data")?.apply {
                        signature = optString("signature")
                        url = optString("url")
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

/*
 * Base for the promotion requests: a subclass sets its URL and then calls this toCoreRequest,
 * which attaches a user object and writes the JSON body as UTF-8 bytes before ProtocolRequest
 * finishes the request. PromotionV2Response reads result_code and result_message, and the nested
 * responses extend it.
 */
package com.prilerex.hiveprotocol.promotionv2

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.put
import com.prilerex.hivecore.putCI
import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.ProtocolResponse
import org.json.JSONObject

open class PromotionV2 : ProtocolRequest() {

    override fun toCoreRequest(): Request {
        // An existing user value is replaced by putCI()'s result only when it is a JSONObject and
        // putCI returns non-null; otherwise it is left as is. When there is no user value, a fresh
        // object passed through putCI is added.
        HiveKeys.KEY_user.let { keyUser ->
            if (jsonBody.has(keyUser.value))
                jsonBody.optJSONObject(keyUser.value)?.let { userJSONObject ->
                    userJSONObject.putCI()?.let { jsonBody.put(keyUser, it) }
                }
            else
                JSONObject().let{
                    jsonBody.put(keyUser, it.putCI())
                }
        }
        // The body is snapshotted here, so edits to jsonBody after this call are not sent.
        coreRequest.body = jsonBody.toString().toByteArray(charset = Charsets.UTF_8)
        return super.toCoreRequest()
    }

    /**
     * Left empty; subclasses build their typed response after calling it.
     */
    override fun toResponse(coreResponse: com.prilerex.hivecore.Response) {
    }

    /*
     *	result_code, result_message
     */
    open class PromotionV2Response : ProtocolResponse {
        var resultCode = -1
        var resultMessage = ""

        /**
         * Only result_code 200 counts as success, whatever the transport outcome.
         */
        override val isSuccess: Boolean
            get() = resultCode == 200

        constructor(coreResponse: com.prilerex.hivecore.Response) : super(coreResponse) {
            try {
                // A failed transport leaves resultCode at -1. A missing or non-numeric result_code
                // throws and is caught below.
                if (coreResponse.isSuccess) {
                    resultCode = contentJSONObject.getInt("result_code")
                    resultMessage = contentJSONObject.optString("result_message")
                }
            } catch (e: Exception) {
                Logger.protocolLog("$e", Logger.LogType.Warning)
                resultCode = -1
                resultMessage = "[Exception] $e"
            }
        }
    }
}

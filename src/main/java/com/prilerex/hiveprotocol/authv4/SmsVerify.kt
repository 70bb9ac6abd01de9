/*
 * Builds the AuthV4 SMS verify call from app, player id, signature and code keys, sets the
 * smsVerify endpoint before deferring to the parent, and wraps the reply in SmsVerifyResponse,
 * which adds no parsing beyond AuthV4Response.
 */
package com.prilerex.hiveprotocol.authv4

import com.prilerex.hivecore.HiveKeys.*
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class SmsVerify: AuthV4() {
    init {
        jsonBody.put(KEY_appid)
        jsonBody.put(KEY_player_id)
        jsonBody.put(KEY_signature)
        jsonBody.put(KEY_code)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.smsVerify
        return super.toCoreRequest()
    }

    lateinit var response: SmsVerifyResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = SmsVerifyResponse(coreResponse)
    }

    class SmsVerifyResponse(coreResponse: Response): AuthV4Response(coreResponse)
}

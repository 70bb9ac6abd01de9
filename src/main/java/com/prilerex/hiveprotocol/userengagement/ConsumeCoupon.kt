package com.prilerex.hiveprotocol.userengagement

import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.ProtocolResponse
import com.prilerex.hiveprotocol.UrlManager

/**
 * Consumes a coupon code; the reply's code is the server's coupon result (100 = consumed).
 */
class ConsumeCoupon : ProtocolRequest() {

    lateinit var response: ConsumeCouponResponse
        private set

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.UserEngagement.consumeCoupon
        coreRequest.contentType = Request.ContentType.JSON
        coreRequest.body = jsonBody.toString().toByteArray(Charsets.UTF_8)
        return super.toCoreRequest()
    }

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = ConsumeCouponResponse(coreResponse)
    }

    class ConsumeCouponResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {
        var code = -1
        var msg = ""

        init {
            try {
                if (coreResponse.isSuccess) {
                    code = contentJSONObject.getInt("code")
                    msg = contentJSONObject.optString("msg")
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                msg = "[Exception] $e"
            }
        }
    }
}

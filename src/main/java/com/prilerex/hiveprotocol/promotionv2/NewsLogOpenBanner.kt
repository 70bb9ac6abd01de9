/*
 * Logs a banner open: toCoreRequest points the shared core request at the open-banner URL before
 * PromotionV2 serializes the body, and toResponse wraps the reply in a response exposing only
 * result_code and result_message.
 */
package com.prilerex.hiveprotocol.promotionv2

import com.prilerex.hivecore.Request
import com.prilerex.hiveprotocol.UrlManager

class NewsLogOpenBanner: PromotionV2() {

    @get:JvmName("responseProp")
    lateinit var response: NewsLogOpenBannerResponse
        private set

    fun getResponse(): NewsLogOpenBannerResponse {
        return response
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.getNewsLogOpenBanner()
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: com.prilerex.hivecore.Response) {
        super.toResponse(coreResponse)
        response = NewsLogOpenBannerResponse(coreResponse)
    }

    class NewsLogOpenBannerResponse(coreResponse: com.prilerex.hivecore.Response) : PromotionV2Response(coreResponse)
}

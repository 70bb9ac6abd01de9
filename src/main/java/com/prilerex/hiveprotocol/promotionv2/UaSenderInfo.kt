package com.prilerex.hiveprotocol.promotionv2

import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class UaSenderInfo : PromotionV2() {

    lateinit var response: UaSenderInfoResponse
        private set

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.uaSenderInfo
        return super.toCoreRequest()
    }

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = UaSenderInfoResponse(coreResponse)
    }

    class UaSenderInfoResponse(coreResponse: Response) : PromotionV2Response(coreResponse)
}

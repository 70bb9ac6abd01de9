package com.prilerex.hiveprotocol.promotionv2

import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class Cpi : PromotionV2() {

    lateinit var response: CpiResponse
        private set

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.cpi
        return super.toCoreRequest()
    }

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = CpiResponse(coreResponse)
    }

    class CpiResponse(coreResponse: Response) : PromotionV2Response(coreResponse)
}

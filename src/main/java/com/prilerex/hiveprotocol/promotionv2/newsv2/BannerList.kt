package com.prilerex.hiveprotocol.promotionv2.newsv2

import com.prilerex.hiveprotocol.promotionv2.PromotionV2
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class BannerList : PromotionV2() {

    lateinit var response: BannerListResponse
        private set

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.bannerList
        return super.toCoreRequest()
    }

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = BannerListResponse(coreResponse)
    }

    class BannerListResponse(coreResponse: Response) : PromotionV2Response(coreResponse)
}

/*
 * Builds the IAP v4 market-status request. Init puts the google_service_available key on jsonBody.
 * toCoreRequest targets the market URL. toResponse wraps the reply in MarketResponse, which adds
 * nothing to IapV4Response.
 */
package com.prilerex.hiveprotocol.iapv4

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

/**
 * 获取商店信息
 * IAP商店当前状态
 */
class Market : IapV4() {
    init {
        jsonBody.put(HiveKeys.KEY_google_service_available)
    }

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.IapV4.market
        return super.toCoreRequest()
    }

    class MarketResponse(coreResponse: Response) : IapV4Response(coreResponse) {

    }

    /**
     * Reading this before toResponse has run throws, and only toResponse assigns it.
     */
    lateinit var response: MarketResponse
        private set

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = MarketResponse(coreResponse)
    }
}

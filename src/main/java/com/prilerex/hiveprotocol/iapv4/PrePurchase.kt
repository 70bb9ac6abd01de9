/*
 * Asks for pre-order data before the user actually buys. Init puts price, currency, market pid and
 * request time on jsonBody. Unlike Purchase, it sends market_pid and sends no receipt or purchase
 * vid.
 */
package com.prilerex.hiveprotocol.iapv4

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

/**
 * 请求预订单
 * 在用户实际购买前，请求获取预订单信息
 */
class PrePurchase : IapV4() {
    init {
        jsonBody.put(HiveKeys.KEY_price)
        jsonBody.put(HiveKeys.KEY_currency)
        jsonBody.put(HiveKeys.KEY_market_pid)
        jsonBody.put(HiveKeys.KEY_request_time_ms)
    }

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.IapV4.prePurchase
        return super.toCoreRequest()
    }

    class PrePurchaseResponse(coreResponse: Response) : IapV4Response(coreResponse) {

    }

    lateinit var response: PrePurchaseResponse
        private set

    /**
     * super.toResponse runs first, and then the typed wrapper is built from the same coreResponse.
     * response stays unset until this runs.
     */
    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = PrePurchaseResponse(coreResponse)
    }
}

/*
 * Reports payment status after the goods are delivered. Construction puts five body keys: receipt,
 * price, currency, request time and purchase vid. toCoreRequest sets the postPurchase URL before
 * handing off to IapV4, and toResponse stores a PostPurchaseResponse.
 */
package com.prilerex.hiveprotocol.iapv4

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

/**
 * 实际发货后上报支付状态
 */
class PostPurchase : IapV4() {

    init {
        jsonBody.put(HiveKeys.KEY_hiveiap_receipt)
        jsonBody.put(HiveKeys.KEY_price)
        jsonBody.put(HiveKeys.KEY_currency)
        jsonBody.put(HiveKeys.KEY_request_time_ms)
        jsonBody.put(HiveKeys.KEY_purchase_vid)
    }

    /**
     * The URL is set first so that super.toCoreRequest() runs with this endpoint already on
     * coreRequest.
     */
    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.IapV4.postPurchase
        return super.toCoreRequest()
    }

    class PostPurchaseResponse(coreResponse: Response) : IapV4Response(coreResponse) {

    }

    lateinit var response: PostPurchaseResponse
        private set

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = PostPurchaseResponse(coreResponse)
    }
}

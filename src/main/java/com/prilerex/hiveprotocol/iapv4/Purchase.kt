/*
 * Sends a purchase request. Init puts six body keys: the same keys as PostPurchase plus
 * request_type. toCoreRequest sets the purchase URL and defers to IapV4, and toResponse stores a
 * PurchaseResponse that does no parsing of its own.
 */
package com.prilerex.hiveprotocol.iapv4

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

/**
 * 请求购买
 */
class Purchase : IapV4() {

    /**
     * put runs once per instance, at construction, and not on each toCoreRequest call.
     */
    init {
        jsonBody.put(HiveKeys.KEY_hiveiap_receipt)
        jsonBody.put(HiveKeys.KEY_price)
        jsonBody.put(HiveKeys.KEY_currency)
        jsonBody.put(HiveKeys.KEY_request_type)
        jsonBody.put(HiveKeys.KEY_request_time_ms)
        jsonBody.put(HiveKeys.KEY_purchase_vid)
    }

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.IapV4.purchase
        return super.toCoreRequest()
    }

    class PurchaseResponse(coreResponse: Response) : IapV4Response(coreResponse) {

    }

    lateinit var response: PurchaseResponse
        private set

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = PurchaseResponse(coreResponse)
    }
}

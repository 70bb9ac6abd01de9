/*
 * Models the IapV2 purchase request, which has the longest key list of these requests: nine keys,
 * from receipt through additionalinfo and ending with pid, price and currency. toCoreRequest
 * targets the purchase endpoint, and toResponse keeps a PurchaseResponse.
 */
package com.prilerex.hiveprotocol.iapv2

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class Purchase : IapV2()
{
    init {
        jsonBody.put(HiveKeys.KEY_receipt)
        jsonBody.put(HiveKeys.KEY_market_pid)
        jsonBody.put(HiveKeys.KEY_market_purchase_status)
        jsonBody.put(HiveKeys.KEY_request_type)
        jsonBody.put(HiveKeys.KEY_server_id)
        jsonBody.put(HiveKeys.KEY_additionalinfo)
        jsonBody.put(HiveKeys.KEY_pid)
        jsonBody.put(HiveKeys.KEY_price)
        jsonBody.put(HiveKeys.KEY_currency)
    }


    /**
     * Stays uninitialised until toResponse runs, and the private setter limits assignment to this
     * class.
     */
    lateinit var response: PurchaseResponse
        private set

    override fun toCoreRequest(): Request
    {
        coreRequest.url = UrlManager.IapV2.purchase
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response)
    {
        super.toResponse(coreResponse)
        response = PurchaseResponse(coreResponse)
    }

    class PurchaseResponse(coreResponse: Response) : IapV2Response(coreResponse) {

    }
}

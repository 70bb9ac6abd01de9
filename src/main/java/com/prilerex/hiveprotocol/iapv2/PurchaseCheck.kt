/*
 * Sends the IapV2 purchase check request with the same pid, price and currency keys that end the
 * Purchase list, without the receipt or market keys; toCoreRequest picks the purchaseCheck
 * endpoint and toResponse stores the reply.
 */
package com.prilerex.hiveprotocol.iapv2

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class PurchaseCheck : IapV2()
{
    init {
        jsonBody.put(HiveKeys.KEY_pid)
        jsonBody.put(HiveKeys.KEY_price)
        jsonBody.put(HiveKeys.KEY_currency)
    }


    lateinit var response: PurchaseCheckResponse
        private set

    override fun toCoreRequest(): Request
    {
        coreRequest.url = UrlManager.IapV2.purchaseCheck
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response)
    {
        super.toResponse(coreResponse)
        response = PurchaseCheckResponse(coreResponse)
    }

    class PurchaseCheckResponse(coreResponse: Response) : IapV2Response(coreResponse) {

    }
}

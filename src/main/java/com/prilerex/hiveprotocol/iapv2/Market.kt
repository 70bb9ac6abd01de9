/*
 * Wraps the IapV2 market request, whose only body key is the Google service availability entry;
 * toCoreRequest selects the market endpoint and toResponse stores a MarketResponse.
 */
package com.prilerex.hiveprotocol.iapv2

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class Market : IapV2()
{
    init {
        jsonBody.put(HiveKeys.KEY_google_service_available)
    }


    lateinit var response: MarketResponse
        private set

    override fun toCoreRequest(): Request
    {
        coreRequest.url = UrlManager.IapV2.market
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response)
    {
        super.toResponse(coreResponse)
        // Runs after the superclass has processed the reply, so the base handling happens first.
        response = MarketResponse(coreResponse)
    }

    class MarketResponse(coreResponse: Response) : IapV2Response(coreResponse) {

    }
}

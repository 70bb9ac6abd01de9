/*
 * Builds the IapV2 shop request from the location code and market product list keys, sets the shop
 * endpoint in toCoreRequest, and keeps a ShopResponse after toResponse.
 */
package com.prilerex.hiveprotocol.iapv2

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class Shop : IapV2()
{
    init {
        jsonBody.put(HiveKeys.KEY_location_code)
        jsonBody.put(HiveKeys.KEY_market_product_list)
    }


    /**
     * Throws UninitializedPropertyAccessException if read before toResponse.
     */
    lateinit var response: ShopResponse
        private set

    override fun toCoreRequest(): Request
    {
        coreRequest.url = UrlManager.IapV2.shop
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response)
    {
        super.toResponse(coreResponse)
        response = ShopResponse(coreResponse)
    }

    class ShopResponse(coreResponse: Response) : IapV2Response(coreResponse) {

    }
}

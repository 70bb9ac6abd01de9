/*
 * Follows the same flow as Shop but with only the location code key: construction passes it to
 * jsonBody.put, toCoreRequest sets the shopBadge endpoint, and toResponse stores a
 * ShopBadgeResponse.
 */
package com.prilerex.hiveprotocol.iapv2

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class ShopBadge : IapV2()
{
    init {
        jsonBody.put(HiveKeys.KEY_location_code)
    }


    lateinit var response: ShopBadgeResponse
        private set

    override fun toCoreRequest(): Request
    {
        coreRequest.url = UrlManager.IapV2.shopBadge
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response)
    {
        super.toResponse(coreResponse)
        response = ShopBadgeResponse(coreResponse)
    }

    /**
     * Declares no members of its own, so anything it exposes comes from IapV2Response.
     */
    class ShopBadgeResponse(coreResponse: Response) : IapV2Response(coreResponse) {

    }
}

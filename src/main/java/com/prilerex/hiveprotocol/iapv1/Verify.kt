/*
 * Prepares the IapV1 verify call in the same steps as the other IapV1 requests: keys at
 * construction, endpoint in toCoreRequest, typed reply in toResponse.
 */
package com.prilerex.hiveprotocol.iapv1

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class Verify : IapV1()
{
    /**
     * Seven keys, more than the other IapV1 requests, and put is called once per key in the listed
     * order.
     */
    init {
        jsonBody.put(HiveKeys.KEY_market)
        jsonBody.put(HiveKeys.KEY_mac)
        jsonBody.put(HiveKeys.KEY_udid)
        jsonBody.put(HiveKeys.KEY_androidid)
        jsonBody.put(HiveKeys.KEY_uid)
        jsonBody.put(HiveKeys.KEY_libver)
        jsonBody.put(HiveKeys.KEY_did)
    }


    lateinit var response: VerifyResponse
        private set

    override fun toCoreRequest(): Request
    {
        // The url is assigned before delegating, so the superclass call runs with it already set.
        coreRequest.url = UrlManager.IapV1.verify
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response)
    {
        super.toResponse(coreResponse)
        response = VerifyResponse(coreResponse)
    }

    class VerifyResponse(coreResponse: Response) : IapV1Response(coreResponse) {

    }
}

/*
 * Builds the IapV1 init call: construction passes five keys to jsonBody.put, toCoreRequest points
 * the request at the init endpoint before the superclass finishes it, and toResponse wraps the
 * reply.
 */
package com.prilerex.hiveprotocol.iapv1

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class Init : IapV1()
{
    init {
        jsonBody.put(HiveKeys.KEY_market)
        jsonBody.put(HiveKeys.KEY_uid)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_hive_country)
        jsonBody.put(HiveKeys.KEY_api_ver)
    }


    /**
     * Set only inside toResponse, after the superclass has handled the same reply.
     */
    lateinit var response: InitResponse
        private set

    override fun toCoreRequest(): Request
    {
        coreRequest.url = UrlManager.IapV1.init
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response)
    {
        super.toResponse(coreResponse)
        response = InitResponse(coreResponse)
    }

    class InitResponse(coreResponse: Response) : IapV1Response(coreResponse) {

    }
}

/*
 * Describes one IapV1 request: the keys given to jsonBody.put when the object is built, the check
 * endpoint assigned in toCoreRequest, and the typed CheckResponse built in toResponse.
 */
package com.prilerex.hiveprotocol.iapv1

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class Check : IapV1()
{
    init {
        jsonBody.put(HiveKeys.KEY_google_service)
        jsonBody.put(HiveKeys.KEY_last_iap)
    }


    /**
     * Assigned only by toResponse, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var response: CheckResponse
        private set

    override fun toCoreRequest(): Request
    {
        coreRequest.url = UrlManager.IapV1.check
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response)
    {
        super.toResponse(coreResponse)
        response = CheckResponse(coreResponse)
    }

    class CheckResponse(coreResponse: Response) : IapV1Response(coreResponse) {

    }
}

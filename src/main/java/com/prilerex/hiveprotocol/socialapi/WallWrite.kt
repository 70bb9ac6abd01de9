/*
 * Posts to the social API wall write endpoint, with no key added to jsonBody at construction.
 * toCoreRequest sets the URL before delegating. toResponse stores a plain SocialApiResponse
 * subtype in response.
 */
package com.prilerex.hiveprotocol.socialapi

import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class WallWrite : SocialApi() {

    lateinit var response: WallWriteResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.setUrl(UrlManager.SocialApi.wallWrite)
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = WallWriteResponse(coreResponse)
    }

    class WallWriteResponse(coreResponse: Response) : SocialApiResponse(coreResponse)
}

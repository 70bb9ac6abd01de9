/*
 * Sends the social connect request to socialConnect with the plain body from SocialApi. Its reply
 * wrapper holds only the shared error_code and error_msg.
 */
package com.prilerex.hiveprotocol.socialapi

import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

/**
 * Social connect
 */
class SocialConnect : SocialApi() {
    /**
     * This is assigned only in toResponse, so reading it before a reply arrives throws
     * UninitializedPropertyAccessException.
     */
    lateinit var response: SocialConnectResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.socialConnect
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = SocialConnectResponse(coreResponse)
    }

    class SocialConnectResponse(coreResponse: Response) : SocialApiResponse(coreResponse) {

    }


}

/*
 * Posts to one of two urls depending on the overload used. The no-argument one targets
 * deviceRegistered. The typed one targets undefinedRequest with additionalData appended and lets
 * SocialApi pick a plain or encrypted body by requestType.
 */
package com.prilerex.hiveprotocol.socialapi

import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class UndefinedRequest : SocialApi() {
    lateinit var response: UndefinedRequestResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.deviceRegistered
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = UndefinedRequestResponse(coreResponse)
    }

    override fun toCoreRequest(requestType: Int, additionalData: String): Request {
        // Plain concatenation inserts no separator, so additionalData "/x" yields undefinedRequest
        // followed directly by "/x".
        coreRequest.url = UrlManager.SocialApi.undefinedRequest + additionalData
        return super.toCoreRequest(requestType, additionalData)
    }

    class UndefinedRequestResponse(coreResponse: Response) : SocialApiResponse(coreResponse) {

    }
}

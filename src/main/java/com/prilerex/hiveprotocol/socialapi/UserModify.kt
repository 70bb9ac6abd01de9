/*
 * Sends a user modify call through the social API, with the comment key applied to jsonBody at
 * construction. toCoreRequest sets the userModify URL before delegating. toResponse wraps the
 * reply as DeviceUsePgsResponse, which adds nothing to SocialApiResponse.
 */
package com.prilerex.hiveprotocol.socialapi

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class UserModify : SocialApi() {

    lateinit var response: DeviceUsePgsResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_comment)
    }

    override fun toCoreRequest(): Request {
        coreRequest.setUrl(UrlManager.SocialApi.userModify)
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        // Superclass handling of the reply runs first, then the wrapper is stored. response stays
        // unset if toResponse is never called.
        response = DeviceUsePgsResponse(coreResponse)
    }

    class DeviceUsePgsResponse(coreResponse: Response) : SocialApiResponse(coreResponse)
}

/*
 * Sends a request to the deviceRegistered social endpoint and wraps the reply in a response type
 * that adds nothing to the SocialApiResponse base.
 */
package com.prilerex.hiveprotocol.socialapi

import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class DeviceRegistered: SocialApi() {

    lateinit var response: DeviceRegisteredResponse private set

    class DeviceRegisteredResponse(coreResponse: Response) : SocialApiResponse(coreResponse) {

    }

    override fun toCoreRequest(): Request {
        // Set before the base call so that the request it builds carries this endpoint.
        coreRequest.url = UrlManager.SocialApi.deviceRegistered
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = DeviceRegisteredResponse(coreResponse)
    }
}

/*
 * Posts to the guestStatusSaveData social endpoint. Its response type adds nothing over
 * SocialApiResponse, so callers get only what the base class parses.
 */
package com.prilerex.hiveprotocol.socialapi

import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class GuestStatusSaveData: SocialApi() {

    class GuestStatusSaveDataResponse(coreResponse: Response) : SocialApiResponse(coreResponse) {

    }

    lateinit var response: GuestStatusSaveDataResponse private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.guestStatusSaveData
        return super.toCoreRequest()
    }

    /**
     * The base toResponse runs before the wrapper is built, as in the other endpoints.
     */
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GuestStatusSaveDataResponse(coreResponse)
    }

}

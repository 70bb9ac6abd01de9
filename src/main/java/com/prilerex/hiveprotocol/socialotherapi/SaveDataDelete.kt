/*
 * Builds the save-data delete call: it sets the endpoint URL, lets SocialOtherApi fill in the
 * headers and body, and wraps the reply in a typed response.
 */
package com.prilerex.hiveprotocol.socialotherapi

import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class SaveDataDelete : SocialOtherApi() {

    /**
     * Only toResponse assigns this, so reading it before a reply has been handled throws, since it
     * is lateinit.
     */
    lateinit var response: SaveDataDeleteResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialOtherApi.saveDataDelete

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = SaveDataDeleteResponse(coreResponse)
    }

    class SaveDataDeleteResponse(coreResponse: Response) :
        SocialOtherApi.SocialOtherApiResponse(coreResponse)
}

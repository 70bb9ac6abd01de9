/*
 * Builds the save-data upload call: it sets the endpoint URL, lets SocialOtherApi fill in the
 * headers and body, and wraps the reply in a typed response.
 */
package com.prilerex.hiveprotocol.socialotherapi

import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class SaveDataUpload : SocialOtherApi() {

    /**
     * Only toResponse assigns this, so reading it before a reply has been handled throws, since it
     * is lateinit.
     */
    lateinit var response: SaveDataUploadResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialOtherApi.saveDataUpload

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = SaveDataUploadResponse(coreResponse)
    }

    class SaveDataUploadResponse(coreResponse: Response) :
        SocialOtherApi.SocialOtherApiResponse(coreResponse)
}

/*
 * Builds the save-data download call: it sets the endpoint URL, lets SocialOtherApi fill in the
 * headers and body, and wraps the reply in a typed response.
 */
package com.prilerex.hiveprotocol.socialotherapi

import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class SaveDataDownload : SocialOtherApi() {

    /**
     * Only toResponse assigns this, so reading it before a reply has been handled throws, since it
     * is lateinit.
     */
    lateinit var response: SaveDataDownloadResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialOtherApi.saveDataDownload

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = SaveDataDownloadResponse(coreResponse)
    }

    class SaveDataDownloadResponse(coreResponse: Response) :
        SocialOtherApi.SocialOtherApiResponse(coreResponse)
}

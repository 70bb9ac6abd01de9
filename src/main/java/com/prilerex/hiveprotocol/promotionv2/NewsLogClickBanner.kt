/*
 * Logs a banner click and reads back the click identifiers: the URL is set before PromotionV2
 * serializes the body, and the reply becomes a NewsLogClickBannerResponse with a tail and an id.
 */
package com.prilerex.hiveprotocol.promotionv2

import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class NewsLogClickBanner: PromotionV2() {

    @get:JvmName("responseProp")
    lateinit var response: NewsLogClickBannerResponse
        private set

    fun getResponse(): NewsLogClickBannerResponse {
        return response
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.getNewsLogClickBanner()
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = NewsLogClickBannerResponse(coreResponse)
    }

    /*
     * {
     *    "click_tail": string,
     *    "click_id": number,
     * }
     */
    class NewsLogClickBannerResponse(coreResponse: Response) : PromotionV2Response(coreResponse) {
        var tail = ""
        /**
         * -0 is plain 0 for an Int, so id is 0 until click_id is read.
         */
        var id = -0

        init {
            if (isSuccess) {
                try {
                    // Both fields are required. If click_tail is present but click_id is missing,
                    // tail keeps the parsed value, id stays 0 and resultCode becomes -1.
                    tail = contentJSONObject.getString("click_tail")
                    id = contentJSONObject.getInt("click_id")
                } catch (e: Exception) {
                    Logger.protocolLog("$e", Logger.LogType.Warning)
                    resultCode = -1
                    resultMessage = "[Exception] $e"
                }
            }
        }
    }
}

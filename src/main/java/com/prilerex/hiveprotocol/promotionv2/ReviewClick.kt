/*
 * Reports a click on the review prompt: the body starts with the type-button key added by the
 * hivecore put extension, the click URL is set before PromotionV2 serializes the body, and the
 * reply carries only result_code and result_message.
 */
package com.prilerex.hiveprotocol.promotionv2

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class ReviewClick : PromotionV2 {

    constructor(){
        jsonBody.put(HiveKeys.KEY_type_button)
    }

    @get:JvmName("responseProp")
    lateinit var response: ReviewClickResponse
        private set

    fun getResponse(): ReviewClickResponse {
        return response
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.getReviewClick()
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: com.prilerex.hivecore.Response) {
        super.toResponse(coreResponse)
        response = ReviewClickResponse(coreResponse)
    }

    class ReviewClickResponse(coreResponse: com.prilerex.hivecore.Response) : PromotionV2Response(coreResponse)
}

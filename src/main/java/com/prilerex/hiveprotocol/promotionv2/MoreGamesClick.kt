/*
 * Reports a more-games button click: the body starts with the type-button key, the click URL is
 * set before PromotionV2 serializes the body, and the reply carries only result_code and
 * result_message.
 */
package com.prilerex.hiveprotocol.promotionv2

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager

class MoreGamesClick : PromotionV2 {
    /**
     * Listener contract that takes the MoreGamesClick itself, whose parsed reply is read through
     * getResponse().
     */
    interface OnResponse {
        fun onResponse(moreGamesClick: MoreGamesClick)
    }

    constructor(){
        jsonBody.put(HiveKeys.KEY_type_button)
    }

    @get:JvmName("responseProp")
    lateinit var response: MoreGamesClickResponse
        private set

    fun getResponse(): MoreGamesClickResponse {
        return response
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.getMoreGamesClick()
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: com.prilerex.hivecore.Response) {
        super.toResponse(coreResponse)
        response = MoreGamesClickResponse(coreResponse)
    }

    class MoreGamesClickResponse(coreResponse: com.prilerex.hivecore.Response) : PromotionV2Response(coreResponse)
}

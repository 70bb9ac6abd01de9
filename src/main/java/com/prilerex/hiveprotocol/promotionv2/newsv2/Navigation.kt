package com.prilerex.hiveprotocol.promotionv2.newsv2

import com.prilerex.hiveprotocol.promotionv2.PromotionV2
import org.json.JSONArray
import org.json.JSONObject
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hiveprotocol.UrlManager

class Navigation : PromotionV2() {

    lateinit var response: NavigationResponse
        private set

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.navigation
        return super.toCoreRequest()
    }

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = NavigationResponse(coreResponse)
    }

    class NavigationResponse(coreResponse: Response) : PromotionV2Response(coreResponse) {
        var errors: JSONArray? = null
        var resultObject: JSONObject? = null

        init {
            errors = contentJSONObject.optJSONArray("errors")
            if (isSuccess) resultObject = contentJSONObject.optJSONObject("result")
        }
    }
}

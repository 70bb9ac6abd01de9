/*
 * Fetches banner promotions: toCoreRequest sets the banner URL before PromotionV2 builds the body,
 * and toResponse parses the reply into a BannerResponse that holds the count and the raw banner
 * array.
 */
package com.prilerex.hiveprotocol.promotionv2

import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONArray

class Banner: PromotionV2() {

    /**
     * The JVM getter is renamed so it does not clash with getResponse(). Both throw
     * UninitializedPropertyAccessException until toResponse has run.
     */
    @get:JvmName("responseProp")
    lateinit var response: BannerResponse
        private set

    fun getResponse(): BannerResponse {
        return response
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.getBanner()
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: com.prilerex.hivecore.Response) {
        super.toResponse(coreResponse)
        response = BannerResponse(coreResponse)
    }

    /*
     * {
     * 	"count" : number,
     * 	"banner" : [
     * 	    ...
     * 	]
     * }
     */
    class BannerResponse(coreResponse: com.prilerex.hivecore.Response) : PromotionV2Response(coreResponse) {
        var count = -1
        var bannerJsonArray: JSONArray? = null

        init {
            if (isSuccess) {
                try {
                    // optInt gives 0 for a missing count, so -1 remains only when result_code was
                    // not 200.
                    count = contentJSONObject.optInt("count")
                    bannerJsonArray = contentJSONObject.optJSONArray("banner")
                } catch (e: Exception) {
                    Logger.protocolLog("$e", Logger.LogType.Warning)
                    // Resetting resultCode makes isSuccess false for callers.
                    resultCode = -1
                    resultMessage = "[Exception] $e"
                }
            }
        }
    }
}

/*
 * Sends the promotion init request with a deeplink entry in its body and parses the reply into an
 * InitResponse carrying the count plus the webview and image list arrays. The URL is set before
 * PromotionV2 serializes the body, so changes to the body after toCoreRequest need another
 * toCoreRequest call to be sent.
 */
package com.prilerex.hiveprotocol.promotionv2

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONArray

class Init : PromotionV2 {
    constructor() {
        // Adds HiveKeys.KEY_deeplink through the hivecore put extension when the request is
        // created.
        jsonBody.put(HiveKeys.KEY_deeplink)
    }

    @get:JvmName("responseProp")
    lateinit var response: InitResponse
        private set

    fun getResponse(): InitResponse {
        return response
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.getInit()
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: com.prilerex.hivecore.Response) {
        super.toResponse(coreResponse)
        response = InitResponse(coreResponse)
    }

    class InitResponse(coreResponse: com.prilerex.hivecore.Response) : PromotionV2Response(coreResponse) {
        var count = -1
        var webViewInfoJsonArray: JSONArray? = null
        var imageList: JSONArray? = null

        init {
            if (isSuccess) {
                try {
                    // Unlike Banner, count is required: getInt throws when it is missing, the two
                    // arrays are then never read, and resultCode drops to -1.
                    count = contentJSONObject.getInt("count")
                    webViewInfoJsonArray = contentJSONObject.optJSONArray("webview")
                    imageList = contentJSONObject.optJSONArray("image_list")
                } catch (e: Exception) {
                    Logger.protocolLog("$e", Logger.LogType.Warning)
                    resultCode = -1
                    resultMessage = "[Exception] $e"
                }
            }
        }
    }
}

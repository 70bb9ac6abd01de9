/*
 * Requests the more-games prompt: the URL is set before PromotionV2 serializes the body, and
 * toResponse parses the reply into a MoreGamesResponse with a target url and four dialog labels.
 */
package com.prilerex.hiveprotocol.promotionv2

import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hiveprotocol.UrlManager

class MoreGames : PromotionV2() {

    @get:JvmName("responseProp")
    lateinit var response: MoreGamesResponse
        private set

    fun getResponse(): MoreGamesResponse {
        return response
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.getMoreGames()
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: com.prilerex.hivecore.Response) {
        super.toResponse(coreResponse)
        response = MoreGamesResponse(coreResponse)
    }

    /*
     * {
     *    "url" : string,
     *    "label" : {
     *        "msg" : string,
     *        "more" : string,
     *        "close": string,
     *        "cancel" : string
     *    }
     * }
     */
    class MoreGamesResponse(coreResponse: com.prilerex.hivecore.Response) : PromotionV2Response(coreResponse) {

        /**
         * These key names also serve as fallback label text when the server omits a label entry.
         */
        val keyMore = "more"
        val keyClose = "close"
        val keyCancel = "cancel"
        var url = ""
        var labelMsg = ""
        var labelMore = ""
        var labelClose = ""
        var labelCancel = ""

        init {
            if (isSuccess) {
                try {
                    // optString yields an empty string when url is absent.
                    url = contentJSONObject.optString("url")
                    // The labels change only when a "label" object is present; without it all four
                    // stay empty strings.
                    contentJSONObject.optJSONObject("label")?.let {
                        // Example: label {"more":"Play"} gives labelMsg "Exit?", labelMore "Play",
                        // labelClose "close" and labelCancel "cancel".
                        labelMsg = it.optString("msg", "Exit?")
                        labelMore = it.optString(keyMore, keyMore)
                        labelClose = it.optString(keyClose, keyClose)
                        labelCancel = it.optString(keyCancel, keyCancel)
                    }
                } catch (e: Exception) {
                    Logger.protocolLog("$e", Logger.LogType.Warning)
                    resultCode = -1
                    resultMessage = "[Exception] $e"
                }
            }
        }
    }
}

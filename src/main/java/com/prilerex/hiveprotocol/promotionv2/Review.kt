/*
 * Asks whether to show a review prompt: the review URL is set before PromotionV2 serializes the
 * body, and the reply becomes a ReviewResponse with a state and a market and, when state is 1, a
 * url and five dialog labels.
 */
package com.prilerex.hiveprotocol.promotionv2

import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hiveprotocol.UrlManager

class Review : PromotionV2() {

    @get:JvmName("responseProp")
    lateinit var response: ReviewResponse
        private set

    fun getResponse(): ReviewResponse {
        return response
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.PromotionV2.getReview()
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: com.prilerex.hivecore.Response) {
        super.toResponse(coreResponse)
        response = ReviewResponse(coreResponse)
    }

    /*
     * {
     *    "state": number,
     *    "market": string,
     * }
     *
     * or, when state is 1
     *
     * {
     *    "state": 1,
     *    "url": string,
     *    "market": string,
     *    "label": {
     *        "title": string,
     *        "msg": string,
     *        "ok": string,
     *        "no": string,
     *        "next": string
     *    }
     * }
     */
    class ReviewResponse(coreResponse: com.prilerex.hivecore.Response) : PromotionV2Response(coreResponse) {

        /**
         * These key names also serve as fallback text for the three button labels.
         */
        val keyOk = "ok"
        val keyNo = "no"
        val keyNext = "next"

        /**
         * -1 remains only when the result is not 200; optInt gives 0 for a missing state.
         */
        var state = -1
        var url = ""
        var labelTitle = ""
        var labelMsg = ""
        var labelOk = ""
        var labelNo = ""
        var labelNext = ""
        var market = ""

        init {
            if (isSuccess) {
                try {
                    state = contentJSONObject.optInt("state")
                    market = contentJSONObject.optString("market")
                    // Only state 1 fills url and the labels. For any other state they stay empty,
                    // while market is still read.
                    if (state == 1) {
                        url = contentJSONObject.optString("url")
                        // Example: state 1 with label {"ok":"Yes"} yields labelOk "Yes", labelNo
                        // "no", labelNext "next", and an empty title and msg. With no label
                        // object, all labels stay empty.
                        contentJSONObject.optJSONObject("label")?.let {
                            labelTitle = it.optString("title")
                            labelMsg = it.optString("msg")
                            labelOk = it.optString(keyOk, keyOk)
                            labelNo = it.optString(keyNo, keyNo)
                            labelNext = it.optString(keyNext, keyNext)
                        }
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

/*
 * Turns the companion init response into a ResultAPI and reports it as a COMPANION engagement end
 * carrying the cid given at construction. It then triggers event processing. The report is made in
 * every branch, whether the request succeeded or not.
 */
package com.galvivo.promotion

import com.prilerex.hivecore.putCheck
import com.prilerex.hiveprotocol.promotionv2.Init
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.promotion.PromotionNetwork.WebViewInfo
import org.json.JSONObject

class CompanionCallback(private val cid: String) : Function3<Init, Int, ArrayList<WebViewInfo>, Unit> {
    override fun invoke(
        init: Init,
        type: Int,
        webViewInfoList: ArrayList<WebViewInfo>
    ) {
        // There are three outcomes. Success gives a default ResultAPI. A failed inner result
        // becomes a network error carrying the whole Init text. Any other non-success response
        // becomes a server response error with the server's result message.
        val result = if (init.response.isSuccess) {
            LoggerImpl.i(Promotion.TAG, "[apiInit/userengagement_companion] response success")
            ResultAPI()
        } else if (init.response.result.isFailure) {
            LoggerImpl.w(Promotion.TAG, "[apiInit/userengagement_companion] request failed")
            ResultAPI(
                ResultAPI.NETWORK,
                ResultAPI.Code.PromotionNetworkError,
                init.toString()
            )
        } else {
            LoggerImpl.w(Promotion.TAG, "[apiInit/userengagement_companion] response failed")
            ResultAPI(
                ResultAPI.RESPONSE_FAIL,
                ResultAPI.Code.PromotionServerResponseError,
                init.response.resultMessage
            )
        }
        val jsonData = JSONObject()
        // An exception while adding the cid is swallowed, so the engagement end is still reported.
        try {
            putCheck(
                jsonData,
                "cid",
                cid
            )
        } catch (ignored: Exception) {
        }
        PromotionImpl.onEngagementEnd(result, Promotion.EngagementEventType.COMPANION, jsonData)
        PromotionImpl.handleEvents()
    }
}

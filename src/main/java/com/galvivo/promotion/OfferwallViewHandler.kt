/*
 * Reports offerwall open and close as OFFERWALL_VIEW engagements. Each payload holds the scheme
 * from construction, a state and the type offerwall. Opening is reported only under V1
 * initialization. Closing clears stored query parameters, adds the current offerwall state as a
 * number, reports, and then starts event processing. Other result types are ignored.
 */
package com.galvivo.promotion

import com.prilerex.hivecore.putCheck
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.userengagement.UserEngagementEvent
import org.json.JSONObject

class OfferwallViewHandler(private val scheme: String) : Promotion.PromotionViewListener {
    override fun onPromotionView(result: ResultAPI, promotionEventType: Promotion.PromotionViewResultType) {
        val jsonData = JSONObject()
        putCheck(jsonData, "scheme", scheme)
        when (promotionEventType) {
            Promotion.PromotionViewResultType.OPENED -> {
                // Outside V1 initialization, an open is not reported and nothing else happens.
                if (HiveLifecycle.isInitializeSdkV1) {
                    try {
                        putCheck(
                            jsonData,
                            "state",
                            "open"
                        )
                        putCheck(
                            jsonData,
                            "type",
                            "offerwall"
                        )
                    } catch (ignored: Exception) {
                    }
                    PromotionImpl.onEngagementEnd(
                        result,
                        Promotion.EngagementEventType.OFFERWALL_VIEW,
                        jsonData
                    )
                }
            }
            Promotion.PromotionViewResultType.CLOSED -> {
                UserEngagementEvent.clearQueryParameters()
                // If reading the state or adding a field throws, the remaining fields are skipped
                // but the close is still reported.
                try {
                    val offerwallState = PromotionImpl.getOfferwallState()
                    // ENABLED maps to -14 and every other state maps to -15. For example, a
                    // non-ENABLED state puts offerwallState -15 into the payload.
                    val resultValue = when (offerwallState) {
                        Promotion.OfferwallState.ENABLED -> -14
                        else -> -15
                    }
                    putCheck(
                        jsonData,
                        "offerwallState",
                        resultValue
                    )
                    putCheck(
                        jsonData,
                        "state",
                        "close"
                    )
                    putCheck(
                        jsonData,
                        "type",
                        "offerwall"
                    )
                } catch (ignored: Exception) {
                }
                PromotionImpl.onEngagementEnd(
                    result,
                    Promotion.EngagementEventType.OFFERWALL_VIEW,
                    jsonData
                )
                // Event processing runs only on close, after the engagement end is recorded.
                PromotionImpl.handleEvents()
            }
            else -> {
            }
        }
    }
}

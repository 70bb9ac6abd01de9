/*
 * Reports a custom promotion view's open and close as PROMOTION_VIEW engagements. Each payload
 * carries the scheme from construction, a state and the type customView. Opening is reported only
 * under V1 initialization and does not trigger event processing. Closing clears stored query
 * parameters, is always reported, and then starts event processing. Other result types are
 * ignored.
 */
package com.galvivo.promotion

import com.prilerex.hivecore.putCheck
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.userengagement.UserEngagementEvent
import org.json.JSONObject

class CustomViewHandler(private val scheme: String) : Promotion.PromotionViewListener {
    override fun onPromotionView(result: ResultAPI, promotionEventType: Promotion.PromotionViewResultType) {
        val jsonData = JSONObject()
        putCheck(jsonData, "scheme", scheme)
        when (promotionEventType) {
            Promotion.PromotionViewResultType.OPENED -> {
                // Outside V1 initialization, an open produces no report at all.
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
                            "customView"
                        )
                    } catch (ignored: Exception) {
                    }
                    PromotionImpl.onEngagementEnd(
                        result,
                        Promotion.EngagementEventType.PROMOTION_VIEW,
                        jsonData
                    )
                }
            }
            Promotion.PromotionViewResultType.CLOSED -> {
                UserEngagementEvent.clearQueryParameters()
                // Failures while adding fields are swallowed, so the close is still reported,
                // possibly with a partial payload.
                try {
                    putCheck(
                        jsonData,
                        "state",
                        "close"
                    )
                    putCheck(
                        jsonData,
                        "type",
                        "customView"
                    )
                } catch (ignored: Exception) {
                }
                PromotionImpl.onEngagementEnd(
                    result,
                    Promotion.EngagementEventType.PROMOTION_VIEW,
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

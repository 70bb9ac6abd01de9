/*
 * Reports a coupon consumption outcome as a COUPON engagement end, with the scheme from
 * construction and, when given, the consume code and message. It then triggers event processing.
 */
package com.galvivo.promotion

import com.prilerex.hivecore.putCheck
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.userengagement.UserEngagementCoupon
import org.json.JSONException
import org.json.JSONObject

class CouponConsumeHandler(private val scheme: String) : UserEngagementCoupon.CouponListener {
    override fun onCouponConsume(
        result: ResultAPI,
        resultCode: UserEngagementCoupon.CouponConsumeResult?,
        resultMessage: String?
    ) {
        val jsonData = JSONObject()
        putCheck(jsonData, "scheme", scheme)
        // With a null result code neither code nor message is added. A JSON error here is only
        // printed, and the report still goes out.
        if (resultCode != null) {
            try {
                jsonData.put("code", resultCode.value)
                jsonData.put("message", resultMessage)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        com.galvivo.userengagement.UserEngagementEvent.clearQueryParameters()
        PromotionImpl.onEngagementEnd(
            result,
            Promotion.EngagementEventType.COUPON,
            jsonData
        )
        PromotionImpl.handleEvents()
    }
}

/*
 * Reports a Hive inquiry dialog result as a SOCIAL_INQUIRY_VIEW engagement end. The payload holds
 * the scheme from construction and the type inquiry. Stored query parameters are cleared first,
 * and event processing is triggered last.
 */
package com.galvivo.promotion

import com.prilerex.hivecore.putCheck
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import org.json.JSONObject

class ShowInquiryDialogHandler(private val scheme: String) : SocialHive.ShowHiveDialogListener {
    override fun onShowHiveDialog(result: ResultAPI) {
        val jsonData = JSONObject()
        putCheck(jsonData, "scheme", scheme)
        putCheck(jsonData, "type", "inquiry")
        com.galvivo.userengagement.UserEngagementEvent.clearQueryParameters()
        PromotionImpl.onEngagementEnd(
            result,
            Promotion.EngagementEventType.SOCIAL_INQUIRY_VIEW,
            jsonData
        )
        PromotionImpl.handleEvents()
    }
}

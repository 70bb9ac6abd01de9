/*
 * Reports a Hive dialog result as a SOCIAL_MYINQUIRY_VIEW engagement end with no payload, after
 * clearing stored query parameters, then triggers processing of pending events.
 */
package com.galvivo.promotion

import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.userengagement.UserEngagementEvent

class MyInquiryDialogHandler : SocialHive.ShowHiveDialogListener {
    override fun onShowHiveDialog(result: ResultAPI) {
        UserEngagementEvent.clearQueryParameters()
        PromotionImpl.onEngagementEnd(
            result,
            Promotion.EngagementEventType.SOCIAL_MYINQUIRY_VIEW,
            null
        )
        PromotionImpl.handleEvents()
    }
}

/*
 * Reports an inquiry view result as a SOCIAL_INQUIRY_VIEW engagement end with no payload, after
 * clearing stored query parameters, then triggers processing of pending events.
 */
package com.galvivo.promotion

import com.galvivo.AuthV4
import com.galvivo.Promotion
import com.galvivo.ResultAPI

class AuthV4InquiryHandler : AuthV4.AuthV4ShowInquiryListener {
    override fun onAuthV4ShowInquiry(result: ResultAPI) {
        com.galvivo.userengagement.UserEngagementEvent.clearQueryParameters()
        PromotionImpl.onEngagementEnd(
            result,
            Promotion.EngagementEventType.SOCIAL_INQUIRY_VIEW,
            null
        )
        PromotionImpl.handleEvents()
    }
}

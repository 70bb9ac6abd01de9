/*
 * Reports a my-inquiry view result as a SOCIAL_MYINQUIRY_VIEW engagement end with no payload.
 * Stored query parameters are cleared first and pending events are processed last.
 */
package com.galvivo.promotion

import com.galvivo.AuthV4
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.userengagement.UserEngagementEvent

class AuthV4MyInquiryHandler : AuthV4.AuthV4ShowMyInquiryListener {
    override fun onAuthV4ShowMyInquiry(result: ResultAPI) {
        UserEngagementEvent.clearQueryParameters()
        PromotionImpl.onEngagementEnd(
            result,
            Promotion.EngagementEventType.SOCIAL_MYINQUIRY_VIEW,
            null
        )
        PromotionImpl.handleEvents()
    }
}

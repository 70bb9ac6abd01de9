/*
 * Reports a profile view result as a SOCIAL_PROFILE_VIEW engagement end with no payload, after
 * clearing stored query parameters, then triggers processing of pending events.
 */
package com.galvivo.promotion

import com.galvivo.AuthV4
import com.galvivo.Promotion
import com.galvivo.ResultAPI

class AuthV4ProfileHandler : AuthV4.AuthV4ShowProfileListener {
    override fun onAuthV4ShowProfile(result: ResultAPI) {
        com.galvivo.userengagement.UserEngagementEvent.clearQueryParameters()
        PromotionImpl.onEngagementEnd(
            result,
            Promotion.EngagementEventType.SOCIAL_PROFILE_VIEW,
            null
        )
        PromotionImpl.handleEvents()
    }
}

/*
 * Reports a Hive dialog result as a SOCIAL_PROFILE_VIEW engagement end with no payload, after
 * clearing stored query parameters, then triggers processing of pending events.
 */
package com.galvivo.promotion

import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

class ProfileDialogHandler : SocialHive.ShowHiveDialogListener {
    override fun onShowHiveDialog(result: ResultAPI) {
        com.galvivo.userengagement.UserEngagementEvent.clearQueryParameters()
        PromotionImpl.onEngagementEnd(
            result,
            Promotion.EngagementEventType.SOCIAL_PROFILE_VIEW,
            null
        )
        PromotionImpl.handleEvents()
    }
}

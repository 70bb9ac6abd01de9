/*
 * Shows a share dialog built from the invite message and link when the activity is created, and
 * dismisses it on destroy unless isCalledFinish is set.
 */
package com.galvivo.promotion

import android.app.Activity
import android.os.Bundle
import com.galvivo.Promotion
import com.galvivo.ui.OnActivityLifecycle

internal class UAShareLifecycle(
    private val inviteMessage: String,
    private val inviteLink: String,
    private val listener: Promotion.PromotionShareListener?
): OnActivityLifecycle() {
    /**
     * Assigned in onCreate, so onDestroy must not run before onCreate or the lateinit access
     * throws.
     */
    private lateinit var promotionUAShareDialog: PromotionUAShareDialog

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        promotionUAShareDialog = PromotionUAShareDialog(activity, inviteMessage, inviteLink, true, listener).apply {
            show()
        }
    }

    override fun onDestroy(activity: Activity) {
        if (!isCalledFinish) promotionUAShareDialog.dismiss()
        super.onDestroy(activity)
    }
}

/*
 * Decides, when a review response arrives, whether to show the Google Play in-app review or the
 * SDK's own review. Failed responses are only logged at debug level.
 */
package com.galvivo.promotion

import android.os.Build
import com.prilerex.hiveprotocol.promotionv2.Review
import com.galvivo.HiveActivity
import com.galvivo.Promotion
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Android

internal object NativeReviewCallback : (Review) -> Unit {
    override fun invoke(review: Review) {
        if (review.response.isFailure) {
            LoggerImpl.d(Promotion.TAG, "[showNativeReview] response is failed")
            return
        }

        // Only the exact market values google and google_vn count; any other value goes to
        // internalShowReview.
        val isGoogleMarket = review.response.market == "google" || review.response.market == "google_vn"

        val gmsInstalled = Android.isGooglePlayServicesAvailable(HiveActivity.recentActivity, false)
        // Requires API 21 or later and available Play services; both this and the market check
        // must hold.
        val googlePlayReview = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && gmsInstalled

        if (isGoogleMarket && googlePlayReview) {
            PromotionImpl.showGooglePlayInAppReview()
        } else {
            PromotionImpl.internalShowReview(review)
        }
    }
}

/*
 * Shows a review dialog within an activity's lifecycle. On create, it copies the labels and URL
 * from the Review response into a UI model. It then builds the dialog with a ReviewDialogHandler
 * that receives the same response, API name and listener, and shows it. On destroy, it cancels the
 * dialog unless isCalledFinish is set.
 */
package com.galvivo.promotion

import android.app.Activity
import android.os.Bundle

import com.prilerex.hiveprotocol.promotionv2.Review
import com.galvivo.Promotion
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.promotion.PromotionReviewDialog

class ReviewDialogLifecycle(private val promotionReview: Review, private val apiName: String, private val listener: Promotion.PromotionViewListener?) : OnActivityLifecycle() {
    /**
     * Assigned only in onCreate; being lateinit, reading it in onDestroy before onCreate has run
     * would throw.
     */
    lateinit var promotionReviewDialog: PromotionReviewDialog

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        val review = com.galvivo.ui.promotion.model.Review(promotionReview.response.labelTitle,
                promotionReview.response.labelMsg, promotionReview.response.labelOk,
                promotionReview.response.labelNo, promotionReview.response.labelNext,
                promotionReview.response.url)

        promotionReviewDialog = PromotionReviewDialog(activity, review, ReviewDialogHandler(promotionReview, apiName, listener))

        promotionReviewDialog.show()
    }

    override fun onDestroy(activity: Activity) {
        if (!isCalledFinish) {
            promotionReviewDialog.cancel()
        }

        super.onDestroy(activity)
    }
}

/*
 * Bridges the review dialog's buttons to the promotion listener. Ok, cancel and next each clear
 * PromotionImpl's review-showing flag and log the matching key from the review response. Each then
 * reports CLOSED with a Success result whose message is OK, NO or NEXT. Showing the dialog reports
 * OPENED with a default result. Every outcome is also written to the API callback log under the
 * API name given at construction.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.Review
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.ui.promotion.PromotionReviewDialog

class ReviewDialogHandler(
    private val review: Review,
    private val fApiName: String,
    private val listener: Promotion.PromotionViewListener?
) : PromotionReviewDialog.PromotionReviewDialogListener {

    override fun onReview() {
        PromotionImpl.mShowingReview = false
        PromotionImpl.logReview(review.response.keyOk)

        val result = ResultAPI(ResultAPI.Code.Success, "OK")
        LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, result.toString())
        // The listener is optional; when it is null, only the logging happens.
        listener?.onPromotionView(result, Promotion.PromotionViewResultType.CLOSED)
    }

    override fun onCancel() {
        PromotionImpl.mShowingReview = false
        PromotionImpl.logReview(review.response.keyNo)

        val result = ResultAPI(ResultAPI.Code.Success, "NO")
        LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, result.toString())
        listener?.onPromotionView(result, Promotion.PromotionViewResultType.CLOSED)
    }

    override fun onNext() {
        PromotionImpl.mShowingReview = false
        PromotionImpl.logReview(review.response.keyNext)

        val result = ResultAPI(ResultAPI.Code.Success, "NEXT")
        LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, result.toString())
        listener?.onPromotionView(result, Promotion.PromotionViewResultType.CLOSED)
    }

    /**
     * Opening neither changes the review-showing flag nor logs a review key.
     */
    override fun onDialogShow() {
        val result = ResultAPI()
        LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, result.toString())
        listener?.onPromotionView(result, Promotion.PromotionViewResultType.OPENED)
    }
}

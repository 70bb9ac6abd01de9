/*
 * Logs the outcome of a ReviewClick request under the logReview tag: a failure as a warning, a
 * success at info level, and nothing more.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.ReviewClick
import com.galvivo.Promotion
import com.galvivo.analytics.logger.LoggerImpl

object LogReviewCallback : (ReviewClick) -> Unit {
    override fun invoke(reviewClick: ReviewClick) {
        if (reviewClick.response.isFailure) {
            LoggerImpl.w(Promotion.TAG, "[Promotion::logReview] request failed")
        } else {
            LoggerImpl.i(Promotion.TAG, "[Promotion::logReview] success")
        }
    }
}

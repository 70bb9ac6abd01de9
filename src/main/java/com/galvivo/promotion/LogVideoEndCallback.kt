/*
 * Logs the outcome of a VideoEnd request under the logVideoEnd tag; both failure and success are
 * written at warning level, with no other effect.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.VideoEnd
import com.galvivo.Promotion
import com.galvivo.analytics.logger.LoggerImpl

object LogVideoEndCallback : (VideoEnd) -> Unit {
    override fun invoke(videoEnd: VideoEnd) {
        if (videoEnd.response.isFailure) {
            LoggerImpl.w(Promotion.TAG, "[Promotion::logVideoEnd] request failed")
        } else {
            LoggerImpl.w(Promotion.TAG, "[Promotion::logVideoEnd] success")
        }
    }
}

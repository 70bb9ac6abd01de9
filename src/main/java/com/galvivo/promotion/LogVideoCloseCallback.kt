/*
 * Logs the outcome of a VideoClose request under the logVideoClose tag; both failure and success
 * are written at warning level, with no other effect.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.VideoClose
import com.galvivo.Promotion
import com.galvivo.analytics.logger.LoggerImpl

object LogVideoCloseCallback : (VideoClose) -> Unit {
    override fun invoke(videoEnd: VideoClose) {
        if (videoEnd.response.isFailure) {
            LoggerImpl.w(Promotion.TAG, "[Promotion::logVideoClose] request failed")
        } else {
            LoggerImpl.w(Promotion.TAG, "[Promotion::logVideoClose] success")
        }
    }
}

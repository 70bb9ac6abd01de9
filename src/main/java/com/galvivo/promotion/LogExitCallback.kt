/*
 * Logs the outcome of a MoreGamesClick request under the logExit tag: a failure as a warning, a
 * success at info level, and nothing more.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.MoreGamesClick
import com.galvivo.Promotion
import com.galvivo.analytics.logger.LoggerImpl

object LogExitCallback : (MoreGamesClick) -> Unit {
    override fun invoke(moreGamesClick: MoreGamesClick) {
        if (moreGamesClick.response.isFailure) {
            LoggerImpl.w(Promotion.TAG, "[Promotion::logExit] request failed")
        } else {
            LoggerImpl.i(Promotion.TAG, "[Promotion::logExit] success")
        }
    }
}

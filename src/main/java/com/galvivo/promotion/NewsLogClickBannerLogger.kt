/*
 * Reports the outcome of a banner click-log call by passing a Promotion.TAG message to
 * LoggerImpl.wL for one of three cases: a failed request, a non-200 result code, or success.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.NewsLogClickBanner
import com.galvivo.Promotion
import com.galvivo.analytics.logger.LoggerImpl

/**
 * 홍보 이미지 배너 관련 로깅
 */
internal object NewsLogClickBannerLogger: (NewsLogClickBanner) -> Unit {
    override fun invoke(newsLogClickBanner: NewsLogClickBanner) {
        if (newsLogClickBanner.response.isFailure) {
            LoggerImpl.wL(Promotion.TAG, "[newsLogClick] request failed : ${newsLogClickBanner.response}")
        } else {
            // A request that went through but returned any other code, for example 404, is
            // reported as a response failure and returns before the success message.
            if (newsLogClickBanner.response.resultCode != 200) {
                LoggerImpl.wL(Promotion.TAG,"[newsLogClick] response failed : ${newsLogClickBanner.response}")
                return
            }

            LoggerImpl.wL(Promotion.TAG,"[newsLogClick] response success : ${newsLogClickBanner.response}")
        }
    }
}

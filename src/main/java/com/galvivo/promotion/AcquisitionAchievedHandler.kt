/*
 * Handles the init request result: a failure is only logged as a warning, while a success is
 * logged and marks the companion flag in Property, then writes the properties out so the mark is
 * kept.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.Init
import com.galvivo.Promotion
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Property

object AcquisitionAchievedHandler : (Init, Int, ArrayList<PromotionNetwork.WebViewInfo>) -> Unit {
    override fun invoke(init: Init, index: Int, webViewInfoList: ArrayList<PromotionNetwork.WebViewInfo>) {
        if (init.response.isFailure) {
            LoggerImpl.w(Promotion.TAG, "[apiInit] request failed")
        } else {
            LoggerImpl.i(Promotion.TAG, "[apiInit] response success")
            // Remember that the companion flag has been sent and persist it
            Property.INSTANCE.setValue(PromotionKeys.IS_COMPANION_SENDED, PromotionKeys.IS_COMPANION_SENDED)
            Property.INSTANCE.writeProperties()
        }
    }
}

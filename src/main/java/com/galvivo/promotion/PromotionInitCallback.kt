/*
 * Handles the promotion initialization response. A failure is logged and nothing else happens. On
 * success, if the first web-view entry is an offerwall, its state is saved to the persisted
 * properties.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.Init
import com.galvivo.Promotion
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Property
import com.galvivo.promotion.PromotionNetwork.WebViewInfo

object PromotionInitCallback :
    Function3<Init, Int, ArrayList<WebViewInfo>, Unit> {
    override fun invoke(
        init: Init,
        type: Int,
        webViewInfoList: ArrayList<WebViewInfo>
    ) {
        if (init.response.isFailure) {
            LoggerImpl.w(Promotion.TAG, "[initialize] request failed")
            return
        }
        LoggerImpl.i(Promotion.TAG, "[initialize] success")
        // Only the first entry is checked. An empty list, or a first entry that is not an
        // offerwall, leaves the stored state unchanged.
        if (webViewInfoList.isNotEmpty() && webViewInfoList[0].typeWebView == Promotion.PromotionWebviewType.OFFERWALL.value) {
            Property.INSTANCE.setValue(
                    PromotionKeys.OFFERWALL_STATE,
                    webViewInfoList[0].state.toString()
                )
            Property.INSTANCE.writeProperties()
        }
    }
}

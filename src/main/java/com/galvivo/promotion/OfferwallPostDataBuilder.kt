/*
 * Adapts PromotionImpl.generatePromotionViewPostData as a function object, passing both arguments
 * through and returning its string unchanged.
 */
package com.galvivo.promotion

import com.galvivo.ui.promotion.PromotionView

internal object OfferwallPostDataBuilder : (PromotionView.WebViewInfo, String) -> String {
    override fun invoke(webViewInfo: PromotionView.WebViewInfo, data: String): String {
        return PromotionImpl.generatePromotionViewPostData(webViewInfo, data)
    }
}

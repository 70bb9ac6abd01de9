/*
 * Adapts PromotionImpl.generatePromotionViewPostData to a function value, returning its post data
 * unchanged.
 */
package com.galvivo.promotion

import com.galvivo.ui.promotion.PromotionView

object PostDataGenerator : (PromotionView.WebViewInfo, String) -> String {
    override fun invoke(webViewInfo: PromotionView.WebViewInfo, data: String): String {
        return PromotionImpl.generatePromotionViewPostData(webViewInfo, data)
    }
}

/*
 * Turns one menu's banner list response into a UI BannerList, caches it in NewsV2Activity under
 * that menu's id, and starts preloading its images.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.newsv2.BannerList
import com.galvivo.Promotion
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.ui.promotion.news.NewsV2Activity

class BannerListResponseHandler(private val menu: PromotionNetwork.Menu) : (BannerList) -> Unit {
    override fun invoke(bannerList: BannerList) {
        LoggerImpl.d(Promotion.TAG, "requestBannerList response " + menu.id + " " + bannerList.response)

        // The list is built from the response's content JSON object, not from a result object.
        val list = com.galvivo.ui.promotion.news.BannerList(bannerList.response.contentJSONObject)
        NewsV2Activity.bannerLists.put(menu.id, list)
        PromotionImpl.preLoadImageBannerList(list)
    }
}

package com.galvivo.promotion

import com.galvivo.Promotion
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Property

/**
 * The badges on the game's promotion buttons: a page's badge shows from its start date until it expires (hours
 * later), unless its contents were opened since it started.
 */
object PromotionBadgeManager {

    /** The pages of the last "all" init reply. */
    var badgeWebViewInfoList: List<PromotionNetwork.WebViewInfo> = emptyList()

    private fun key(target: Promotion.PromotionBadgeTarget, contentsKey: String?) =
        target.promotionKey + (contentsKey?.let { ".$it" } ?: "")

    /** Keeps the time (seconds) when the contents of [target] ([contentsKey]) were opened. */
    fun memorizeContentsRequest(target: Promotion.PromotionBadgeTarget, contentsKey: String?) {
        val time = System.currentTimeMillis() / 1000
        Property.INSTANCE.setValue(key(target, contentsKey), time.toString())
        Property.INSTANCE.writeProperties()
        LoggerImpl.i(Promotion.TAG, "[BadgeManager::memorizeContentsRequest] ${key(target, contentsKey)} : $time")
    }

    private fun getTimeContentsRequested(target: Promotion.PromotionBadgeTarget, contentsKey: String?) =
        Property.INSTANCE.getValue(key(target, contentsKey))?.toLongOrNull() ?: 0L

    /** The badges to show now. */
    fun getBadgeInfoList(): ArrayList<Promotion.PromotionBadgeInfo> {
        val now = System.currentTimeMillis() / 1000
        val list = ArrayList<Promotion.PromotionBadgeInfo>()
        badgeWebViewInfoList.forEach { webViewInfo ->
            val badge = webViewInfo.badge ?: return@forEach
            val (target, contentsKey) = when (webViewInfo.typeWebView) {
                Promotion.PromotionWebviewType.NEWS.value -> Promotion.PromotionBadgeTarget.NEWS to null
                Promotion.PromotionWebviewType.NOTICE.value -> Promotion.PromotionBadgeTarget.NOTICE to null
                Promotion.PromotionWebviewType.CUSTOM_BOARD.value -> Promotion.PromotionBadgeTarget.CUSTOMBOARD to webViewInfo.contentKey
                Promotion.PromotionWebviewType.CUSTOM_VIEW.value -> Promotion.PromotionBadgeTarget.CUSTOMVIEW to webViewInfo.contentKey
                else -> return@forEach
            }
            val start = badge.optLong("startdate")
            val expire = start + badge.optLong("expire") * 3600
            if (now in start until expire && getTimeContentsRequested(target, contentsKey) < start) {
                list.add(Promotion.PromotionBadgeInfo(target, contentsKey, badge.optString("type_badge")))
            }
        }
        return list
    }
}

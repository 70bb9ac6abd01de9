package com.galvivo

import com.galvivo.promotion.PromotionImpl
import com.galvivo.userengagement.UserEngagementCoupon
import org.json.JSONObject

/**
 * The promotion API: news and notices, banners, custom contents, the offerwall, the exit and review pop-ups, app
 * invitations, and the user engagement (links that the game or a promotion hands to the library).
 */
object Promotion {

    const val TAG = "Promotion"

    @JvmStatic
    fun showPromotion(promotionViewType: PromotionViewType, isForced: Boolean, listener: PromotionViewListener?) =
        PromotionImpl.showPromotion(promotionViewType, isForced, null, listener)

    @JvmStatic
    fun showPromotion(promotionViewType: PromotionViewType, isForced: Boolean, menu: String?, listener: PromotionViewListener?) =
        PromotionImpl.showPromotion(promotionViewType, isForced, menu, listener)

    @JvmStatic
    fun showCustomContents(type: PromotionCustomType, contentsKey: String?, listener: PromotionViewListener?) =
        PromotionImpl.showCustomContents(type, contentsKey, listener)

    @JvmStatic
    fun showOfferwall(listener: PromotionViewListener?) = PromotionImpl.showOfferwall(listener)

    @JvmStatic
    fun showExit(listener: PromotionViewListener?) = PromotionImpl.showExit(listener)

    @JvmStatic
    fun showReview(listener: PromotionViewListener?) = PromotionImpl.showReview(listener)

    @JvmStatic
    fun showNativeReview() = PromotionImpl.showNativeReview()

    @JvmStatic
    fun showUAShare(inviteMessage: String, inviteLink: String, listener: PromotionShareListener) =
        PromotionImpl.showUAShare(inviteMessage, inviteLink, listener)

    @JvmStatic
    fun getViewInfo(type: PromotionCustomType, contentsKey: String, listener: PromotionViewInfoListener?) =
        PromotionImpl.getViewInfo(type, contentsKey, listener)

    @JvmStatic
    fun getBannerInfo(campaignType: PromotionCampaignType, bannerType: PromotionBannerType, listener: PromotionBannerInfoListener?) =
        PromotionImpl.getBannerInfo(campaignType, bannerType, listener)

    @JvmStatic
    fun getBannerInfoString(campaignType: String, bannerType: String, listener: PromotionBannerInfoListener?) =
        PromotionImpl.getBannerInfoString(campaignType, bannerType, listener)

    @JvmStatic
    fun getBadgeInfo(listener: PromotionBadgeInfoListener?) = PromotionImpl.getBadgeInfo(listener)

    @JvmStatic
    fun getAppInvitationData(listener: AppInvitationDataListener?) = PromotionImpl.getAppInvitationData(listener)

    @JvmStatic
    fun getAppInvitationSenderInfo(listener: AppInvitationSenderInfoListener?) =
        PromotionImpl.getAppInvitationSenderInfo(listener)

    @JvmStatic
    fun getOfferwallState(): OfferwallState = PromotionImpl.getOfferwallState()

    @JvmStatic
    fun setAdditionalInfo(additionalInfo: String) = PromotionImpl.setAdditionalInfo(additionalInfo)

    @JvmStatic
    fun setEngagementListener(listener: EngagementListener?) {
        PromotionImpl.engagementListener = listener
    }

    @JvmStatic
    fun setEngagementReady(isReady: Boolean): ResultAPI = PromotionImpl.setEngagementReady(isReady)

    @JvmStatic
    fun processURI(uri: String): Boolean = PromotionImpl.processURI(uri)

    @JvmStatic
    fun consumeCoupon(couponCode: String, listener: UserEngagementCoupon.CouponListener) =
        PromotionImpl.consumeCoupon(couponCode, listener)

    enum class PromotionViewType { BANNER, BANNERLEGACY, NEWS, NOTICE }

    enum class PromotionViewResultType { OPENED, CLOSED, NEED_TO_EXIT, START_PLAYBACK, FINISH_PLAYBACK, GOBACK }

    enum class PromotionCustomType { VIEW, BOARD, SPOT, DIRECT }

    /** The kinds of promotion page, as the server names them. */
    enum class PromotionWebviewType(val value: String) {
        ALL("all"),
        BANNER("banner"),
        BANNER_DETAIL("banner_detail"),
        COMPANION("userengagement_companion"),
        CUSTOM_BOARD("custom_board"),
        CUSTOM_VIEW("custom_view"),
        DIRECT("direct"),
        NEWS("news"),
        NOTICE("notice"),
        OFFERWALL("offerwall"),
        SPOT("spot")
    }

    enum class EngagementEventType {
        AUTH_LOGIN_VIEW, COMPANION, COUPON, EVENT, EVENT_TYPE, IAP_PROMOTE, IAP_PURCHASE, IAP_UPDATED,
        OFFERWALL_VIEW, PROMOTION_VIEW, SOCIAL_INQUIRY_VIEW, SOCIAL_MYINQUIRY_VIEW, SOCIAL_PROFILE_VIEW
    }

    enum class EngagementEventState { BEGIN, START, END, FINISH }

    enum class OfferwallState { ENABLED, DISABLED, UNKNOWN }

    /** What a badge marks; [promotionKey] keeps when its contents were last opened. */
    enum class PromotionBadgeTarget(val promotionKey: String) {
        NEWS("promotion_badge_news"),
        NOTICE("promotion_badge_notice"),
        CUSTOMVIEW("promotion_badge_customview"),
        CUSTOMBOARD("promotion_badge_customboard")
    }

    enum class PromotionCampaignType(val value: String) { EVENT("event"), NOTICE("notice"), ALL("all"), CROSS("cross") }

    enum class PromotionBannerType(val value: String) { GREAT("great"), SMALL("small"), LIST("list"), ROLLING("rolling") }

    /** One banner of a campaign, as the server describes it. */
    class PromotionBanner(val json: JSONObject) {
        override fun toString() = "PromotionBanner($json)"
    }

    /** One promotion page, as the server describes it (its url and what to post to it). */
    class PromotionViewInfo(val json: JSONObject) {
        override fun toString() = "PromotionViewInfo($json)"
    }

    /** A badge to show on the game's button for [target] (and the custom contents [contentsKey]). */
    class PromotionBadgeInfo(val target: PromotionBadgeTarget, val contentsKey: String?, val badgeType: String?) {
        override fun toString() = "PromotionBadgeInfo(target=$target, contentsKey=$contentsKey, badgeType=$badgeType)"
    }

    /** The invitation that brought this player, as the server describes it. */
    class AppInvitationData(json: String) {
        val contents = JSONObject(json)

        override fun toString() = "AppInvitationData($contents)"
    }

    /** The player who sent the invitation that brought this one; [resultCode] -1 when it is unknown. */
    class AppInvitationSenderInfo @JvmOverloads constructor(val resultCode: Int, val senderVid: String? = null) {
        override fun toString() = "AppInvitationSenderInfo(resultCode=$resultCode, senderVid=$senderVid)"
    }

    interface PromotionViewListener {
        fun onPromotionView(result: ResultAPI, promotionEventType: PromotionViewResultType)
    }

    interface EngagementListener {
        fun onEngagement(
            result: ResultAPI,
            engagementEventType: EngagementEventType,
            engagementState: EngagementEventState,
            param: JSONObject?
        )
    }

    interface PromotionShareListener {
        fun onPromotionShare(result: ResultAPI)
    }

    interface PromotionViewInfoListener {
        fun onReceiveInfo(result: ResultAPI, promotionViewInfo: ArrayList<PromotionViewInfo>?)
    }

    interface PromotionBadgeInfoListener {
        fun onReceiveInfo(result: ResultAPI, badgeInfoList: ArrayList<PromotionBadgeInfo>?)
    }

    interface PromotionBannerInfoListener {
        fun onReceiveInfo(result: ResultAPI, bannerInfoList: ArrayList<PromotionBanner>?)
    }

    interface AppInvitationDataListener {
        fun onAppInvitationData(result: ResultAPI, appInvitationData: AppInvitationData?)
    }

    interface AppInvitationSenderInfoListener {
        fun onAppInvitationSenderInfo(result: ResultAPI, appInvitationSenderInfo: AppInvitationSenderInfo?)
    }
}

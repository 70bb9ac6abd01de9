package com.galvivo.promotion

import com.galvivo.Promotion
import com.galvivo.base.Android
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.standalone.HiveLifecycle
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.putCheck
import com.prilerex.hiveprotocol.Protocol
import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.promotionv2.Banner
import com.prilerex.hiveprotocol.promotionv2.Cpi
import com.prilerex.hiveprotocol.promotionv2.Init
import com.prilerex.hiveprotocol.promotionv2.MoreGames
import com.prilerex.hiveprotocol.promotionv2.MoreGamesClick
import com.prilerex.hiveprotocol.promotionv2.NewsLogClickBanner
import com.prilerex.hiveprotocol.promotionv2.NewsLogOpenBanner
import com.prilerex.hiveprotocol.promotionv2.Review
import com.prilerex.hiveprotocol.promotionv2.ReviewClick
import com.prilerex.hiveprotocol.promotionv2.UaSenderInfo
import com.prilerex.hiveprotocol.promotionv2.UaUser
import com.prilerex.hiveprotocol.promotionv2.VideoClose
import com.prilerex.hiveprotocol.promotionv2.VideoEnd
import com.prilerex.hiveprotocol.promotionv2.newsv2.BannerList
import com.prilerex.hiveprotocol.promotionv2.newsv2.Navigation
import org.json.JSONObject

/**
 * The promotion server's calls. Each one posts the player and the game ([putPromotionBasePostData]) with its own
 * "promotion" part, and hands the reply to its callback on the request's thread.
 */
object PromotionNetwork {

    /** The game's extra data for the promotion server (Promotion.setAdditionalInfo). */
    var additionalInfo = ""

    /** The player and the game, as every promotion call and page posts them. */
    fun JSONObject.putPromotionBasePostData(): JSONObject = apply {
        val account = HiveLifecycle.account
        put(HiveKeys.KEY_user.value, JSONObject()
            .putCheck(HiveKeys.KEY_vid.value, account.vid)
            .putCheck(HiveKeys.KEY_uid.value, account.uid)
            .putCheck(HiveKeys.KEY_did.value, account.did)
            .putCheck(HiveKeys.KEY_vid_type.value, account.vidType)
            .putCheck(HiveKeys.KEY_server_id.value, ConfigurationImpl.serverId))
        put(HiveKeys.KEY_game.value, JSONObject()
            .putCheck(HiveKeys.KEY_appid.value, ConfigurationImpl.appId)
            .putCheck(HiveKeys.KEY_app_version.value, Android.getAppVersion())
            .putCheck(HiveKeys.KEY_additionalinfo.value, additionalInfo))
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : ProtocolRequest> request(factory: () -> ProtocolRequest, promotion: JSONObject?, callback: (T) -> Unit) {
        val base = JSONObject().putPromotionBasePostData()
        Protocol(factory).apply {
            setParam(HiveKeys.KEY_user, base.getJSONObject(HiveKeys.KEY_user.value))
            setParam(HiveKeys.KEY_game, base.getJSONObject(HiveKeys.KEY_game.value))
            promotion?.let { setParam(HiveKeys.KEY_promotion, it) }
        }.request { callback(it as T) }
    }

    /** The pages of [promotionWebviewType] (for [contentKey]) that the player is to see. */
    fun init(
        contentKey: String?,
        promotionWebviewType: Promotion.PromotionWebviewType,
        isForced: Boolean,
        callback: (Init, Int, ArrayList<WebViewInfo>) -> Unit
    ) {
        val promotion = JSONObject()
            .putCheck("content_key", contentKey)
            .putCheck("type_webview", promotionWebviewType.value)
            .putCheck("forced", if (isForced) "on" else "off")
        val badgeCallback: (Init, Int, ArrayList<WebViewInfo>) -> Unit = { init, count, webViewInfoList ->
            if (promotionWebviewType == Promotion.PromotionWebviewType.ALL && init.response.isSuccess) {
                PromotionBadgeManager.badgeWebViewInfoList = webViewInfoList
            }
            callback(init, count, webViewInfoList)
        }
        request(PromotionNetworkInitInvoke(), promotion, PromotionNetworkInitCallback(badgeCallback))
    }

    /** The banners of a campaign. */
    fun banner(campaignType: String, bannerType: String, callback: (Banner, ArrayList<Promotion.PromotionBanner>) -> Unit) =
        request(PromotionNetworkBannerInvoke(), JSONObject().putCheck("type_camp", campaignType).putCheck("type_banner", bannerType),
            PromotionNetworkBannerCallback(callback))

    /** The banners of one menu of the news screen. */
    fun bannerList(promotionType: String, bannerType: String, callback: (BannerList) -> Unit) =
        request(PromotionNetworkBannerListInvoke(), JSONObject().putCheck("type_camp", promotionType).putCheck("type_banner", bannerType),
            PromotionNetworkBannerListCallback(callback))

    /** The install's data (once per app version): how the player signed in, and the link that brought the install. */
    fun cpi(authType: String, callback: (Cpi) -> Unit) =
        request(PromotionNetworkCpiInvoke(), JSONObject()
            .putCheck(HiveKeys.KEY_vid_type.value, authType)
            .putCheck(HiveKeys.KEY_deeplink.value, ConfigurationImpl.deferredDeeplinkInfo),
            PromotionNetworkCpiCallback(callback))

    /** The exit pop-up's labels and its more-games page. */
    fun moreGames(callback: (MoreGames) -> Unit) =
        request(PromotionNetworkMoreGamesInvoke(), null, PromotionNetworkMoreGamesCallback(callback))

    /** Which button of the exit pop-up the player chose. */
    fun moreGamesClick(userSelected: String, callback: (MoreGamesClick) -> Unit) =
        request(PromotionNetworkMoreGamesClickInvoke(), JSONObject().putCheck(HiveKeys.KEY_type_button.value, userSelected),
            PromotionNetworkMoreGamesClickCallback(callback))

    /** The menus of the news screen. */
    fun navigation(callback: (Navigation) -> Unit) =
        request(PromotionNetworkNavigationInvoke(), null, PromotionNetworkNavigationCallback(callback))

    /** A touch on an image banner. */
    fun newsLogClickAPI(webViewInfo: WebViewInfo, callback: (NewsLogClickBanner) -> Unit) =
        request(PromotionNetworkNewsLogClickInvoke1(), webViewInfo.logData(), PromotionNetworkNewsLogClickCallback1(callback))

    /** A touch on a banner of the news screen. */
    fun newsLogClickAPI(pid: Int, callback: (NewsLogClickBanner) -> Unit) =
        request(PromotionNetworkNewsLogClickInvoke2(), JSONObject().put("pid", pid), PromotionNetworkNewsLogClickCallback2(callback))

    /** An image banner that was shown. */
    fun newsLogOpenAPI(webViewInfo: WebViewInfo, callback: (NewsLogOpenBanner) -> Unit) =
        request(PromotionNetworkNewsLogOpenInvoke(), webViewInfo.logData(), PromotionNetworkNewsLogOpenCallback(callback))

    /** The review pop-up's labels and the store's page. */
    fun review(callback: (Review) -> Unit) =
        request(PromotionNetworkReviewInvoke(), null, PromotionNetworkReviewCallback(callback))

    /** Which button of the review pop-up the player chose. */
    fun reviewClick(userSelected: String, callback: (ReviewClick) -> Unit) =
        request(PromotionNetworkReviewClickInvoke(), JSONObject().putCheck(HiveKeys.KEY_type_button.value, userSelected),
            PromotionNetworkReviewClickCallback(callback))

    /** Who invited this player. */
    fun uaSenderInfo(callback: (UaSenderInfo, Promotion.AppInvitationSenderInfo) -> Unit) =
        request(PromotionNetworkUaSenderInfoInvoke(), null, UaSenderInfoCallback(callback))

    /** The invitation campaign of this player. */
    fun uaUser(callback: (UaUser, Promotion.AppInvitationData?) -> Unit) =
        request(UaUserFactory(), null, UaUserCallback(callback))

    /** A promotion video closed before its end: by the button, or [type] "forced" with [errorMessage]. */
    fun videoClose(pid: Int, type: String, errorMessage: String, runtime: Int, callback: (VideoClose) -> Unit) =
        request(VideoCloseFactory(), JSONObject().put("pid", pid)
            .putCheck(HiveKeys.KEY_mq_type_video_close.value, type)
            .putCheck(HiveKeys.KEY_mq_message.value, errorMessage)
            .put(HiveKeys.KEY_mq_runtime.value, runtime), VideoCloseCallback(callback))

    /** A promotion video watched to its end. */
    fun videoEnd(pid: Int, callback: (VideoEnd) -> Unit) =
        request(VideoEndFactory(), JSONObject().put("pid", pid), VideoEndCallback(callback))

    /** One promotion page of an init reply. */
    class WebViewInfo(private val json: JSONObject) {
        val typeWebView: String = json.optString("type_webview")
        val contentKey: String = json.optString("content_key")
        val pid = json.optInt("pid")
        /** The offerwall's state: 1 enabled, 0 disabled. */
        val state = json.optInt("state")
        val appearance = json.optJSONObject("appearance")?.let { Appearance(it) }
        val badge = json.optJSONObject("badge")

        internal fun logData(): JSONObject = JSONObject().put("pid", pid)
            .put("bucket_number", json.optJSONObject("banner_detail")?.optInt("bucket_number") ?: 0)

        override fun toString() = json.toString()

        class Appearance(json: JSONObject) {
            /** classic, fullscreen or frame. */
            val type: String = json.optString("type")
        }
    }

    /** One menu of the news screen. */
    class Menu(json: JSONObject) {
        val id = json.optInt("id")
        val promotionType: String = json.optString("promotion_type")
        val bannerType: String = json.optString("banner_type")
        val contents = json.optJSONObject("contents")?.let { Contents(it) }

        override fun toString() = "Menu(id=$id, promotionType=$promotionType, bannerType=$bannerType)"

        class Contents(json: JSONObject) {
            /** native (the library shows banners) or web (a page). */
            val area: String = json.optString("area")
            val accept: String = json.optString("accept")
        }
    }
}

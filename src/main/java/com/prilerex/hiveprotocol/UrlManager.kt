package com.prilerex.hiveprotocol

import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.Logger
import java.net.URL
import org.json.JSONObject

/**
 * The address of every server call. Each URL is the platform server's address, which the setting
 * [SERVER_URL] gives (a system property), followed by the call's path. Without the setting the URLs have no host
 * and every call fails at once as an invalid URL.
 */
object UrlManager {

    const val SERVER_URL = "hive.server.url"

    private fun url(path: String) = "${(System.getProperty(SERVER_URL) ?: "").trimEnd('/')}/$path"

    /**
     * Keeps the mirror table of a provision reply: each key is a server's address (host:port), its value the
     * address of that server's mirror.
     */
    fun setMirrorUrl(mirror: JSONObject) {
        Configuration.mirrorUrl = mirror.toString()
    }

    /** [url] on its server's mirror, or null when the mirror table has none for it. */
    fun getMirrorUrl(url: String): String? = try {
        val address = URL(url).authority
        Configuration.mirrorUrl?.let { JSONObject(it).optString(address) }
            ?.takeIf { it.isNotBlank() }
            ?.let { url.replaceFirst(address, it) }
    } catch (e: Exception) {
        Logger.protocolLog("getMirrorUrl($url) : $e", Logger.LogType.Warning)
        null
    }

    object ActiveUser {
        fun getAgreement() = url("activeuser/agreement")
        fun getDownload() = url("activeuser/download")
        fun getGetAgreement() = url("activeuser/get_agreement")
        fun getGetConfig() = url("activeuser/get_config")
        val getNotice get() = url("activeuser/get_notice")
        val getWhiteListDomain get() = url("activeuser/get_whitelist_domain")
        val sessionLog get() = url("activeuser/session_log")
        val updateDid get() = url("activeuser/update_did")
        val referrer get() = url("activeuser/referrer")
    }

    object AdultConfirm {
        val adultCheck get() = url("adultconfirm/adult_check")
        val view get() = url("adultconfirm/view")
    }

    object Analytics {
        val analyticsLog get() = url("analytics/log")
    }

    object AuthCP {
        val authIdp get() = url("authcp/auth_idp")
    }

    object AuthV4 {
        val authIdpToken get() = url("authv4/auth_idp_token")
        val blacklist get() = url("authv4/blacklist")
        val connect get() = url("authv4/connect")
        val deviceAdd get() = url("authv4/device/add")
        val deviceDelete get() = url("authv4/device/delete")
        val deviceDeleteUser get() = url("authv4/device/delete_user")
        val deviceGet get() = url("authv4/device/get")
        val deviceGetSeq get() = url("authv4/device/get_seq")
        val deviceModify get() = url("authv4/device/modify")
        val deviceModifyUser get() = url("authv4/device/modify_user")
        val deviceSetUser get() = url("authv4/device/set_user")
        val disconnect get() = url("authv4/disconnect")
        val getPolicy get() = url("authv4/get_policy")
        val getToken get() = url("authv4/get_token")
        val isGamerId get() = url("authv4/is_gamer_id")
        val selectIdp get() = url("authv4/select_idp")
        val signIn get() = url("authv4/signin")
        val signInIdp get() = url("authv4/signin_idp")
        val signInPlayer get() = url("authv4/signin_player")
        val smsSend get() = url("authv4/sms/send")
        val smsVerify get() = url("authv4/sms/verify")
        val idp get() = url("authv4/idp")
        val getIdpUid get() = url("authv4/get_idp_uid")
        val viewIdp get() = url("authv4/view/idp")
        val viewSelectIdp get() = url("authv4/view/select_idp")
    }

    object CommunityWeb {
        val view get() = url("community/view")
    }

    object ProfileWeb {
        val view get() = url("profile/view")
    }

    object Terms {
        val deviceManagement get() = url("terms/device_management")
    }

    object WithHive {
        @get:JvmName("customerAskProp")
        val customerAsk get() = getCustomerAsk()

        fun getCustomerAsk() = url("withhive/customer_ask")
        val inquiry get() = url("withhive/inquiry")
        val myInquiry get() = url("withhive/my_inquiry")
        val chatbot get() = url("withhive/chatbot")
    }

    object IapV1 {
        val check get() = url("iapv1/check")
        val init get() = url("iapv1/init")
        val verify get() = url("iapv1/verify")
    }

    object IapV2 {
        val market get() = url("iapv2/market")
        val purchase get() = url("iapv2/purchase")
        val purchaseCheck get() = url("iapv2/purchase_check")
        val shop get() = url("iapv2/shop")
        val shopBadge get() = url("iapv2/shop_badge")
    }

    object IapV4 {
        val market get() = url("iapv4/market")
        val postPurchase get() = url("iapv4/post_purchase")
        val prePurchase get() = url("iapv4/pre_purchase")
        val product get() = url("iapv4/product")
        val purchase get() = url("iapv4/purchase")
        val refundInfo get() = url("iapv4/refund_info")
        val signature get() = url("iapv4/signature")
    }

    /** The Lebi wallet's server (its API and its charge page). */
    object Lebi {
        val itemList get() = url("lebi/item_list")
        val blacklist get() = url("lebi/blacklist")
        val purchase get() = url("lebi/purchase")
        val balance get() = url("lebi/balance")
        val charge get() = url("lebi/charge")
    }

    object Iapv4Verify {
        val verifyRepayment get() = url("iapv4verify/verify_repayment")
    }

    object LoginCenter {
        val getUid get() = url("logincenter/get_uid")
        val getVid get() = url("logincenter/get_vid")
        val guestLogin get() = url("logincenter/guest_login")
        val login get() = url("logincenter/login")
        val logout get() = url("logincenter/logout")
        val preLogin get() = url("logincenter/pre_login")
        val update get() = url("logincenter/update")
    }

    object Membership {
        val getSession get() = url("membership/get_session")
        val login get() = url("membership/login")
    }

    object Mercury {
        val badge get() = url("mercury/badge")
        val checkUid get() = url("mercury/check_uid")
        val init get() = url("mercury/init")
        val moreGames get() = url("mercury/moregames")
        val moreGamesLogging get() = url("mercury/moregames/logging")
        val review get() = url("mercury/review")
        val reviewLogging get() = url("mercury/review/logging")
        val videoClose get() = url("mercury/video/close")
        val videoEnd get() = url("mercury/video/end")
    }

    object Offerwall {
        val init get() = url("offerwall/init")
        val reward get() = url("offerwall/reward")
    }

    object ProfileApi {
        val getPlayer get() = url("profileapi/get_player")
        val profileGetUser get() = url("profileapi/get_user")
        val upload get() = url("profileapi/upload")
        val uploadFile get() = url("profileapi/upload_file")
    }

    object PromotionV2 {
        fun getBanner() = url("promotion/api/banner")
        fun getDirect() = url("promotion/news/direct")
        fun getInit() = url("promotion/api/init")
        fun getMoreGames() = url("promotion/api/moregames")
        fun getMoreGamesClick() = url("promotion/api/moregames/click")
        fun getNewsLogClickBanner() = url("promotion/news/log/click")
        fun getNewsLogOpenBanner() = url("promotion/news/log/open")
        fun getReview() = url("promotion/api/review")
        fun getReviewClick() = url("promotion/api/review/click")
        val cpi get() = url("promotion/api/cpi")
        val uaUser get() = url("promotion/ua/user")
        val uaSenderInfo get() = url("promotion/ua/sender_info")
        val videoEnd get() = url("promotion/video/end")
        val videoClose get() = url("promotion/video/close")
        val bannerList get() = url("promotion/api/banner/list")
        val navigation get() = url("promotion/api/dashboard/nav")
    }

    object Provision {
        fun getAddDownload() = url("provision/add_download")
        fun getAddSetInfo() = url("provision/add_set_info")
        fun getGetAgreement() = url("provision/get_agreement")
        fun getGetBlockedCountry() = url("provision/get_blocked_country")
        fun getGetInfo() = url("provision/get_info")
        fun getGetMaintenance() = url("provision/get_maintenance")
        val getWhitelistDomain get() = url("provision/get_whitelist_domain")
        val integration get() = url("provision/integration")
        val metadataInitInteraction get() = url("provision/metadata_init_interaction")
        val verifyRemoteLogging get() = url("provision/verify_remote_logging")
    }

    object PushV4 {
        val agreementInfo get() = url("pushv4/agreement_info")
        val opens get() = url("pushv4/opens")
        val senderId get() = url("pushv4/sender_id")
        val tokens get() = url("pushv4/tokens")
    }

    object SocialApi {
        val deviceRegistered get() = url("socialapi/device_registered")
        val deviceUsePGS get() = url("socialapi/device_use_pgs")
        val guestGenereate get() = url("socialapi/guest_generate")
        val guestKey get() = url("socialapi/guest_key")
        val guestLogin get() = url("socialapi/guest_login")
        val guestStatusSaveData get() = url("socialapi/guest_status_save_data")
        val socialConnect get() = url("socialapi/social_connect")
        val undefinedRequest get() = url("socialapi/")
        val userMe get() = url("socialapi/user_me")
        val userMeNotifications get() = url("socialapi/user_me_notifications")
        val userMeV2 get() = url("socialapi/user_me_v2")
        val userModify get() = url("socialapi/user_modify")
        val userV2 get() = url("socialapi/user_v2")
        val users get() = url("socialapi/users")
        val usersV2 get() = url("socialapi/users_v2")
        val wallWrite get() = url("socialapi/wall_write")
    }

    /** The social web pages (sign-in, inquiries, profiles) that SocialDialog shows. */
    object SocialWeb {
        fun page(page: String) = url("socialweb/$page")
    }

    object SocialFriendApi {
        val addressBookSync get() = url("socialfriendapi/address_book_sync")
        val addressBookSyncCount get() = url("socialfriendapi/address_book_sync_count")
        val friendsAll get() = url("socialfriendapi/friends_all")
        val friendsAllV2 get() = url("socialfriendapi/friends_all_v2")
        val friendsFacebookRequest get() = url("socialfriendapi/friends_facebook_request")
        val friendsInGame get() = url("socialfriendapi/friends_in_game")
        val friendsInGameV2 get() = url("socialfriendapi/friends_in_game_v2")
        val friendsInvite get() = url("socialfriendapi/friends_invite")
        val friendsOutGame get() = url("socialfriendapi/friends_out_game")
        val friendsOutGameV2 get() = url("socialfriendapi/friends_out_game_v2")
        val friendsReceiveList get() = url("socialfriendapi/friends_receive_list")
        val friendsRejectRequest get() = url("socialfriendapi/friends_reject_request")
        val friendsRequest get() = url("socialfriendapi/friends_request")
        val messageNotiCount get() = url("socialfriendapi/message_noti_count")
        val messageWrite get() = url("socialfriendapi/message_write")
    }

    object SocialOtherApi {
        val saveDataDelete get() = url("socialotherapi/save_data_delete")
        val saveDataDownload get() = url("socialotherapi/save_data_download")
        val saveDataUpload get() = url("socialotherapi/save_data_upload")
        val uploadImage get() = url("socialotherapi/upload_image")
    }

    object TimeZone {
        val getCountryCodeByIp get() = url("timezone/country_code_by_ip")
    }

    object UserEngagement {
        val consumeCoupon get() = url("userengagement/consume_coupon")
    }
}

/*
 * Runs the promotion feature as one singleton, covering promotion, news, offerwall, review, exit
 * and custom views plus the user-engagement event queue. The show methods check that Auth or
 * AuthV4 is set up, call PromotionNetwork, reject a second opening through a per-UI showing flag,
 * and then launch HiveUiActivity or NewsV2Activity. processURI parses a URI into a
 * UserEngagementEvent and queues it. handleEvents takes one queued event at a time and routes it
 * through InterworkApi to a handler, which calls handleEvents again when it finishes. The queue
 * drains only while both setLoggedIn(true) and setEngagementReady(true) are in effect.
 */
package com.galvivo.promotion

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.put
import com.prilerex.hivecore.putCheck
import com.prilerex.hivecore.startActivityCatching
import com.prilerex.hivecore.startActivityForResultCatching
import com.prilerex.hiveprotocol.UrlManager
import com.prilerex.hiveprotocol.promotionv2.Review
import com.google.android.play.core.review.ReviewInfo
import com.galvivo.Auth
import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.IAPV4
import com.galvivo.Promotion
import com.galvivo.Promotion.EngagementEventState
import com.galvivo.Promotion.EngagementEventType
import com.galvivo.Promotion.EngagementListener
import com.galvivo.Promotion.PromotionCustomType
import com.galvivo.Promotion.PromotionViewListener
import com.galvivo.Promotion.PromotionViewResultType
import com.galvivo.Promotion.PromotionViewType
import com.galvivo.Promotion.PromotionWebviewType
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.auth.AuthImpl
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.promotion.PromotionNetwork.putPromotionBasePostData
import com.galvivo.social.SocialHiveImpl
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.Resource
import com.galvivo.ui.Scheme
import com.galvivo.ui.Util
import com.galvivo.ui.promotion.PromotionView
import com.galvivo.ui.promotion.news.BannerList
import com.galvivo.ui.promotion.news.Navigation
import com.galvivo.ui.promotion.news.NewsV2Activity
import com.galvivo.userengagement.UserEngagementCoupon
import com.galvivo.userengagement.UserEngagementEvent
import java.net.URLDecoder
import java.util.Calendar
import org.json.JSONException
import org.json.JSONObject
import t.g.b.e.a.e.a
import t.g.b.e.a.e.b
import com.nostra13.universalimageloader.core.DisplayImageOptions as c
import com.nostra13.universalimageloader.core.ImageLoader as d

/**
 * All state here is shared process-wide as plain vars with no synchronization. processURI posts
 * handleEvents to the main thread. The show methods change their flags inside whichever callback
 * PromotionNetwork invokes.
 */
internal  object PromotionImpl {

    /**
     * Set by setEngagementReady(true), and cleared by setEngagementReady(false) or after an
     * IAPPURCHASE interwork ends. While it is false, handleEvents leaves queued events in place
     * and processInterworkScheme drops incoming schemes after validating them.
     */
    @JvmField
    var isReadyToProcess = false
    /**
     * Written only by setLoggedIn. handleEvents, setEngagementReady(true), setAcquisitionAchieved
     * and the auth and social handlers read it to decide whether a user is present.
     */
    private var isLoggedIn = false
    /**
     * Target of every BEGIN/START/END/FINISH engagement callback; all calls go through a safe
     * call, so a null listener silently drops them. setEngagementReady(true) refuses to enable
     * while it is null, and setLoggedIn installs a listener that only logs in standalone mode.
     */
    var engagementListener: EngagementListener? = null
    /**
     * Request code used when a videoplay scheme launches a video activity, and matched again in
     * onActivityResult to recognise the playback result.
     */
    val YOUTUBE_VIDEO_PLAY_REQUEST = 41116
    /**
     * True from the BEGIN callback fired when handleEvents first takes an event until FINISH is
     * fired. FINISH comes when the queue is empty or readiness was lost, so a run of several
     * events reports a single BEGIN/FINISH pair.
     */
    private var isRuningHandleEvent = false
    /**
     * Pending engagement events, consumed from index 0. processURI inserts interwork, httpsrwork
     * and intent schemes at the front so they run before the others.
     */
    private val userEngagementEvents = ArrayList<UserEngagementEvent>()

    /**
     * Duplicate guard shared by showPromotion's web-view path and showCustomContents, set to true
     * just before the dialog is launched. Offerwall, review and exit have their own flags, so one
     * of those can open while this one is set.
     */
    @JvmField
    var mShowing: Boolean = false
    @JvmField
    var mShowingOfferwall: Boolean = false
    @JvmField
    var mShowingReview: Boolean = false
    @JvmField
    var mShowingExit: Boolean = false
    /**
     * Dialog built by the offerwall lifecycle in showOfferwall. The native scheme handlers close
     * or extend its views, and onActivityResult reports playback results to it.
     */
    @JvmField
    var mPromotionDialog: PromotionDialog? = null
    /**
     * handlePromotion's PROMOTIONSHOW calls needDialogClosed on it before opening a custom view.
     */
    var mPromotionDialogListener: PromotionDialog.Listener? = null
    /**
     * Assigned in the offerwall activity's onCreate and told needDialogClosed from that activity's
     * onDestroy.
     */
    var mPromotionDialogOfferwallListener: PromotionDialog.Listener? = null

    /**
     * Read-through to PromotionNetwork.additionalInfo, which setAdditionalInfo writes.
     * showPromotion parses it as JSON for gift pids, and IAPPURCHASE passes it to IAPV4.purchase.
     */
    @JvmStatic
    val additionalInfo: String get() = PromotionNetwork.additionalInfo

    /**
     * Top-level path groups; handleInterwork switches on the target of the resolved API. GAME has
     * no InterworkApi constant, so no event is routed to it.
     */
    enum class InterworkTarget(val value: String) {
        AUTH("/auth"),
        SOCIAL("/social"),
        PROMOTION("/promotion"),
        USERENGAGEMENT("/userengagement"),
        GAME("/game"),
        IAP("/iap")
    }

    /**
     * value is the path string matched against an event path. SOCIALINQUIRY and SOCIALINQUERY are
     * two accepted spellings that handleSocial treats the same. PROMOTIONCOMPANION is the only
     * value with an inner slash.
     */
    enum class InterworkApi(val value: String, val interworkTarget: InterworkTarget) {
        AUTHLOGIN("/authlogin", InterworkTarget.AUTH),
        SOCIALINQUIRY("/socialinquiry", InterworkTarget.SOCIAL),
        SOCIALINQUERY("/socialinquery", InterworkTarget.SOCIAL),
        SOCIALMYINQUIRY("/socialmyinquiry", InterworkTarget.SOCIAL),
        SOCIALPROFILE("/socialprofile", InterworkTarget.SOCIAL),
        PROMOTIONSHOW("/promotionshow", InterworkTarget.PROMOTION),
        OFFERWALLSHOW("/offerwallshow", InterworkTarget.PROMOTION),
        PROMOTIONOFFERWALL("/promotionofferwall", InterworkTarget.PROMOTION),
        PROMOTIONCOUPON("/promotioncoupon", InterworkTarget.USERENGAGEMENT),
        IAPUPDATED("/iapupdated", InterworkTarget.IAP),
        IAPPURCHASE("/iappurchase", InterworkTarget.IAP),
        IAPPROMOTE("/iappromote", InterworkTarget.IAP),
        PROMOTIONCOMPANION("/promotion/companion", InterworkTarget.PROMOTION);

        companion object {

            /**
             * One map holds two kinds of key: each path string and each InterworkTarget. Several
             * APIs share a target, so a target key ends up on the last declared constant for it:
             * PROMOTION maps to PROMOTIONCOMPANION, SOCIAL to SOCIALPROFILE and IAP to IAPPROMOTE.
             */
            private val map = HashMap<Any, InterworkApi>()

            init {
                values().forEach {
                    map[it.value] = it
                    map[it.interworkTarget] = it
                }
            }

            /**
             * Example: "/iap/purchase" becomes "/iappurchase" and resolves to IAPPURCHASE.
             * "/promotion/companion" becomes "/promotioncompanion", misses, and falls back to the
             * exact key, giving PROMOTIONCOMPANION. A key without a leading slash, such as
             * "iappurchase", only matches exactly and so returns null.
             */
            fun getInterworkApi(key: String): InterworkApi? {
                // Keys starting with "/" are looked up with all inner slashes removed first
                if (key.startsWith("/")) {
                    // The regex removes every slash including the leading one, and a single
                    // leading slash is then put back.
                    map["/" + key.replace(Regex("/"), "")]?.let { return it }
                }
                return map[key]
            }

            /**
             * Returns the last declared API of the target (see map), or null for GAME.
             */
            fun getInterworkApi(target: InterworkTarget): InterworkApi? = map[target]

        }
    }

    /**
     * Sends the exit-screen choice as a click log. The outcome goes to LogExitCallback; nothing is
     * returned to the caller.
     */
    fun logExit(userSelected: String) {
        PromotionNetwork.moreGamesClick(userSelected, LogExitCallback)
    }

    /**
     * Sends the review-popup choice as a click log, with the outcome handled by LogReviewCallback.
     */
    fun logReview(userSelected: String) {
        PromotionNetwork.reviewClick(userSelected, LogReviewCallback)
    }

    /**
     * type is "button" when the user cancelled playback and "forced" when playback ended in an
     * error or an unknown result, as chosen in onActivityResult. runtime is whole seconds since
     * the start time stored by the videoplay scheme.
     */
    private fun logVideoClose(
        pid: Int,
        type: String,
        errorMessage: String,
        runtime: Int
    ) {
        PromotionNetwork.videoClose(pid, type, errorMessage, runtime, LogVideoCloseCallback)
    }

    /**
     * Logs a video that played to the end. onActivityResult calls it only for VIDEO_PLAY_FINISHED.
     */
    private fun logVideoEnd(pid: Int) {
        PromotionNetwork.videoEnd(pid, LogVideoEndCallback)
    }

    /**
     * Closes an engagement opened by onEngagementStart, carrying the handler's own result and
     * payload. It does nothing when no listener is registered.
     */
    fun onEngagementEnd(
        result: ResultAPI,
        engagementEventType: EngagementEventType,
        resultJsonObject: JSONObject?
    ) {
        engagementListener?.onEngagement(
            result,
            engagementEventType,
            EngagementEventState.END,
            resultJsonObject
        )
    }

    /**
     * Opens an engagement with an empty success result and no payload. IAPUPDATED uses this form.
     */
    private fun onEngagementStart(
        engagementEventType: EngagementEventType
    ) {
        engagementListener?.onEngagement(
            ResultAPI(),
            engagementEventType,
            EngagementEventState.START,
            null
        )
    }

    /**
     * Opens an engagement with the handler's parameter JSON, usually the query values plus the
     * originating scheme.
     */
    private fun onEngagementStart(
        engagementEventType: EngagementEventType,
        param: JSONObject
    ) {
        engagementListener?.onEngagement(
            ResultAPI(),
            engagementEventType,
            EngagementEventState.START,
            param
        )
    }

    fun onResume(activity: Activity) {

    }

    /**
     * Null or empty URLs are skipped. Otherwise the image is fetched with the caller's options,
     * and completion goes to a new PreDownloadBannerImageListener.
     */
    fun preDownloadBannerImage(
        url: String?, imageOption: c
    ) {
        if(!TextUtils.isEmpty(url)) {
            d.getInstance().loadImage(url, imageOption, PreDownloadBannerImageListener())
        }
    }

    /**
     * Uses disk-only caching, so the images persist without taking memory.
     * NewsV2Activity.downloadBannerList is emptied before each reload, and every banner's load
     * reports to its own PreLoadBannerListener.
     */
    fun preLoadImageBannerList(bannerList: BannerList) {
        val options = c.Builder().apply {
            cacheInMemory(false)
            cacheOnDisk(true)
        }.build()

        NewsV2Activity.downloadBannerList.clear()

        bannerList.bannerList.forEach {
            d.getInstance().loadImage(it.image, options, PreLoadBannerListener(it))
        }
    }

    /**
     * Warms the disk cache with the gift box icon and the offDark, offLight and onLightDark icon
     * of each menu. Menus without an icon are skipped.
     */
    fun preLoadImageNavigation(navigation: Navigation) {

        val options = c.Builder().apply {
            cacheInMemory(false)
            cacheOnDisk(true)
        }.build()

        Resource.loadImage(navigation.giftBoxIconUrl, options)

        navigation.menuList.forEach { menu ->
            menu.icon?.let { icon ->
                Resource.loadImage(icon.offDark, options)
                Resource.loadImage(icon.offLight, options)
                Resource.loadImage(icon.onLightDark, options)
            }
        }
    }

    /**
     * Validates the scheme URL as a UserEngagementEvent, requires engagement readiness, closes the
     * current promotion UI, and then queues the URL through processURI after a short delay.
     */
    private fun processInterworkScheme(scheme: Scheme) {
        LoggerImpl.i(Promotion.TAG, "Call processInterworkScheme()")

        // 1. validation
        try {
            val event = UserEngagementEvent(scheme.url)
            LoggerImpl.d(Promotion.TAG, "UserEngagementEvent \n ${event.toJson()}")
            // An event that parses but fails validation shows the "Invalid Scheme" dialog to the
            // user, while one whose parsing throws is only logged.
            if (event.validationResult !== UserEngagementEvent.ValidationResult.OK) {
                LoggerImpl.d(Promotion.TAG, "UserEngagementEvent is not valid")
                showEngagementErrorDialog()
                return
            }
        } catch (e: Exception) {
            LoggerImpl.d(Promotion.TAG, "UserEngagementEvent is not valid \n error: ${e.message}")
            return
        }

        // 2. setEngagementReady
        if (!isReadyToProcess) {
            // Not ready means the scheme is dropped, not queued; it will not run when readiness is
            // later enabled.
            LoggerImpl.d(Promotion.TAG, "UserEngagement is not ready")
            return
        }
        // All promotion dialog views are closed first. News is also finished unless the target is
        // an offerwall, which handlePromotion may show inside News itself.
        mPromotionDialog?.closeAllViews()
        // A null path becomes "", which matches no API, so News is finished in that case.
        val api = InterworkApi.getInterworkApi(scheme.path?:"")
        if (api === InterworkApi.OFFERWALLSHOW || api === InterworkApi.PROMOTIONOFFERWALL) {
            // Offerwall은 News를 닫지 않는다.
        } else {
            NewsV2Activity.getInstance()?.finish()
        }
        // processURI runs 500 ms later on the main looper, after the close and finish calls above
        // have been issued.
        val mainHandlerForDelay = Handler(Looper.getMainLooper())
        mainHandlerForDelay.postDelayed({
            processURI(scheme.url)
        }, 500)
    }

    fun removeDeferredDeeplinkInfo() {
        Log.d("dev_user", "removeDeferredDeeplinkInfo")
        ConfigurationImpl.removeDeferredDeeplinkInfo()
    }

    /**
     * Only menus whose contents are area "native" and accept "banner" trigger a request. Each
     * qualifying menu gets its own bannerList call with its own promotionType and bannerType.
     */
    fun requestBannerList(menuList: ArrayList<PromotionNetwork.Menu>) {

        if (menuList.isEmpty()) {
            LoggerImpl.d(Promotion.TAG, "[requestBannerList] menuList is empty")
            return
        }


        for (menu: PromotionNetwork.Menu in menuList) {


            menu.contents?.let {
                if (it.area == "native" && it.accept == "banner") {

                    LoggerImpl.d(Promotion.TAG, "[requestBannerList] Request bannerList menu data: $menu")

                    // Two failure levels are checked: result.isFailure is a transport failure and
                    // response.isFailure is a failure reported by the server.
                    // BannerListResponseHandler runs for this menu only when both pass; otherwise
                    // the failure is only logged.
                    PromotionNetwork.bannerList(
                        menu.promotionType,
                        menu.bannerType
                    ) { bannerList ->

                        if (!bannerList.response.result.isFailure) {
                            if (bannerList.response.isFailure) {
                                LoggerImpl.w(
                                    Promotion.TAG,
                                    "[requestBannerList] Response failed"
                                )
                            } else {
                                LoggerImpl.w(
                                    Promotion.TAG,
                                    "[requestBannerList] Success"
                                )
                                BannerListResponseHandler(menu)(bannerList)
                            }

                        } else {
                            LoggerImpl.w(
                                Promotion.TAG,
                                "[requestBannerList] Network failed"
                            )
                        }
                    }

                }
            }

        }

    }

    /**
     * Stores the current app version code so that isUpdatedDownloadInfo returns false until the
     * version changes. writeProperties still runs if reading the version code threw.
     */
    fun saveDownloadInfoVersion() {
        try {
            Property.INSTANCE
                .setValue(PromotionKeys.DOWNLOAD_INFO_VERSION, Android.getAppVersionCode().toString())
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        Property.INSTANCE.writeProperties()

    }

    /**
     * Opens a custom web view for content_key. DIRECT builds its single page locally from
     * UrlManager's direct URL with no network call. VIEW, BOARD and SPOT fetch page info through
     * PromotionNetwork.init first. Every failure reaches the listener as CLOSED, except a blank
     * content_key, which only logs.
     */
    @JvmStatic
    fun showCustomContents(
        promotionCustomType: PromotionCustomType, content_key: String?,
        viewListener: PromotionViewListener?
    ) {
        // Name used in the callback logs and in the "API Call Duplicated" message.
        val fApiName: String = LoggerImpl.getCallMethodName(2)

        // Proceeds if either v1 Auth is initialized or AuthV4 is set up. Only when neither is
        // ready does the listener get NEED_INITIALIZE.
        if (!AuthImpl.isInitialize() && !AuthV4Impl.isSetup()) {
            viewListener?.onPromotionView(
                ResultAPI(
                    ResultAPI.NEED_INITIALIZE,
                    ResultAPI.Code.PromotionNotInitialized,
                    ""
                ),
                PromotionViewResultType.CLOSED
            )
            return
        }

        // A blank or null key returns with a warning only; the listener is never called in that
        // case.
        if (content_key.isNullOrBlank()) {
            LoggerImpl.w(Promotion.TAG, "[Promotion::showCustomContents] request failed : content_key is empty")
            return
        }

        // VIEW and BOARD also record the request with PromotionBadgeManager for badge tracking,
        // while SPOT and DIRECT do not. The mapped type is used only by the network path.
        val type = when (promotionCustomType) {
            PromotionCustomType.VIEW -> {
                PromotionBadgeManager.memorizeContentsRequest(
                    Promotion.PromotionBadgeTarget.CUSTOMVIEW,
                    content_key
                )
                PromotionWebviewType.CUSTOM_VIEW
            }
            PromotionCustomType.BOARD -> {
                PromotionBadgeManager.memorizeContentsRequest(
                    Promotion.PromotionBadgeTarget.CUSTOMBOARD,
                    content_key
                )
                PromotionWebviewType.CUSTOM_BOARD
            }
            PromotionCustomType.SPOT -> PromotionWebviewType.SPOT
            PromotionCustomType.DIRECT -> PromotionWebviewType.DIRECT
        }

        // Shared launcher for both paths. The lifecycle object receives the page list, the API
        // name and the caller's listener.
        fun startDialog(
            intent: Intent,
            webViewInfoList: ArrayList<PromotionNetwork.WebViewInfo>
        ) {
            HiveUiActivity.launch(
                HiveActivity.getRecentActivity(), intent,
                CustomContentsLifecycle(webViewInfoList, fApiName, viewListener)
            )
        }

        // On the DIRECT path the showing flag is checked before anything else, and the background
        // is always cleared.
        if (promotionCustomType == PromotionCustomType.DIRECT) {
            if (mShowing) {
                val errorMessage = "API Call Duplicated : $fApiName"
                val result = ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.PromotionAlreadyShowing, errorMessage)
                viewListener?.onPromotionView(
                    result,
                    PromotionViewResultType.CLOSED
                )
                return
            }

            val url = UrlManager.PromotionV2.getDirect()
            // The page is described by hand with the same keys a server response would carry, so
            // PromotionNetwork.WebViewInfo can parse it.
            val jsonObject = JSONObject().apply {
                put("url", url)
                put("type_webview", "direct")
                put("content_key", content_key)
                put("style", "fullscreen")
            }
            val webViewInfoList: ArrayList<PromotionNetwork.WebViewInfo> = arrayListOf(PromotionNetwork.WebViewInfo(jsonObject))
            // The flag is set before launching, so a second call arriving while the activity
            // starts is rejected.
            mShowing = true

            val intent: Intent = Intent().apply {
                putExtra("hive_ui_clear_background", true)
                putExtra(
                    "hive_ui_activity_orientation",
                    if (Util.isPortrait(HiveActivity.getRecentActivity())) {
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                    } else {
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    }
                )
            }
            startDialog(intent, webViewInfoList)
        } else {
            // The third argument is passed as true for custom contents, regardless of any force
            // setting.
            PromotionNetwork.init(content_key, type, true, callback = { init, _, webViewInfoList ->

                if (init.response.result.isFailure) {
                    LoggerImpl.w(Promotion.TAG, "[Promotion::showCustomContents] request failed")
                    LoggerImpl.apiCallbackLog(
                        Promotion.TAG,
                        fApiName,
                        init.response.result.toString()
                    )
                    viewListener?.onPromotionView(
                        ResultAPI(
                            ResultAPI.NETWORK,
                            ResultAPI.Code.PromotionNetworkError
                        ),
                        PromotionViewResultType.CLOSED
                    )
                    return@init
                }
                if (init.response.isFailure || webViewInfoList.isEmpty()) {
                    // An empty page list is treated as a server failure, because the launch below
                    // reads webViewInfoList[0].
                    LoggerImpl.w(Promotion.TAG, "[Promotion::showCustomContents] response failed")
                    val result = ResultAPI(
                        ResultAPI.RESPONSE_FAIL,
                        ResultAPI.Code.PromotionServerResponseError,
                        init.response.resultMessage
                    )
                    LoggerImpl.apiCallbackLog(
                        Promotion.TAG,
                        fApiName,
                        result.toString()
                    )
                    viewListener?.onPromotionView(
                        result,
                        PromotionViewResultType.CLOSED
                    )
                    return@init
                }

                LoggerImpl.i(Promotion.TAG, "[Promotion::showCustomContents] success")

                if (mShowing) {
                    // On this path the showing flag is checked only after the response arrives, so
                    // two overlapping calls both reach the server and the later one is rejected
                    // here.
                    val errorMessage = "API Call Duplicated : $fApiName"
                    val result = ResultAPI(
                        ResultAPI.IN_PROGRESS,
                        ResultAPI.Code.PromotionAlreadyShowing,
                        errorMessage
                    )
                    viewListener?.onPromotionView(
                        result,
                        PromotionViewResultType.CLOSED
                    )
                    return@init
                }

                mShowing = true

                val intent: Intent = Intent().apply {
                    putExtra(
                        "hive_ui_activity_orientation",
                        if (Util.isPortrait(HiveActivity.getRecentActivity())) {
                            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                        } else {
                            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                        }
                    )
                    // Both the "fullscreen" and "classic" appearance of the first page request a
                    // clear background. Any other or missing type keeps the default background.
                    if (TextUtils.equals("fullscreen", webViewInfoList[0]?.appearance?.type)) {
                        putExtra("hive_ui_clear_background", true)
                    } else if (TextUtils.equals("classic", webViewInfoList[0]?.appearance?.type)) {
                        putExtra("hive_ui_clear_background", true)
                    }
                }
                startDialog(intent, webViewInfoList)

            })
        }

    }

    /**
     * Hosts a non-cancelable AlertDialog in a fresh HiveUiActivity whose orientation follows the
     * recent activity. The CLOSE button finishes that host activity.
     */
    private fun showEngagementErrorDialog() {
        val intent: Intent = Intent().apply {
            putExtra(
                "hive_ui_activity_orientation",
                if (Util.isPortrait(HiveActivity.getRecentActivity())) {
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                } else {
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                }
            )
        }

        HiveUiActivity.launch(
            HiveActivity.getRecentActivity(), intent,
            object : OnActivityLifecycle() {

                override fun onCreate(hiveUiActivity: Activity, savedInstanceState: Bundle?) {
                    val dialog =
                        AlertDialog.Builder(hiveUiActivity, AlertDialog.THEME_HOLO_LIGHT)
                            .setTitle("Invalid Scheme")
                            .setMessage("The scheme is not recognized by the Hive SDK. Please check if you are calling the API correctly.")
                            .setCancelable(false)
                            .setPositiveButton("CLOSE") { _, _ ->
                                hiveUiActivity.finish()
                            }
                            .create()

                    dialog.show()
                }

            }

        )
    }

    /**
     * Fetches more-games data and shows the exit screen through ExitLifecycle. There is no
     * initialization check, and the mShowingExit duplicate check runs only after a successful
     * request.
     */
    @JvmStatic
    fun showExit(listener: PromotionViewListener?) {
        val fApiName: String = LoggerImpl.getCallMethodName(2)

        PromotionNetwork.moreGames { moreGames ->

            if (moreGames.response.result.isFailure) {
                // Only a transport failure is rejected here. A response the server marks as failed
                // still opens the exit screen with that data.
                LoggerImpl.w(Promotion.TAG, "[Promotion::showExit] request failed")
                val result = ResultAPI(
                    ResultAPI.NETWORK,
                    ResultAPI.Code.PromotionNetworkError,
                    moreGames.toString()
                )
                LoggerImpl.apiCallbackLog(
                    Promotion.TAG,
                    fApiName,
                    result.toString()
                )
                listener?.onPromotionView(result, PromotionViewResultType.CLOSED)
                return@moreGames
            }

            LoggerImpl.i(Promotion.TAG, "[Promotion::showExit] success")

            if (mShowingExit) {
                val errorMessage = "Duplicated Call of : $fApiName"
                val result = ResultAPI(
                    ResultAPI.IN_PROGRESS,
                    ResultAPI.Code.PromotionAlreadyShowing,
                    errorMessage
                )
                listener?.onPromotionView(result, PromotionViewResultType.CLOSED)
                return@moreGames
            }

            mShowingExit = true

            val intent: Intent = Intent().apply {
                putExtra(
                    "hive_ui_activity_orientation",
                    if (Util.isPortrait(HiveActivity.getRecentActivity())) {
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                    } else {
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    }
                )
            }

            HiveUiActivity.launch(HiveActivity.getRecentActivity(), intent, ExitLifecycle(moreGames, fApiName, listener))
        }
    }

    /**
     * Requests review info and launches the in-app review flow against the most recent activity.
     * Failures are only logged; no listener is told about them.
     */
    fun showGooglePlayInAppReview() {
        LoggerImpl.i(Promotion.TAG, "Call showGooglePlayInAppReview")
        val isGMSAvailable: Boolean = Android.isGooglePlayServicesAvailable(
            HiveActivity.getRecentActivity()
            , false
        )

        // Returns silently below Android 5.0 (Lollipop) or when Google Play services are
        // unavailable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || !isGMSAvailable) {
            return
        }
        try {
            val manager: a = b.a(HiveActivity.getRecentActivity())
            val request = manager.a()
            request.a { task ->
                if (task.g()) {
                    // We can get the ReviewInfo object
                    val reviewInfo = task.e() as ReviewInfo
                    manager.b(HiveActivity.getRecentActivity(), reviewInfo)
                } else {
                    LoggerImpl.i(
                        (("[showNativeReview] reviewInfo failed : ") + task)
                    )
                }
            }

        } catch (ex: Exception) {
            LoggerImpl.w(("[showNativeReview] exception: " + ex))
        }
    }

    /**
     * Fetches review data and hands it to NativeReviewCallback. Without Auth or AuthV4 setup it
     * only logs, since there is no listener to notify.
     */
    @JvmStatic
    fun showNativeReview() {
        LoggerImpl.i(Promotion.TAG, "Call showNativeReview")

        if (!AuthImpl.isInitialize() && !AuthV4Impl.isSetup()) {
            LoggerImpl.d(Promotion.TAG, ("[showNativeReview] is not initialize"))
            return
        }

        PromotionNetwork.review(NativeReviewCallback)

    }

    /**
     * Fetches offerwall pages, rejects a second opening through mShowingOfferwall, saves the first
     * page's state for getOfferwallState, and hosts a PromotionDialog inside a HiveUiActivity. The
     * dialog's scheme handling and post data come from OfferwallSchemeHandler and
     * OfferwallPostDataBuilder.
     */
    @JvmStatic
    fun showOfferwall(listener: PromotionViewListener?) {
        val fApiName: String = LoggerImpl.getCallMethodName(2)

        if (!AuthImpl.isInitialize() && !AuthV4Impl.isSetup()) {
            listener?.onPromotionView(
                ResultAPI(
                    ResultAPI.NEED_INITIALIZE,
                    ResultAPI.Code.PromotionNotInitialized,
                    ""
                ),
                PromotionViewResultType.CLOSED
            )
            return
        }

        PromotionNetwork.init(
            null,
            PromotionWebviewType.OFFERWALL,
            true,
            callback = { init, _, webViewInfoList ->

                if (init.response.result.isFailure) {
                    LoggerImpl.w(Promotion.TAG, "[Promotion::showOfferwall] request failed")
                    LoggerImpl.apiCallbackLog(
                        Promotion.TAG,
                        fApiName,
                        init.response.result.toString()
                    )
                    listener?.onPromotionView(
                        ResultAPI(
                            ResultAPI.NETWORK,
                            ResultAPI.Code.PromotionNetworkError
                        ),
                        PromotionViewResultType.CLOSED
                    )
                    return@init
                }

                if (init.response.isFailure || webViewInfoList.isEmpty()) {
                    // An empty page list is treated as a response failure, since the state below
                    // is read from webViewInfoList[0].
                    LoggerImpl.w(Promotion.TAG, "[Promotion::showOfferwall] response failed")
                    val result = ResultAPI(
                        ResultAPI.RESPONSE_FAIL,
                        ResultAPI.Code.PromotionServerResponseError,
                        init.response.resultMessage
                    )
                    LoggerImpl.apiCallbackLog(
                        Promotion.TAG,
                        fApiName,
                        result.toString()
                    )
                    listener?.onPromotionView(result, PromotionViewResultType.CLOSED)
                    return@init
                }

                LoggerImpl.i(Promotion.TAG, "[Promotion::showOfferwall] success")

                if (mShowingOfferwall) {
                    val errorMessage = "Duplicated Call of : $fApiName"
                    val result = ResultAPI(
                        ResultAPI.IN_PROGRESS,
                        ResultAPI.Code.PromotionAlreadyShowing,
                        errorMessage
                    )
                    listener?.onPromotionView(result, PromotionViewResultType.CLOSED)
                    return@init
                }

                mShowingOfferwall = true

                Property.INSTANCE
                    .setValue(PromotionKeys.OFFERWALL_STATE, webViewInfoList[0].state.toString())
                Property.INSTANCE.writeProperties()

                val intent: Intent = Intent().apply {
                    // The offerwall always clears the background and uses free SENSOR orientation.
                    // The other dialogs here lock to whichever side, portrait or landscape, the
                    // recent activity is on.
                    putExtra("hive_ui_clear_background", true)
                    putExtra(
                        "hive_ui_activity_orientation",
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR
                    )
                }

                HiveUiActivity.launch(
                    HiveActivity.getRecentActivity(), intent,
                    object : OnActivityLifecycle() {

                        // Assigned in onCreate and dismissed in onDestroy.
                        lateinit var dialog: PromotionDialog

                        override fun onActivityResult(
                            activity: Activity,
                            requestCode: Int,
                            resultCode: Int,
                            data: Intent?
                        ) {
                            // Forwards results so video playback started from offerwall pages is
                            // reported through onActivityResult.
                            PromotionImpl.onActivityResult(
                                activity,
                                requestCode, resultCode, data
                            )
                        }

                        override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                            super.onCreate(activity, savedInstanceState)

                            val offerwallDialogListener = OfferwallDialogListener(activity, fApiName, listener)
                            mPromotionDialogOfferwallListener = offerwallDialogListener

                            val builder = PromotionDialog.Builder(
                                activity,
                                convertWebViewInfoList(webViewInfoList),
                                offerwallDialogListener
                            )
                            // mShowingOfferwall was set to true just before launch, so
                            // setShowAlways receives true here.
                            builder.setShowAlways(mShowingOfferwall)
                            builder.setSchemeHandler(OfferwallSchemeHandler)
                            builder.setPostDataGenerator(OfferwallPostDataBuilder)
                            val promotionDialog = builder.build()
                            mPromotionDialog = promotionDialog
                            dialog = promotionDialog

                            dialog.show()
                        }

                        override fun onDestroy(activity: Activity) {
                            // The offerwall listener is told to close before the dialog is
                            // dismissed. The dismissal is skipped when isCalledFinish() reports
                            // true.
                            mPromotionDialogOfferwallListener?.needDialogClosed(ResultAPI())

                            if (!isCalledFinish()) {
                                dialog.dismiss()
                            }

                            super.onDestroy(activity)
                        }

                    }

                )
            })
    }

    /**
     * NEWS and NOTICE open the native NewsV2Activity, which is configured here through static
     * setters. BANNER and BANNERLEGACY fetch web-view pages and open them through
     * PromotionLifecycle. The entry funnel log is sent once either branch has started its work.
     */
    @JvmStatic
    fun showPromotion(
        promotionViewType: PromotionViewType,
        isForced: Boolean,
        menu: String?,
        listener: PromotionViewListener?
    ) {

        val fApiName: String = LoggerImpl.getCallMethodName(2)

        if (!AuthImpl.isInitialize() && !AuthV4Impl.isSetup()) {
            listener?.onPromotionView(
                ResultAPI(
                    ResultAPI.NEED_INITIALIZE,
                    ResultAPI.Code.PromotionNotInitialized,
                    ""
                ),
                PromotionViewResultType.CLOSED
            )
            return
        }

        // BANNER and BANNERLEGACY always use false for the force flag whatever isForced is; NEWS
        // and NOTICE keep the caller's value and record a badge request.
        val isForcedWebType = when (promotionViewType) {
            PromotionViewType.BANNER -> {
                PromotionWebviewType.BANNER_DETAIL to false
            }
            PromotionViewType.NEWS -> {
                PromotionBadgeManager.memorizeContentsRequest(Promotion.PromotionBadgeTarget.NEWS, null)
                PromotionWebviewType.NEWS to isForced
            }
            PromotionViewType.NOTICE -> {
                PromotionBadgeManager.memorizeContentsRequest(Promotion.PromotionBadgeTarget.NOTICE, null)
                PromotionWebviewType.NOTICE to isForced
            }
            PromotionViewType.BANNERLEGACY -> {
                PromotionWebviewType.BANNER to false
            }
        }
        val type = isForcedWebType.first
        val isForce = isForcedWebType.second

        when (promotionViewType) {
            PromotionViewType.NEWS, PromotionViewType.NOTICE -> {
                // News and Notice need navigation data already stored in NewsV2Activity. Missing
                // data is reported as PromotionInvalidResponseData, and an empty menu list as
                // PromotionShowDialogFail.
                if (NewsV2Activity.getNavigation() == null) {
                    LoggerImpl.i(Promotion.TAG, "Navigation data is not set")
                    listener?.onPromotionView(
                        ResultAPI(
                            ResultAPI.NETWORK,
                            ResultAPI.Code.PromotionInvalidResponseData
                        ),
                        PromotionViewResultType.CLOSED
                    )
                    return
                }

                val navigation: Navigation? = NewsV2Activity.getNavigation()
                if (navigation?.menuList?.size == 0) {
                    LoggerImpl.i(Promotion.TAG, "Navigation's menu list is empty")
                    listener?.onPromotionView(
                        ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.PromotionShowDialogFail),
                        PromotionViewResultType.CLOSED
                    )
                    return
                }

                // The day stamp joins year, Calendar month (which starts at 0) and day of month
                // without padding. This is the same format saveForceTime writes, so equal strings
                // mean the same calendar day.
                val currentTime = "${Calendar.getInstance()[Calendar.YEAR]}${Calendar.getInstance()[Calendar.MONTH]}${Calendar.getInstance()[Calendar.DAY_OF_MONTH]}"

                // If the view is not forced and today's stamp matches the saved force time, the
                // view is skipped and reported as a successful CLOSED.
                if (!isForced && currentTime == getForceTime(promotionViewType)) {
                    LoggerImpl.i(Promotion.TAG, "News ui is closed. because force button is checked")
                    listener?.onPromotionView(ResultAPI(), PromotionViewResultType.CLOSED)
                    return
                }

                NewsV2Activity.setBasePostData(JSONObject().putPromotionBasePostData())
                // getSavedForceTime ignores the key it is given and reads the stamp stored for
                // this view type. onClickedForceButton saves under the key NewsV2Activity
                // supplies.
                NewsV2Activity.setOnForceListener(object : NewsV2Activity.ForceListener {
                    override fun getSavedForceTime(key: String): String {
                        return getForceTime(promotionViewType)
                    }

                    override fun onClickedForceButton(key: String) {
                        saveForceTime(key)
                    }
                })
                // The reference is cleared after the first close, so repeated onClose callbacks
                // report CLOSED to the caller only once.
                var promotionViewListenerReference = listener
                NewsV2Activity.setOnButtonClickedListener(object : NewsV2Activity.ButtonClickedListener {
                    override fun onBanner(banner: BannerList.Banner) {
                        PromotionNetwork.newsLogClickAPI(banner.pid, NewsLogClickBannerLogger)
                    }
                    override fun onClose() {
                        promotionViewListenerReference?.let {
                            it.onPromotionView(ResultAPI(), PromotionViewResultType.CLOSED)
                            promotionViewListenerReference = null
                        }
                    }
                })
                NewsV2Activity.setOnMenuListener(object : NewsV2Activity.MenuListener {
                    // The clicked-time map is kept as JSON text in Property. A missing value reads
                    // as an empty object, and every assignment is written to storage at once.
                    override var clickedTime: JSONObject
                        get() = Property.INSTANCE.getValue(PromotionKeys.NEWS_MENU_CLICKED_TIME)?.let {
                            JSONObject(it)
                        } ?: JSONObject()
                        set(data) {
                            Property.INSTANCE.setValue(PromotionKeys.NEWS_MENU_CLICKED_TIME, data.toString())
                            Property.INSTANCE.writeProperties()
                        }
                })

                // Example: additionalInfo {"complete":[3,7]} gives the list [3, 7]. Text that is
                // not JSON throws inside the try, is printed, and leaves the list empty. The loop
                // adds index 0 before checking the bound, which is why it is guarded by length >
                // 0.
                val giftPidList = ArrayList<Int>().apply {
                    try {
                        JSONObject(PromotionNetwork.additionalInfo).optJSONArray("complete")?.let { completeGiftPidList ->
                            val length = completeGiftPidList.length()
                            if (length > 0) {
                                var i = 0
                                while (true) {
                                    add(completeGiftPidList.optInt(i++))
                                    if (i >= length) break
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                NewsV2Activity.setGiftPidList(giftPidList)

                // Scheme links clicked inside News are routed back through processPromotionScheme.
                NewsV2Activity.setSchemeEventFunc { scheme: Scheme -> processPromotionScheme(scheme) }

                val recentActivity = HiveActivity.getRecentActivity()
                val intent = Intent(recentActivity, NewsV2Activity::class.java).apply {
                    val newsType = if (promotionViewType == PromotionViewType.NOTICE) "notice" else "news"
                    val portraitMode = Util.isPortrait(recentActivity)
                    putExtra("data", NewsV2Activity.Data(isForce, newsType, menu, portraitMode))
                    addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                }

                // OPENED is reported as soon as startActivity returns without throwing. A throw is
                // reported as PromotionShowDialogFail with CLOSED.
                kotlin.runCatching {
                    recentActivity.startActivity(intent)
                }.onFailure {
                    listener?.onPromotionView(ResultAPI(
                        ResultAPI.RESPONSE_FAIL,
                        ResultAPI.Code.PromotionShowDialogFail
                    ), PromotionViewResultType.CLOSED)
                }.onSuccess {
                    listener?.onPromotionView(ResultAPI(), PromotionViewResultType.OPENED)
                }
            }
            else -> {
                // Web-view path for the banner types; the caller's isForced goes to the request
                // even though the lifecycle receives the overridden isForce.
                PromotionNetwork.init(
                    null,
                    type,
                    isForced,
                    callback = { init, _, webViewInfoList ->

                        if (init.response.result.isFailure) {
                            LoggerImpl.w(Promotion.TAG, "[Promotion::showPromotion] request failed")
                            LoggerImpl.apiCallbackLog(
                                Promotion.TAG,
                                fApiName,
                                init.response.result.toString()
                            )
                            listener?.onPromotionView(
                                ResultAPI(
                                    ResultAPI.NETWORK,
                                    ResultAPI.Code.PromotionNetworkError
                                ),
                                PromotionViewResultType.CLOSED
                            )
                            return@init
                        }

                        if (init.response.isFailure) {
                            LoggerImpl.w(Promotion.TAG, "[Promotion::showPromotion] response failed")
                            val result = ResultAPI(
                                ResultAPI.RESPONSE_FAIL,
                                ResultAPI.Code.PromotionServerResponseError,
                                init.response.resultMessage
                            )
                            LoggerImpl.apiCallbackLog(
                                Promotion.TAG,
                                fApiName,
                                result.toString()
                            )
                            listener?.onPromotionView(result, PromotionViewResultType.CLOSED)
                            return@init
                        }

                        LoggerImpl.i(Promotion.TAG, "[Promotion::showPromotion] success")

                        if (mShowing) {
                            // As in showCustomContents, the duplicate check runs after the
                            // response, so overlapping calls both reach the server first.
                            val errorMessage = "Duplicated Call of : $fApiName"
                            val result = ResultAPI(
                                ResultAPI.IN_PROGRESS,
                                ResultAPI.Code.PromotionAlreadyShowing,
                                errorMessage
                            )
                            listener?.onPromotionView(result, PromotionViewResultType.CLOSED)
                            return@init
                        }

                        mShowing = true

                        val intent: Intent = Intent().apply {
                            if (promotionViewType == PromotionViewType.NEWS || promotionViewType == PromotionViewType.NOTICE) {
                                putExtra("hive_ui_clear_background", true)
                            }
                            putExtra(
                                "hive_ui_activity_orientation",
                                ConfigurationImpl.hiveOrientation.getSystemScreenOrientation(HiveActivity.getRecentActivity())
                            )
                        }

                        HiveUiActivity.launch(
                            HiveActivity.getRecentActivity(), intent,
                            PromotionLifecycle(webViewInfoList, isForce, fApiName, type, listener)
                        )
                    })
            }
        }

        // Early returns above skip this log. On the web-view path it is sent right after the
        // request is queued, before any response arrives.
        AnalyticsImpl.sendUserEntryFunnelsLogs(AnalyticsImpl.FunnelsTrack.PROMOTION_BANNER)
    }

    /**
     * Fetches review data and passes it to internalShowReview, which validates it and opens the
     * dialog. Only a transport failure is reported from here.
     */
    @JvmStatic
    fun showReview(listener: PromotionViewListener?) {
        val fApiName: String = LoggerImpl.getCallMethodName(2)

        if (!AuthImpl.isInitialize() && !AuthV4Impl.isSetup()) {
            listener?.onPromotionView(
                ResultAPI(
                    ResultAPI.NEED_INITIALIZE,
                    ResultAPI.Code.PromotionNotInitialized,
                    ""
                ),
                PromotionViewResultType.CLOSED
            )
            return
        }

        PromotionNetwork.review { review ->

            if (review.response.result.isFailure) {
                LoggerImpl.w(Promotion.TAG, "[showReview] request failed")
                LoggerImpl.apiCallbackLog(
                    Promotion.TAG,
                    fApiName,
                    review.response.result.toString()
                )
                listener?.onPromotionView(
                    ResultAPI(
                        ResultAPI.NETWORK,
                        ResultAPI.Code.PromotionNetworkError
                    ), PromotionViewResultType.CLOSED
                )
                return@review
            }

            LoggerImpl.i(Promotion.TAG, "[showReview] request success")
            internalShowReview(review, listener)

        }
    }

    /**
     * Returns true when no version is stored or the stored version differs from the current
     * version code. Example: stored "41" with current 42 gives true, so requestDownloadInfo sends
     * the request.
     */
    private fun isUpdatedDownloadInfo(): Boolean {
        return Property.INSTANCE.getValue(PromotionKeys.DOWNLOAD_INFO_VERSION)?.let { version ->
            try {
                // A throw while reading the version code leaves the try and falls through to the
                // true below.
                return!(version == Android.getAppVersionCode().toString())
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            true
        }?:true
    }

    /**
     * Hosts the invitation share UI in a HiveUiActivity. UAShareLifecycle receives the message,
     * link and listener, and no network call is made here.
     */
    fun showUAShare(
        inviteMessage: String,
        inviteLink: String,
        listener: Promotion.PromotionShareListener
    ) {
        val intent: Intent = Intent().apply {
            putExtra(
                "hive_ui_activity_orientation",
                if (Util.isPortrait(HiveActivity.getRecentActivity())) {
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                } else {
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                }
            )

        }

        HiveUiActivity.launch(HiveActivity.getRecentActivity(), intent, UAShareLifecycle(inviteMessage, inviteLink, listener))
    }

    /**
     * Processes at most one queued event per call and continues by recursion, either directly or
     * from a handler's completion callback. Nothing happens unless the user is logged in. While
     * ready, a non-empty queue yields the next event and an empty queue closes the run with
     * FINISH.
     */
    fun handleEvents() {

        if (isReadyToProcess && isLoggedIn) {
            if (userEngagementEvents.isNotEmpty()) {

                // BEGIN is sent only when a run starts, not once per event.
                if (!isRuningHandleEvent) {
                    engagementListener?.onEngagement(
                        ResultAPI(),
                        EngagementEventType.EVENT_TYPE,
                        EngagementEventState.BEGIN,
                        null
                    )
                    isRuningHandleEvent = true
                }

                LoggerImpl.w(Promotion.TAG, "[UserEngagementImpl::handleEvents]")
                val event = userEngagementEvents[0]
                // The event is removed before it is handled, so every recursive call moves to the
                // next event even if this one fails.
                userEngagementEvents.removeAt(0)
                LoggerImpl.w(Promotion.TAG, "[UserEngagementImpl::handleEvents] Event : ${event.toJson()}")
                val eventHost = event.host
                if ("hive" == eventHost) {
                    val eventPath = event.path
                    // A false result (unknown API, null path or refused event) moves straight to
                    // the next event. True means the handler has called or will call handleEvents
                    // itself when it completes.
                    if (eventPath == null || !handleInterwork(eventPath, event.hashMapQuery, event.toEventsString() ?: "", event.scheme ?: "")) {
                        handleEvents()
                    }
                } else if ("game" == eventHost) {
                    // A "game" host is passed to the game as a START and an END fired back to back
                    // with the same payload: api, host, scheme, path and query.
                    val api = event.path
                    val host = event.host
                    val scheme = event.scheme
                    val path = event.path
                    val param = event.query
                    val result = JSONObject()
                    put(result, HiveKeys.KEY_api, api)
                    result.put("host", host)
                    result.put("scheme", scheme)
                    result.put("path", path)
                    // putCheck is used for the query, unlike the plain put calls above.
                    putCheck(result, "param", param)

                    engagementListener?.onEngagement(
                        ResultAPI(),
                        EngagementEventType.EVENT,
                        EngagementEventState.START,
                        result
                    )
                    engagementListener?.onEngagement(
                        ResultAPI(),
                        EngagementEventType.EVENT,
                        EngagementEventState.END,
                        result
                    )
                    handleEvents()
                } else {
                    // Any host other than "hive" or "game" is dropped after a warning.
                    LoggerImpl.w(Promotion.TAG, "[UserEngagementImpl::handleEvents] Unknown host..")
                    handleEvents()
                }
            } else if(isRuningHandleEvent) {
                // The queue is empty, so the open run is closed and the next event starts a new
                // BEGIN.
                engagementListener?.onEngagement(
                    ResultAPI(),
                    EngagementEventType.EVENT_TYPE,
                    EngagementEventState.FINISH,
                    null
                )
                isRuningHandleEvent = false
            }
        } else if (!isReadyToProcess && isLoggedIn && isRuningHandleEvent) {
            // Readiness was turned off in the middle of a run, for example after an IAPPURCHASE.
            // The run is closed with FINISH, and the remaining events wait for the next
            // setEngagementReady(true).
            engagementListener?.onEngagement(
                ResultAPI(),
                EngagementEventType.EVENT_TYPE,
                EngagementEventState.FINISH,
                null
            )
            isRuningHandleEvent = false
        }

    }

    /**
     * Resolves the path to an InterworkApi and dispatches on its target. An unresolved path, or
     * GAME, yields false so handleEvents skips the event.
     */
    private fun handleInterwork(api: String, parameterHashMap: HashMap<String, String>, event: String, scheme: String) = InterworkApi.getInterworkApi(api)?.let {
        when (it.interworkTarget) {
            InterworkTarget.AUTH -> handleAuth(it, parameterHashMap, event, scheme)
            InterworkTarget.SOCIAL -> handleSocial(it, parameterHashMap, event, scheme)
            InterworkTarget.PROMOTION -> handlePromotion(it, parameterHashMap, event, scheme)
            InterworkTarget.USERENGAGEMENT -> handleUserEngagement(it, parameterHashMap, event, scheme)
            InterworkTarget.IAP -> handleIAP(it, parameterHashMap, event, scheme)
            else -> { false }
        }
    } ?: false

    /**
     * Handles coupon links. A coupon is consumed only when not in standalone mode and a couponid
     * is present; otherwise START is followed at once by END and false is returned.
     */
    private fun handleUserEngagement(api: InterworkApi, parameterHashMap: HashMap<String, String>, event: String, scheme: String): Boolean {
        var parameterJson = JSONObject()

        try {
            // Empty query values are left out of the START payload.
            for ((key, value) in parameterHashMap) {
                if (value.isNotEmpty()) {
                    putCheck(parameterJson, key, value)
                }
            }

            LoggerImpl.d(Promotion.TAG, "[UserEngagementImpl::handleUserEngagement] parameterJson : $parameterJson")
        } catch (ignored: Exception) {
        }

        when (api) {
            InterworkApi.PROMOTIONCOUPON -> {
                LoggerImpl.d(Promotion.TAG, "[UserEngagementImpl::handleUserEngagement] PROMOTIONCOUPON")
                val couponId = parameterHashMap["couponid"]
                putCheck(parameterJson, "scheme", scheme)
                onEngagementStart(EngagementEventType.COUPON, parameterJson)
                // Standalone (C2S) users get a START and a success END without consuming anything,
                // and false lets handleEvents continue at once.
                if (HiveLifecycle.isStandAlone()) {
                    LoggerImpl.d(Promotion.TAG, ("Can't consume coupon for C2S user."));
                    onEngagementEnd(ResultAPI(), EngagementEventType.COUPON, null)
                    return false
                }

                if (couponId != null) {
                    // The query values are kept on UserEngagementEvent so they can be added to
                    // later request data, for example by generatePromotionViewPostData.
                    UserEngagementEvent.setQueryParameters(
                        parameterHashMap
                    )
                    // Returns true because CouponConsumeHandler takes over once consumption
                    // finishes.
                    PromotionImpl.consumeCoupon(couponId, CouponConsumeHandler(scheme))
                    return true
                } else {
                    onEngagementEnd(
                        ResultAPI(
                            ResultAPI.INVALID_PARAM,
                            ResultAPI.Code.UserEngagementEmptyCouponId,
                            "couponid is null"
                        ),
                        EngagementEventType.COUPON,
                        null
                    )
                    return false
                }
            }
            else -> {
                LoggerImpl.d(Promotion.TAG, "[UserEngagementImpl::handleUserEngagement] default")
                return false
            }
        }
    }

    /**
     * The START payload here is the whole event string parsed as JSON; an empty object is used
     * when it does not parse.
     */
    private fun handleIAP(api: InterworkApi, parameterHashMap: HashMap<String, String>, event: String, scheme: String): Boolean {
        val parameterJson = try {
            JSONObject(event)
        } catch (e: Exception) {
            e.printStackTrace()
            JSONObject()
        }

        when (api) {
            // IAPUPDATED only notifies the game. It advances the queue itself and returns true, so
            // the caller does not advance a second time.
            InterworkApi.IAPUPDATED -> {
                val engagementEventType = EngagementEventType.IAP_UPDATED
                onEngagementStart(engagementEventType)
                if (engagementListener != null) {
                    onEngagementEnd(ResultAPI(), engagementEventType, null)
                }
                handleEvents()
                return true
            }
            InterworkApi.IAPPURCHASE -> {
                val marketPid = parameterHashMap["marketpid"]
                val additionalInfo: String = PromotionImpl.additionalInfo
                val engagementEventType = EngagementEventType.IAP_PURCHASE
                onEngagementStart(engagementEventType, parameterJson)
                if (marketPid != null) {
                    IAPV4.purchase(marketPid, additionalInfo, object : IAPV4.PurchaseListener {
                        override fun onPurchase(result: ResultAPI, iapV4Receipt: IAPV4.IAPV4Receipt?, iapV4ErrorResult: IAPV4.IAPV4ErrorResult?) {
                            val resultJsonObject = JSONObject()
                            try {
                                resultJsonObject.put("iapV4Receipt", iapV4Receipt?.response?:iapV4ErrorResult?.response)
                            } catch (e: JSONException) {
                                e.printStackTrace();
                            }
                            onEngagementEnd(result, engagementEventType, resultJsonObject)
                            // Readiness is turned off after every purchase attempt, successful or
                            // not. The handleEvents call that follows therefore sends FINISH and
                            // stops the queue until the game calls setEngagementReady(true) again.
                            isReadyToProcess = false
                            handleEvents()
                        }
                    })
                } else {
                    val resultJsonObject = JSONObject()
                    try {
                        // With no marketpid the END payload still carries an iapV4Receipt key; the
                        // same readiness stop as after a purchase follows.
                        resultJsonObject.put("iapV4Receipt", null)
                    } catch (e: JSONException) {
                        e.printStackTrace();
                    }
                    onEngagementEnd(
                        ResultAPI(
                            ResultAPI.INVALID_PARAM,
                            ResultAPI.Code.UserEngagementEmptyMarketPid,
                            "marketpid is null"
                        ),
                        engagementEventType,
                        resultJsonObject
                    )
                    isReadyToProcess = false
                    handleEvents()
                }
                return true
            }
            InterworkApi.IAPPROMOTE -> {
                val marketPid = parameterHashMap["marketpid"]
                val engagementEventType = EngagementEventType.IAP_PROMOTE
                onEngagementStart(engagementEventType, parameterJson)
                if (marketPid != null) {
                    // The promoted product is only recorded with IAPV4 here; no purchase starts.
                    // The queue then continues in both branches.
                    IAPV4.setPromotePurchaseMarketPid(marketPid)
                    onEngagementEnd(ResultAPI(), engagementEventType, null)
                } else {
                    onEngagementEnd(
                        ResultAPI(
                            ResultAPI.Code.UserEngagementEmptyMarketPid,
                            "marketpid is null"
                        ),
                        engagementEventType,
                        null
                    )
                }
                handleEvents()
                return true
            }
            else -> return false
        }
    }

    /**
     * Handles the login link, which only v1 accounts support. The caller must be a guest (not
     * logged in, or a blank uid). Login results go to AuthLoginHandler, which receives the scheme.
     */
    private fun handleAuth(api: InterworkApi, parameterHashMap: HashMap<String, String>, event: String, scheme: String): Boolean {
        val account = HiveLifecycle.getAccount()

        val parameterJson = JSONObject()

        try {
            for ((key, value) in parameterHashMap) {
                if (value?.isNotEmpty() == true) {
                    putCheck(parameterJson, key, value)
                }
            }

            LoggerImpl.d(Promotion.TAG, "[UserEngagementImpl::handleAuth] parameterJson : $parameterJson")
        } catch (ignored: Exception) {
        }

        when (api) {
            InterworkApi.AUTHLOGIN -> {
                LoggerImpl.d(Promotion.TAG, "[UserEngagementImpl::handleAuth] AUTHLOGIN")
                if (account.vidType == "v1") {
                    // A logged-in v1 user with a real uid is refused before any START is sent.
                    if (isLoggedIn && account.uid?.isNotBlank() == true) {
                        LoggerImpl.d(Promotion.TAG, "[UserEngagementImpl::handleAuth] AUTHLOGIN : Only guest user is acceptable.")
                        return false
                    }

                    putCheck(parameterJson, "scheme", scheme)
                    onEngagementStart(EngagementEventType.AUTH_LOGIN_VIEW, parameterJson)

                    UserEngagementEvent.setQueryParameters(parameterHashMap)

                    Auth.login(Auth.LoginType.ACCOUNT, AuthLoginHandler(scheme))
                    return true
                } else if (account.vidType == "v4") {
                    LoggerImpl.d(Promotion.TAG, "[UserEngagementImpl::handleAuth] AUTHLOGIN : Not Supprot On AuthV4")
                    return false
                } else {
                    LoggerImpl.d(Promotion.TAG, "[UserEngagementImpl::handleAuth] AUTHLOGIN : vidType type is unknown : ${account.vidType}")
                    return false
                }
            }
            else -> {
                LoggerImpl.d(Promotion.TAG, "[UserEngagementImpl::handleAuth] default")
                return false
            }
        }
    }

    /**
     * Opens inquiry, my-inquiry or profile screens, choosing the v1 SocialHive dialog or the
     * AuthV4 screen by account vidType. Every path that returns true continues the queue from the
     * screen's close callback.
     */
    private fun handleSocial(api: InterworkApi, parameterHashMap: HashMap<String, String>, event: String, scheme: String): Boolean {
        val account = HiveLifecycle.getAccount()

        // Query values left over from an earlier event are cleared before anything else.
        UserEngagementEvent.clearQueryParameters()
        val parameterJson = JSONObject()

        try {
            for ((key, value) in parameterHashMap) {
                if (value.isNotEmpty()) {
                    putCheck(parameterJson, key, value)
                }
            }

            LoggerImpl.d(Promotion.TAG, "[UserEngagementImpl::handleSocial] parameterJson : $parameterJson")
        } catch (ignored: Exception) {
        }

        when (api) {
                InterworkApi.SOCIALINQUIRY, InterworkApi.SOCIALINQUERY -> {
                    LoggerImpl.d(Promotion.TAG, "[UserEngagementImpl::handleSocial] SOCIALINQUERY")
                    if (account.vidType == "v1") {
                        // A v1 inquiry needs a non-blank vid. Without one, false is returned
                        // before any START is sent.
                        val vid = account.vid?.takeIf { it.isNotBlank() }?:return false

                        putCheck(parameterJson, "scheme", scheme)
                        onEngagementStart(EngagementEventType.SOCIAL_INQUIRY_VIEW, parameterJson)

                        UserEngagementEvent.setQueryParameters(parameterHashMap)

                        SocialHiveImpl.showHiveDialog(SocialHive.HiveDialogType.INQUIRY, vid, null,
                                object : SocialHive.HiveDialogListener {
                                    override fun onHiveDialog(result: ResultAPI) {
                                        val resultJson = JSONObject()
                                        putCheck(resultJson, "scheme", scheme)
                                        onEngagementEnd(result, EngagementEventType.SOCIAL_INQUIRY_VIEW, resultJson)
                                        UserEngagementEvent.clearQueryParameters()
                                        handleEvents()
                                    }
                                })
                        return true
                    } else if (account.vidType == "v4") {
                        // Unlike v1, the v4 START payload carries no scheme.
                        onEngagementStart(EngagementEventType.SOCIAL_INQUIRY_VIEW, parameterJson)

                        UserEngagementEvent.setQueryParameters(parameterHashMap)

                        AuthV4Impl.showInquiry(object : AuthV4.AuthV4ShowInquiryListener {
                            override fun onAuthV4ShowInquiry(result: ResultAPI) {
                                onEngagementEnd(result, EngagementEventType.SOCIAL_INQUIRY_VIEW, null)
                                UserEngagementEvent.clearQueryParameters()
                                handleEvents()
                            }
                        })

                        return true
                    } else if (account.vidType == "v0") {
                        // v0 accounts get the older string-typed dialog with no START or END
                        // callbacks; the queue simply continues on close.
                        SocialHiveImpl.showHiveDialog("inquiry", object : SocialHive.HiveDialogListener {
                            override fun onHiveDialog(result: ResultAPI) {
                                handleEvents()
                            }
                        });
                        return true
                    } else {
                        return false
                    }
                }
                InterworkApi.SOCIALMYINQUIRY -> {
                    LoggerImpl.i(Promotion.TAG, "[UserEngagementImpl::handleSocial] SOCIALMYINQUIRY")
                    // My-inquiry and profile both require a logged-in user with a non-blank vid
                    // before the vidType is looked at.
                    if (isLoggedIn && account.vid?.isNotBlank() == true) {
                        if (account.vidType == "v1") {
                            putCheck(parameterJson, "scheme", scheme)
                            onEngagementStart(EngagementEventType.SOCIAL_MYINQUIRY_VIEW, parameterJson)

                            UserEngagementEvent.setQueryParameters(parameterHashMap)

                            account.vid?.let {
                                LoggerImpl.i(Promotion.TAG, "[UserEngagementImpl::handleSocial] SOCIALMYINQUIRY : Call SocialHive.showHiveDialog(SocialDialogType.MYINQUIRY)")
                                SocialHiveImpl.showHiveDialog(SocialHive.HiveDialogType.MYINQUIRY, it, null,
                                        object : SocialHive.HiveDialogListener {
                                            override fun onHiveDialog(result: ResultAPI) {
                                                onEngagementEnd(result, EngagementEventType.SOCIAL_MYINQUIRY_VIEW, null)
                                                UserEngagementEvent.clearQueryParameters()
                                                handleEvents()
                                            }
                                        })
                            }

                            return true
                        } else if (account.vidType == "v4") {
                            onEngagementStart(EngagementEventType.SOCIAL_MYINQUIRY_VIEW, parameterJson)

                            UserEngagementEvent.setQueryParameters(parameterHashMap)

                            LoggerImpl.i(Promotion.TAG, "[UserEngagementImpl::handleSocial] SOCIALMYINQUIRY : Call AuthV4.showMyInquiry()")

                            AuthV4Impl.showMyInquiry(object : AuthV4.AuthV4ShowMyInquiryListener {
                                override fun onAuthV4ShowMyInquiry(result: ResultAPI) {
                                    onEngagementEnd(result, EngagementEventType.SOCIAL_MYINQUIRY_VIEW, null)
                                    UserEngagementEvent.clearQueryParameters()
                                    handleEvents()
                                }
                            })

                            return true
                        } else {
                            LoggerImpl.d(Promotion.TAG, "[UserEngagementImpl::handleSocial] SOCIALMYINQUIRY : vidType type is unknown : ${account.vidType}")
                            return false
                        }
                    } else {
                        LoggerImpl.d(Promotion.TAG, "[UserEngagementImpl::handleSocial] SOCIALMYINQUIRY : User is not logged in.")
                        return false
                    }
                }
                InterworkApi.SOCIALPROFILE -> {
                    LoggerImpl.i(Promotion.TAG, "[UserEngagementImpl::handleSocial] SOCIALPROFILE")
                    if (isLoggedIn && account.vid?.isNotBlank() == true) {
                        if (account.vidType == "v1") {
                            putCheck(parameterJson, "scheme", scheme)
                            onEngagementStart(EngagementEventType.SOCIAL_PROFILE_VIEW, parameterJson)

                            UserEngagementEvent.setQueryParameters(parameterHashMap)

                            account.vid?.let {
                                LoggerImpl.i(Promotion.TAG, "[UserEngagementImpl::handleSocial] SOCIALPROFILE : Call SocialHive.showHiveDialog(SocialDialogType.USER)")
                                SocialHiveImpl.showHiveDialog(SocialHive.HiveDialogType.USER, it, null,
                                        object : SocialHive.HiveDialogListener {
                                            override fun onHiveDialog(result: ResultAPI) {
                                                onEngagementEnd(result, EngagementEventType.SOCIAL_PROFILE_VIEW, null)
                                                UserEngagementEvent.clearQueryParameters()
                                                handleEvents()
                                            }
                                        })
                            }

                            return true
                        } else if (account.vidType == "v4") {
                            onEngagementStart(EngagementEventType.SOCIAL_PROFILE_VIEW, parameterJson)

                            UserEngagementEvent.setQueryParameters(parameterHashMap)

                            account.vid?.let {
                                LoggerImpl.i(Promotion.TAG, "[UserEngagementImpl::handleSocial] SOCIALPROFILE : Call AuthV4.showProfile()")
                                kotlin.runCatching {
                                    // AuthV4 takes the vid as a number. A vid that does not parse
                                    // as a Long throws inside runCatching and is only logged, yet
                                    // true is still returned below.
                                    AuthV4Impl.showProfile(it.toLong(), object : AuthV4.AuthV4ShowProfileListener {
                                        override fun onAuthV4ShowProfile(result: ResultAPI) {
                                            onEngagementEnd(result, EngagementEventType.SOCIAL_PROFILE_VIEW, null)
                                            UserEngagementEvent.clearQueryParameters()
                                            handleEvents()
                                        }
                                    })
                                }.onFailure { th ->
                                    LoggerImpl.d(Promotion.TAG, "[UserEngagementImpl::handleSocial] SOCIALPROFILE : Failed call AuthV4.showProfile() \n ${th.message}")
                                }
                            }

                            return true
                        } else {
                            LoggerImpl.d(Promotion.TAG, "[UserEngagementImpl::handleSocial] SOCIALPROFILE : vidType type is unknown : ${account.vidType}")
                            return false
                        }
                    } else {
                        LoggerImpl.d(Promotion.TAG, "[UserEngagementImpl::handleSocial] SOCIALPROFILE : User is not logged in.")
                        return false
                    }
                }
                else -> {
                    LoggerImpl.d(Auth.TAG, "[Auth::handleSocial] default")
                    return false
                }
            }
    }

    /**
     * Handles the offerwall, custom-view and companion links, each bracketed by START/END
     * engagement callbacks with the queue advanced from the completion path.
     */
    private fun handlePromotion(api: InterworkApi, parameterHashMap: HashMap<String, String>, event: String, scheme: String): Boolean {
        val parameterJson = JSONObject()

        try {
            for ((key, value) in parameterHashMap) {
                if (value?.isNotEmpty() == true) {
                    putCheck(parameterJson, key, value)
                }
            }

            LoggerImpl.d(Promotion.TAG, "[UserEngagementImpl::handlePromotion] parameterJson : $parameterJson")
        } catch (ignored: Exception) {
        }

        when (api) {
            InterworkApi.OFFERWALLSHOW, InterworkApi.PROMOTIONOFFERWALL -> {
                LoggerImpl.d(Promotion.TAG, "[UserEngagementImpl::handlePromotion] OFFERWALLSHOW")
                // If News is open and can show the offerwall itself, the event ends there with no
                // START/END pair. If News cannot, it is finished and a standalone offerwall is
                // opened.
                if (NewsV2Activity.isShow()) {
                    NewsV2Activity.getInstance()?.let {
                        if (it.showOfferwall()) {
                            LoggerImpl.d(Promotion.TAG, "[UserEngagementImpl::handlePromotion] OFFERWALLSHOW - handle news showOfferwall")
                            handleEvents()
                            return true
                        } else {
                            NewsV2Activity.getInstance()?.finish()
                        }
                    }
                }

                putCheck(parameterJson, "scheme", scheme)
                onEngagementStart(EngagementEventType.OFFERWALL_VIEW, parameterJson)

                UserEngagementEvent.setQueryParameters(parameterHashMap)

                showOfferwall(object : PromotionViewListener {
                    override fun onPromotionView(result: ResultAPI, promotionEventType: PromotionViewResultType) {
                        // Only CLOSED ends the engagement; an OPENED callback from showOfferwall
                        // is ignored.
                        if (promotionEventType == PromotionViewResultType.CLOSED) {
                            val resultJson = JSONObject()
                            putCheck(resultJson, "scheme", scheme)
                            onEngagementEnd(result, EngagementEventType.OFFERWALL_VIEW, resultJson)
                            UserEngagementEvent.clearQueryParameters()
                            handleEvents()
                        }
                    }
                })
                return true
            }
            InterworkApi.PROMOTIONSHOW -> {
                LoggerImpl.d(Promotion.TAG, "[UserEngagementImpl::handlePromotion] PROMOTIONSHOW")
                // The "type" query value becomes the content_key of a custom VIEW, for example
                // ?type=event01 opens custom view event01. A missing type returns false with no
                // START.
                val type = parameterHashMap["type"]

                if (type != null) {
                    mPromotionDialogListener?.needDialogClosed(ResultAPI())

                    putCheck(parameterJson, "scheme", scheme)
                    onEngagementStart(EngagementEventType.PROMOTION_VIEW, parameterJson)

                    UserEngagementEvent.setQueryParameters(parameterHashMap)

                    showCustomContents(PromotionCustomType.VIEW, type, object : PromotionViewListener {
                        override fun onPromotionView(result: ResultAPI, promotionEventType: PromotionViewResultType) {
                            // As with the offerwall, only CLOSED sends END, clears the stored
                            // query values and advances the queue.
                            if (promotionEventType == PromotionViewResultType.CLOSED) {
                                val resultJson = JSONObject()
                                putCheck(resultJson, "scheme", scheme)
                                onEngagementEnd(result, EngagementEventType.PROMOTION_VIEW, resultJson)
                                UserEngagementEvent.clearQueryParameters()
                                handleEvents()
                            }
                        }
                    })
                    return true
                } else {
                    return false
                }
            }
            InterworkApi.PROMOTIONCOMPANION -> {
                val cid = parameterHashMap["cid"]
                val tid = parameterHashMap["tid"]

                val companionJson = JSONObject()
                putCheck(companionJson, "cid", if (cid?.isNotBlank() == true) cid else "")
                putCheck(companionJson, "tid", if (tid?.isNotBlank() == true) tid else "")
                onEngagementStart(EngagementEventType.COMPANION, parameterJson)

                // The response is not inspected: END is always a success carrying the cid, which
                // may be null.
                PromotionNetwork.init(null, PromotionWebviewType.COMPANION, true) { _, _, _ ->
                    val resultJson = JSONObject()
                    putCheck(resultJson, "cid", cid)
                    onEngagementEnd(ResultAPI(), EngagementEventType.COMPANION, resultJson)
                    handleEvents()
                }

                return true
            }
            else -> {
                LoggerImpl.d(Promotion.TAG, "[UserEngagementImpl::handlePromotion] default")
                return false
            }
        }
    }

    /**
     * Sends the companion request once for a logged-in user. The stored marker equals the key
     * constant itself, so a value equal to IS_COMPANION_SENDED means the request was already sent
     * and it is skipped.
     */
    fun setAcquisitionAchieved() {
        val fApiName: String = LoggerImpl.getCallMethodName(2)
        if (!isLoggedIn) {
            return
        }

        val companion = Property.INSTANCE.getValue(PromotionKeys.IS_COMPANION_SENDED)
        if (companion != null && companion == PromotionKeys.IS_COMPANION_SENDED) {
            LoggerImpl.i(Promotion.TAG, "sendCompanion log exist : skip sending..")
            return
        }

        PromotionNetwork.init(
            null,
            PromotionWebviewType.COMPANION,
            true,
            callback = AcquisitionAchievedHandler
        )
    }

    /**
     * Logging in first drains any events that can already run. In standalone mode it also installs
     * a listener that only logs and enables readiness, so no game code is needed. Logging out
     * disables readiness.
     */
    fun setLoggedIn(bLoggedIn: Boolean) {
        isLoggedIn = bLoggedIn
        if (isLoggedIn) {
            handleEvents()

            if (HiveLifecycle.isStandAlone()) {
                engagementListener = object : EngagementListener {
                    override fun onEngagement(
                        result: ResultAPI,
                        engagementEventType: EngagementEventType,
                        engagementState: EngagementEventState,
                        param: JSONObject?
                    ) {
                        LoggerImpl.d(Promotion.TAG, "[setLoggedIn] onEngagement : $engagementEventType, $engagementState")
                    }
                }
                setEngagementReady(true)
            }
        } else {
            setEngagementReady(false)
        }
    }

    /**
     * Enabling needs, in order: not already enabled, a logged-in user, and a registered listener.
     * Each failed check returns its own code without changing state. Disabling always succeeds and
     * only clears the flag.
     */
    fun setEngagementReady(bEnabled: Boolean): ResultAPI {
        if (bEnabled) {
            LoggerImpl.w(Promotion.TAG, "Try to enable")
            if (isReadyToProcess) {
                LoggerImpl.w(Promotion.TAG, "Already set enabled")
                return ResultAPI(ResultAPI.Code.UserEngagementAlreadySetReady, "Already set enabled")
            }
            if (!isLoggedIn) {
                LoggerImpl.w(Promotion.TAG, "NOT logged in.")
                return ResultAPI(ResultAPI.Code.UserEngagementNotLogined, "NOT logged in")
            }

            LoggerImpl.d(Promotion.TAG, "Logged in OK.")

            // The companion request is sent before the listener check, so it is still attempted
            // when enabling then fails for lack of a listener.
            setAcquisitionAchieved();

            if (engagementListener == null) {
                LoggerImpl.d(Promotion.TAG, "listener NOT registered")
                return ResultAPI(ResultAPI.Code.UserEngagementListenerNotRegistered, "listener NOT registered")
            }

            LoggerImpl.d(Promotion.TAG, "listener registered OK")

            // The flag is set before handleEvents so the queue drains at once.
            isReadyToProcess = true
            handleEvents()
            LoggerImpl.w(Promotion.TAG, "set true")
            return ResultAPI(ResultAPI.Code.Success, "set true")
        } else {
            LoggerImpl.w(Promotion.TAG, "Try to disable")
            isReadyToProcess = false
            LoggerImpl.w(Promotion.TAG, "set false")
            return ResultAPI(ResultAPI.Code.Success, "set false")
        }
    }

    fun setAdditionalInfo(additionalInfo: String) {
        PromotionNetwork.additionalInfo = additionalInfo
    }

    /**
     * Routes by URL scheme. Intent and interwork links go into the engagement queue. Promotion
     * links are handled natively, by News while it is shown and by the promotion dialog otherwise.
     * Anything else returns false so the caller handles it.
     */
    fun processPromotionScheme(scheme: Scheme): Boolean {
        LoggerImpl.dL(Promotion.TAG, "[schemeEvent] url : $scheme")
        LoggerImpl.dR(Promotion.TAG, "[schemeEvent]")

        when (scheme.scheme) {
            "intent", "interwork" -> {
                processInterworkScheme(scheme)
                return true
            }
            "hivepromotion", "c2smercury" -> {
                return if (NewsV2Activity.isShow()) {
                    handleNewsNativeScheme(scheme)
                } else {
                    handlePromotionViewNativeScheme(scheme)
                }
            }
        }

        return false
    }

    /* Scheme to native App Method */

    private fun handleNewsNativeScheme(scheme: Scheme): Boolean {
        // Only "windowopen", which News shows as an extra view, is handled; every other host
        // returns false while News is shown.
        LoggerImpl.i(Promotion.TAG, "Call handleNewsNativeScheme()")

        if (scheme.host == "windowopen") {
            NewsV2Activity.getInstance()?.addView(scheme)
            return true
        }

        return false
    }

    /**
     * Carries out promotion-dialog commands given as the scheme host. Every recognised host
     * returns true, even when required parameters are missing, so the web view does not load the
     * link itself; an unknown host returns false.
     */
    private fun handlePromotionViewNativeScheme(scheme: Scheme): Boolean {
        LoggerImpl.i(Promotion.TAG, "Call handlePromotionViewNativeScheme()")

        val uri = Uri.parse(scheme.url)
        // Raw query of the whole URL. Only the /youtube video branch passes it on unchanged.
        var query: String? = uri.query?:""

        when (scheme.host) {
            "offauto" -> {
                // offauto hides one page for today; a missing type_webview or pid means nothing is
                // done.
                val typeWebview = scheme.parameter["type_webview"]
                val pid = scheme.parameter["pid"]?.toInt()

                if (typeWebview.isNullOrBlank() || pid == null) {
                    return true
                }

                LoggerImpl.i(Promotion.TAG
                        , ("shouldOverrideUrlLoading : host is [offauto]. query is "
                        ) + typeWebview + " & " + pid
                )

                return try {
                    // Records the hidden page and closes the current view. A failure returns false
                    // instead of true.
                    PromotionDialog.HiddenPages.hideToday(typeWebview, pid)

                    mPromotionDialog?.closeCurrentView()

                    true
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }
            }
            "goback" -> {
                // The host name is passed on, so the dialog can tell a back navigation from a
                // plain close.
                mPromotionDialog?.closeCurrentView(scheme.host)

                return true
            }
            "gobrowser" -> {
                // Opens the url parameter in an external app; close=1 also closes the current
                // view. A missing url does nothing.
                val url = scheme.parameter["url"]
                if (url != null) {
                    val intent = Intent(Intent.ACTION_VIEW).apply {
                        setData(Uri.parse(url))
                    }
                    mPromotionDialog?.getHostActivity()?.startActivityCatching(intent)

                    if (scheme.parameter["close"] == "1") {
                        mPromotionDialog?.closeCurrentView()
                    }
                }

                return true
            }
            "close" -> {
                mPromotionDialog?.closeCurrentView()

                return true
            }
            "fullscreen" -> {
                // Opens the url parameter as a full-screen view in the current dialog.
                scheme.parameter["url"]?.let {
                    mPromotionDialog?.showFullScreen(it)
                }

                return true
            }
            "showOfferwall" -> {
                // The current view closes before a standalone offerwall opens; that offerwall's
                // result is only logged.
                mPromotionDialog?.closeCurrentView()
                PromotionImpl.showOfferwall(object : PromotionViewListener {
                    override fun onPromotionView(result: ResultAPI, promotionEventType: PromotionViewResultType) {
                        LoggerImpl.d(Promotion.TAG, "[showOfferwall] result : $result, type : $promotionEventType")
                    }
                })

                return true
            }
            "videoplay" -> {
                // Two link shapes launch two activities. Path /youtube reads YouTube-style query
                // parameters for PromotionWebVideoActivity. Any other path reads pid, close-button
                // timings and a video url for PromotionVideoActivity.
                val pidStr: String?
                val timeToShowCloseBtn: String?
                val timeToRemainCloseBtn: String?
                var videoId: String?
                var developerId: String? = null
                var autoplay: String? = null
                var loop: String? = null
                var enableUserInteraction: String? = null

                val intent: Intent

                if ("/youtube" == scheme.path) {
                    intent = Intent(mPromotionDialog?.getHostActivity(), PromotionWebVideoActivity::class.java)
                    var youtubePid = uri.getQueryParameter("pid")

                    // A missing or blank pid becomes "0", so this branch always has a pid.
                    if (youtubePid.isNullOrBlank()) {
                        youtubePid = "0"
                    }
                    pidStr = youtubePid

                    timeToShowCloseBtn = uri.getQueryParameter("show_time")
                    timeToRemainCloseBtn = uri.getQueryParameter("remain_time")
                    autoplay = uri.getQueryParameter("autoplay")
                    enableUserInteraction = uri.getQueryParameter("enable_user_interaction")
                    loop = uri.getQueryParameter("loop")
                    videoId = uri.getQueryParameter("video_id")

                    // Without video_id, the first playlist value is used. Example:
                    // ?playlist=abc&playlist=def gives abc.
                    if (videoId.isNullOrBlank()) {
                        val playlistArr = uri.getQueryParameters("playlist")
                        videoId = if (playlistArr != null && playlistArr.size > 0) { playlistArr[0] } else { uri.getQueryParameter("playlist") }
                    }
                } else {
                    pidStr = scheme.parameter["pid"]
                    timeToShowCloseBtn = scheme.parameter["time_to_show_close_btn"]
                    timeToRemainCloseBtn = scheme.parameter["time_to_remain_close_btn"]
                    val urlStr = scheme.parameter["url"]

                    // The non-YouTube form needs all four parameters; if any is missing, nothing
                    // is launched.
                    if (pidStr == null || timeToShowCloseBtn == null || timeToRemainCloseBtn == null || urlStr == null) {
                        return true
                    }

                    val url = Uri.parse(urlStr)
                    val urlScheme = url.scheme
                    val host = url.host
                    val path = url.path

                    // Only this branch sets developerId; the /youtube branch leaves it null.
                    developerId = String(Base64.decode("QUl6YVN5Q1BxVjBvdGlkYXoyNHEwNEcwMlpyZmh6ZHNDTzFWZW00\n".toByteArray(), Base64.DEFAULT))

                    intent = Intent(mPromotionDialog?.getHostActivity(), PromotionVideoActivity::class.java)

                    // This form passes no raw query and starts without a video id; the id is taken
                    // from the url below.
                    query = null
                    videoId = null

                    if ("https" == urlScheme) {
                        if (("youtube.com" == host || "www.youtube.com" == host) && "/watch" == path) {
                            if (url.queryParameterNames.contains("v")) {
                                videoId = url.getQueryParameter("v")
                            }
                        } else if ("youtu.be" == host) {
                            videoId = if (path != null && path.startsWith("/")) {
                                path.substring(1)
                            } else {
                                path
                            }
                        }
                    }
                }

                intent.putExtra("pid", pidStr)

                if (pidStr == null) return true;

                intent.putExtra("videoId", videoId)
                intent.putExtra("showAfter", timeToShowCloseBtn)
                intent.putExtra("hideAfter", timeToRemainCloseBtn)

                intent.putExtra("developerId", developerId)
                // The host activity's current system UI flags are passed on, or 0 when there is no
                // host, so the player can match the screen mode.
                intent.putExtra("uiFlags", mPromotionDialog?.getHostActivity()?.let { it.window.decorView.systemUiVisibility } ?: 0)

                intent.putExtra("queryParameter", query)

                intent.putExtra("autoplay", autoplay);
                intent.putExtra("loop", loop)
                intent.putExtra("enableUserInteraction", enableUserInteraction)

                // The result comes back through the host activity to onActivityResult under
                // YOUTUBE_VIDEO_PLAY_REQUEST.
                mPromotionDialog?.getHostActivity()?.startActivityForResultCatching(intent, YOUTUBE_VIDEO_PLAY_REQUEST)

                mPromotionDialog?.onPlaybackStart(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.PromotionStartPlayback, ResultAPI.Code.PromotionStartPlayback.name))
                // The pid and start time are stored so onActivityResult can work out the runtime
                // for the close log.
                Property.INSTANCE.setValue(PromotionKeys.VIDEO_PROMOTION_PID, pidStr)
                Property.INSTANCE.setValue(PromotionKeys.VIDEO_PROMOTION_START_AT, System.currentTimeMillis().toString())
                Property.INSTANCE.writeProperties()

                return true
            }
            "windowopen" -> {
                val parameter = scheme.parameter

                // Only type=external is handled: the url is URL-decoded once and opened in an
                // external app from the recent activity. Other types do nothing but still return
                // true.
                if ((parameter["type"] ?: "") == "external") {
                    var url = parameter["url"] ?: ""
                    if (url.isNotBlank()) {
                        url = URLDecoder.decode(url, "UTF-8")
                    }
                    val intent = Intent(Intent.ACTION_VIEW).apply {
                        setData(Uri.parse(url))
                    }
                    HiveActivity.getRecentActivity().startActivityCatching(intent)
                }

                return true
            }
            else -> {
                return false
            }
        }
    }

    /* End for Scheme to native App Method */

    internal fun internalShowReview(review: Review, listener: PromotionViewListener? = null) {
        // Validates review data and opens the review dialog through ReviewDialogLifecycle. It is
        // shared by showReview, and callers that pass no listener are not notified.
        LoggerImpl.i(Promotion.TAG, "Call internalShowReview")

        val fApiName: String = LoggerImpl.getCallMethodName(2)

        // A state other than 1 means no review should be shown. This is reported as Success with
        // CLOSED, not as an error.
        if (review.response.state != 1) {
            LoggerImpl.w(Promotion.TAG, "[showReview] response state is not 1(true)")
            val result = ResultAPI(ResultAPI.Code.Success, review.toString())
            LoggerImpl.apiCallbackLog(
                Promotion.TAG,
                fApiName,
                result.toString()
            )
            listener?.onPromotionView(
                result,
                PromotionViewResultType.CLOSED
            )
            return
        }

        // The url, the title and the message must all be non-blank; a blank one counts as invalid
        // response data.
        if (review.response.url.isBlank() ||
                review.response.labelTitle.isBlank() ||
                review.response.labelMsg.isBlank()) {
            LoggerImpl.w(Promotion.TAG, "[showReview] response data error")
            val result = ResultAPI(
                ResultAPI.RESPONSE_FAIL,
                ResultAPI.Code.PromotionInvalidResponseData,
                review.toString()
            )
            LoggerImpl.apiCallbackLog(
                Promotion.TAG,
                fApiName,
                result.toString()
            )
            listener?.onPromotionView(
                result,
                PromotionViewResultType.CLOSED
            )
            return
        }

        // mShowingReview is set here; this method never clears it.
        if (mShowingReview) {
            val errorMessage = "Duplicated Call of : $fApiName"
            val result = ResultAPI(
                ResultAPI.IN_PROGRESS,
                ResultAPI.Code.PromotionAlreadyShowing,
                errorMessage
            )
            listener?.onPromotionView(result, PromotionViewResultType.CLOSED)
            return
        }

        mShowingReview = true

        val intent: Intent = Intent().apply {
            putExtra(
                "hive_ui_activity_orientation",
                if (Util.isPortrait(HiveActivity.getRecentActivity())) {
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                } else {
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                }
            )
        }

        HiveUiActivity.launch(HiveActivity.getRecentActivity(), intent, ReviewDialogLifecycle(review, fApiName, listener))
    }

    /**
     * Creates a coupon object for the code and starts consumption; the outcome arrives only
     * through listener.
     */
    fun consumeCoupon(
        couponCode: String,
        listener: UserEngagementCoupon.CouponListener
    ) {
        val userEngagementCoupon = UserEngagementCoupon(couponCode, listener)
        userEngagementCoupon.consume()
    }

    /**
     * Returns true when the URI parsed into a valid event and was queued; it does not mean the
     * event has run. Handling happens later on the main thread, and parsing exceptions return
     * false.
     */
    fun processURI(uri: String): Boolean {
        LoggerImpl.apiCalledLog(Promotion.TAG, uri)

        var isHandled = false

        try {
            val event = UserEngagementEvent(uri)

            LoggerImpl.w(Promotion.TAG, event.toJson().toString())

            if (event.validationResult == UserEngagementEvent.ValidationResult.OK) {

                if (event.scheme == "interwork" || event.scheme == "httpsrwork" || event.scheme == "intent") {
                    // interwork, httpsrwork and intent events go to the front, so they run ahead
                    // of the events already queued.
                    userEngagementEvents.add(0, event) // priority
                } else {
                    userEngagementEvents.add(event)
                }

                Android.runOnMainThread {
                    handleEvents()
                }

                isHandled = true
            }
        } catch (e: Exception) {
            e.printStackTrace();
        }

        LoggerImpl.apiReturnLog(Promotion.TAG, isHandled.toString())

        return isHandled
    }

    /**
     * Converts each network entry to the view-layer type by printing it to JSON and parsing that
     * again. An entry whose text is not valid JSON throws out of this method.
     */
    fun convertWebViewInfoList(arrayList: ArrayList<PromotionNetwork.WebViewInfo>): ArrayList<PromotionView.WebViewInfo> {
        val list = ArrayList<PromotionView.WebViewInfo>()

        arrayList.forEach {
            val jsonString = it.toString()
            val jsonObject = JSONObject(jsonString)
            list.add(PromotionView.WebViewInfo(jsonObject))
        }

        return list
    }

    /**
     * Builds the post data for one page: the base promotion fields plus a promotion object with
     * content key, pid, web-view type and forced flag, merged with any stored engagement query
     * values.
     */
    fun generatePromotionViewPostData(webViewInfo: PromotionView.WebViewInfo, isForced: String): String {
        val data = JSONObject().putPromotionBasePostData()
        try {
            val jsonPromotion = JSONObject().apply {
                put("content_key", webViewInfo.contentKey)
                put("pid", webViewInfo.pid)
                put("type_webview", webViewInfo.typeWebView)
                put(
                    "forced",
                    if (isForced == "on" || isForced == "off") {
                        isForced
                    } else {
                        "off"
                    }
                )
            }

            put(data, HiveKeys.KEY_promotion, jsonPromotion)

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // If appending the query values yields null, a fresh base object without the promotion
        // section is sent instead.
        return (UserEngagementEvent.appendQueryParameters(data)?.toString() ?: JSONObject().putPromotionBasePostData().toString())
    }

    /**
     * A null listener returns at once with a warning. Otherwise the result is Success with the
     * invitation data, or PromotionNetworkError with null data on transport failure.
     */
    fun getAppInvitationData(listener: Promotion.AppInvitationDataListener?) {
        val fApiName: String = LoggerImpl.getCallMethodName(2)

        if (listener == null) {
            LoggerImpl.w(Promotion.TAG, "getAppInvitationData listener is null")
            return
        }

        if (!AuthImpl.isInitialize() && !AuthV4Impl.isSetup()) {
            listener.onAppInvitationData(
                ResultAPI(
                    ResultAPI.NEED_INITIALIZE,
                    ResultAPI.Code.PromotionNotInitialized,
                    ""
                ),
                null
            )
            return
        }

        PromotionNetwork.uaUser { uaUser, appInvitationData ->
            if (uaUser.response.result.isFailure) {
                val result = ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.PromotionNetworkError)
                LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, result.toString())
                listener.onAppInvitationData(result, null)
                return@uaUser
            }
            val result = ResultAPI()
            LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, result.toString())
            listener.onAppInvitationData(result, appInvitationData)
        }
    }

    /**
     * Same pattern as getAppInvitationData, for the sender info of the invitation.
     */
    fun getAppInvitationSenderInfo(listener: Promotion.AppInvitationSenderInfoListener?) {
        val fApiName: String = LoggerImpl.getCallMethodName(2)

        if (listener == null) {
            LoggerImpl.w(Promotion.TAG, "getAppInvitationSenderInfo listener is null")
            return
        }

        if (!AuthImpl.isInitialize() && !AuthV4Impl.isSetup()) {
            listener.onAppInvitationSenderInfo(
                ResultAPI(
                    ResultAPI.NEED_INITIALIZE,
                    ResultAPI.Code.PromotionNotInitialized,
                    ""
                ),
                null
            )
            return
        }

        PromotionNetwork.uaSenderInfo { senderInfo, appInvitationSenderInfo ->
            if (senderInfo.response.result.isFailure) {
                val result = ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.PromotionNetworkError)
                LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, result.toString())
                listener.onAppInvitationSenderInfo(result, null)
                return@uaSenderInfo
            }
            val result = ResultAPI()
            LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, result.toString())
            listener.onAppInvitationSenderInfo(result, appInvitationSenderInfo)
        }
    }

    /**
     * Refreshes promotion data for all types and then returns PromotionBadgeManager's badge list.
     * The badge list appears to be updated as a side effect of the init call.
     */
    fun getBadgeInfo(listener: Promotion.PromotionBadgeInfoListener?) {
        val fApiName: String = LoggerImpl.getCallMethodName(2)

        if (!AuthImpl.isInitialize() && !AuthV4Impl.isSetup()) {
            listener?.onReceiveInfo(
                ResultAPI(
                    ResultAPI.NEED_INITIALIZE,
                    ResultAPI.Code.PromotionNotInitialized,
                    ""
                ),
                null
            )
            return
        }

        PromotionNetwork.init(null, PromotionWebviewType.ALL, true, callback = { init, _, _ ->
            if (init.response.result.isFailure) {
                val result = ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.PromotionNetworkError)
                LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, result.toString())
                listener?.onReceiveInfo(result, null)
                return@init
            }
            val result = ResultAPI()
            LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, result.toString())
            listener?.onReceiveInfo(result, PromotionBadgeManager.getBadgeInfoList())
        })
    }

    /**
     * Converts the enum types to their string values and delegates to getBannerInfoString.
     */
    fun getBannerInfo(
        campaignType: Promotion.PromotionCampaignType,
        bannerType: Promotion.PromotionBannerType,
        listener: Promotion.PromotionBannerInfoListener?
    ) {
        getBannerInfoString(campaignType.value, bannerType.value, listener)
    }

    /**
     * Only a transport failure maps to an error; the banner list is passed on as it arrives.
     */
    fun getBannerInfoString(
        campaignType: String,
        bannerType: String,
        listener: Promotion.PromotionBannerInfoListener?
    ) {
        val fApiName: String = LoggerImpl.getCallMethodName(2)

        if (!AuthImpl.isInitialize() && !AuthV4Impl.isSetup()) {
            listener?.onReceiveInfo(
                ResultAPI(
                    ResultAPI.NEED_INITIALIZE,
                    ResultAPI.Code.PromotionNotInitialized,
                    ""
                ),
                null
            )
            return
        }

        PromotionNetwork.banner(campaignType, bannerType) { banner, bannerInfoList ->
            if (banner.response.result.isFailure) {
                val result = ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.PromotionNetworkError)
                LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, result.toString())
                listener?.onReceiveInfo(result, null)
                return@banner
            }
            val result = ResultAPI()
            LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, result.toString())
            listener?.onReceiveInfo(result, bannerInfoList)
        }
    }

    /**
     * The key is "offauto" plus a suffix: NEWS reads "offautonews" and NOTICE reads
     * "offautonotice". Any other type reads bare "offauto". A missing value gives an empty string,
     * which never equals a day stamp.
     */
    fun getForceTime(type: PromotionViewType): String {
        val postfix = when (type) {
            PromotionViewType.NEWS -> "news"
            PromotionViewType.NOTICE -> "notice"
            else -> ""
        }
        val getForceTime = Property.INSTANCE.getValue("offauto$postfix", "")
        LoggerImpl.i(Promotion.TAG, "getForceTime value: $getForceTime")
        return getForceTime
    }

    /**
     * Reads the state saved by showOfferwall: "0" means DISABLED, "1" means ENABLED, and anything
     * else, including nothing saved yet, means UNKNOWN.
     */
    fun getOfferwallState(): Promotion.OfferwallState {
        val state = Property.INSTANCE.getValue(PromotionKeys.OFFERWALL_STATE) ?: ""
        return when (state) {
            "0" -> Promotion.OfferwallState.DISABLED
            "1" -> Promotion.OfferwallState.ENABLED
            else -> Promotion.OfferwallState.UNKNOWN
        }
    }

    /**
     * Returns page info for a custom content key without showing anything. Unlike
     * showCustomContents it records no badge request and does not check the showing flag.
     */
    fun getViewInfo(
        promotionCustomType: PromotionCustomType,
        content_key: String,
        listener: Promotion.PromotionViewInfoListener?
    ) {
        val fApiName: String = LoggerImpl.getCallMethodName(2)

        if (!AuthImpl.isInitialize() && !AuthV4Impl.isSetup()) {
            listener?.onReceiveInfo(
                ResultAPI(
                    ResultAPI.NEED_INITIALIZE,
                    ResultAPI.Code.PromotionNotInitialized,
                    ""
                ),
                null
            )
            return
        }

        val type = when (promotionCustomType) {
            PromotionCustomType.BOARD -> PromotionWebviewType.CUSTOM_BOARD
            PromotionCustomType.DIRECT -> PromotionWebviewType.DIRECT
            PromotionCustomType.SPOT -> PromotionWebviewType.SPOT
            PromotionCustomType.VIEW -> PromotionWebviewType.CUSTOM_VIEW
        }

        PromotionNetwork.init(content_key, type, true, callback = { init, _, webViewInfoList ->
            if (init.response.result.isFailure) {
                val result = ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.PromotionNetworkError)
                LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, result.toString())
                listener?.onReceiveInfo(result, null)
                return@init
            }
            val result = ResultAPI()
            LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, result.toString())
            listener?.onReceiveInfo(result, ArrayList(webViewInfoList.map { Promotion.PromotionViewInfo(JSONObject(it.toString())) }))
        })
    }

    /**
     * Like getViewInfo but for the view types. Each page gets a "forced" field of "on" or "off"
     * from isForced. NEWS and NOTICE also record a badge request.
     */
    fun getViewInfoForMercuryModule(
        promotionViewType: PromotionViewType,
        isForced: Boolean,
        listener: Promotion.PromotionViewInfoListener
    ) {
        if (!AuthImpl.isInitialize() && !AuthV4Impl.isSetup()) {
            listener.onReceiveInfo(
                ResultAPI(
                    ResultAPI.NEED_INITIALIZE,
                    ResultAPI.Code.PromotionNotInitialized,
                    ""
                ),
                null
            )
            return
        }

        val type = when (promotionViewType) {
            PromotionViewType.BANNER -> PromotionWebviewType.BANNER_DETAIL
            PromotionViewType.NEWS -> {
                PromotionBadgeManager.memorizeContentsRequest(Promotion.PromotionBadgeTarget.NEWS, null)
                PromotionWebviewType.NEWS
            }
            PromotionViewType.NOTICE -> {
                PromotionBadgeManager.memorizeContentsRequest(Promotion.PromotionBadgeTarget.NOTICE, null)
                PromotionWebviewType.NOTICE
            }
            PromotionViewType.BANNERLEGACY -> PromotionWebviewType.BANNER
        }

        PromotionNetwork.init(null, type, isForced, callback = { init, _, webViewInfoList ->
            if (init.response.result.isFailure) {
                listener.onReceiveInfo(ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.PromotionNetworkError), null)
                return@init
            }
            listener.onReceiveInfo(ResultAPI(), ArrayList(webViewInfoList.map { info ->
                JSONObject(info.toString()).put("forced", if (isForced) "on" else "off").let { Promotion.PromotionViewInfo(it) }
            }))
        })
    }

    /**
     * Requests offerwall and banner-detail data at start-up; each response goes to its own
     * callback object.
     */
    fun initialize() {

        val fApiName: String = LoggerImpl.getCallMethodName(2)

        PromotionNetwork.init(null, PromotionWebviewType.OFFERWALL, true, PromotionInitCallback)
        PromotionNetwork.init(null, PromotionWebviewType.BANNER_DETAIL, true, BannerDetailCallback)
    }

    /**
     * Turns a video activity result into a playback result for the current dialog and sends the
     * matching end or close log.
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        LoggerImpl.d(Promotion.TAG, "onActivityResult :: requestCode :  $requestCode, resultCode : $resultCode")

        Property.INSTANCE.getValue(PromotionKeys.VIDEO_PROMOTION_PID)
        // A missing start time defaults to now, giving a runtime of 0. Example: a start of 10,000
        // ms and a now of 45,500 ms give 35 seconds.
        val startAt = Property.INSTANCE
            .getValue(PromotionKeys.VIDEO_PROMOTION_START_AT, System.currentTimeMillis().toString()).toLong()
        // Playback time in seconds; negative values fall back to 0
        val runtime = ((System.currentTimeMillis() - startAt) / 1000).toInt().takeIf { it >= 0 } ?: 0

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == YOUTUBE_VIDEO_PLAY_REQUEST) {
                // A missing result extra, or missing data, is treated as UNDEFINED_RESULT and
                // falls to the else branch.
                val playResult = data?.getIntExtra("result", PromotionVideoActivity.UNDEFINED_RESULT)
                    ?: PromotionVideoActivity.UNDEFINED_RESULT
                val errorMessage = data?.getStringExtra("errorMessage") ?: ""
                // A missing pid is logged as 0.
                val pid = (data?.getStringExtra("pid") ?: "0").toInt()

                val result = when (playResult) {
                    PromotionVideoActivity.VIDEO_PLAY_FINISHED -> {
                        logVideoEnd(pid)
                        ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.PromotionFinishPlayback, "")
                    }
                    PromotionVideoActivity.VIDEO_PLAY_CANCELED -> {
                        logVideoClose(pid, "button", "", runtime)
                        ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.PromotionCancelPlayback, "")
                    }
                    PromotionVideoActivity.UNABLE_TO_PLAY -> {
                        logVideoClose(pid, "forced", errorMessage, runtime)
                        ResultAPI(ResultAPI.UNKNOWN, ResultAPI.Code.PromotionYTPlayerError, "unable to play")
                    }
                    else -> {
                        logVideoClose(pid, "forced", "undefined", runtime)
                        ResultAPI(ResultAPI.Code.PromotionYTPlayerError, "unknown error")
                    }
                }
                mPromotionDialog?.onPlaybackFinish(result)
            }
        } else if (resultCode == Activity.RESULT_CANCELED && requestCode == YOUTUBE_VIDEO_PLAY_REQUEST) {
            // A cancelled result always reports a player error to the dialog. The close log is
            // sent only when the activity returned a pid and a video pid was saved earlier.
            val result = ResultAPI(ResultAPI.UNKNOWN, ResultAPI.Code.PromotionYTPlayerError, "unknown error")
            val pidStr = data?.getStringExtra("pid")
            if (!pidStr.isNullOrBlank()) {
                val pid = pidStr.toInt()
                val savedPid = Property.INSTANCE.getValue(PromotionKeys.VIDEO_PROMOTION_PID)
                if (!savedPid.isNullOrBlank()) {
                    logVideoClose(pid, "forced", "unknown", runtime)
                }
            }
            mPromotionDialog?.onPlaybackFinish(result)
        }
    }

    /**
     * Sends the download-info (cpi) request only when the app version differs from the stored one
     * (see isUpdatedDownloadInfo).
     */
    fun requestDownloadInfo(authType: String) {
        if (isUpdatedDownloadInfo()) {
            PromotionNetwork.cpi(authType, DownloadInfoResponseHandler)
        }
    }

    /**
     * Requests News navigation data; NavigationResponseHandler receives it.
     */
    fun requestNavigation() {
        PromotionNetwork.navigation(NavigationResponseHandler)
    }

    /**
     * Saves today's day stamp under "offauto" plus key. showPromotion compares it with the current
     * day to skip NEWS or NOTICE for the rest of the day unless forced.
     */
    fun saveForceTime(key: String) {
        val currentTime = "${Calendar.getInstance()[Calendar.YEAR]}${Calendar.getInstance()[Calendar.MONTH]}${Calendar.getInstance()[Calendar.DAY_OF_MONTH]}"
        Property.INSTANCE.setValue("offauto$key", currentTime)
        LoggerImpl.i(Promotion.TAG, "saveForceTime key: offauto$key, value: $currentTime")
        Property.INSTANCE.writeProperties()
    }
}

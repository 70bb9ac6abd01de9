/*
 * Shows a promotion dialog of web views and image banners inside an activity and keeps it in step
 * with the activity's lifecycle. onCreate turns on slow-network handling in the image loader,
 * publishes its listener and the built dialog through PromotionImpl's shared fields, and shows the
 * dialog. The listener maps dialog events to OPENED, START_PLAYBACK, FINISH_PLAYBACK, CLOSED or
 * GOBACK callbacks, and each closing or playback-finish event ends the activity. Banner image
 * loads and touches are reported to the server through PromotionNetwork, and a successful click
 * opens the banner's link as a scheme. onDestroy forces the close path, dismisses the dialog if
 * needed and restores the image loader setting.
 */
package com.galvivo.promotion

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.Scheme
import com.galvivo.ui.promotion.PromotionView
import com.galvivo.ui.promotion.PromotionViewImageBanner
import org.json.JSONObject
import com.nostra13.universalimageloader.core.ImageLoader as d
import java.util.ArrayList
import java.util.LinkedHashMap

internal class PromotionLifecycle(
    private val webViewInfoList: ArrayList<PromotionNetwork.WebViewInfo>,
    private val bShowAlways: Boolean,
    private val apiName: String,
    private val promotionWebviewType: Promotion.PromotionWebviewType?,
    private val listener: Promotion.PromotionViewListener?
): OnActivityLifecycle() {
    /**
     * Set only in onCreate, while onConfigurationChanged and onDestroy both read it, so neither
     * may run before onCreate.
     */
    private lateinit var dialog: PromotionDialog

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        PromotionImpl.onActivityResult(activity, requestCode, resultCode, data)
    }

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        super.onConfigurationChanged(activity, newConfig)

        // Rebuilds the dialog's views after a configuration change such as rotation, keeping the
        // same dialog instance and shared state.
        dialog.reCreateViews()
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        // Switched on while the promotion view is shown, switched off again in onDestroy
        d.getInstance().handleSlowNetwork(true)

        val promotionDialogListener = object : PromotionDialog.Listener {
            override fun onDialogShow() {
                val result = ResultAPI()
                LoggerImpl.apiCallbackLog(Promotion.TAG, apiName, result.toString())

                listener?.onPromotionView(result, Promotion.PromotionViewResultType.OPENED)
            }

            override fun onPlaybackStart(result: ResultAPI) {
                listener?.onPromotionView(result, Promotion.PromotionViewResultType.START_PLAYBACK)
            }

            // Finishing the activity here leads to onDestroy, which then runs needDialogClosed
            // through the shared listener.
            override fun onPlaybackFinish(result: ResultAPI) {
                listener?.onPromotionView(result, Promotion.PromotionViewResultType.FINISH_PLAYBACK)

                activity.finish()
            }

            override fun needDialogClosed(result: ResultAPI, url: String) {
                PromotionImpl.mPromotionDialog?.let {
                    it.dismissPromotion()
                    PromotionImpl.mPromotionDialogListener = null
                    PromotionImpl.mShowing = false

                    LoggerImpl.apiCallbackLog(Promotion.TAG, apiName, result.toString())

                    // Only the BANNER and BANNER_DETAIL types report CLOSED on this path, while
                    // any other type, including null, reports GOBACK.
                    if (promotionWebviewType == Promotion.PromotionWebviewType.BANNER_DETAIL || promotionWebviewType == Promotion.PromotionWebviewType.BANNER) {
                        listener?.onPromotionView(result, Promotion.PromotionViewResultType.CLOSED)
                    } else {
                        listener?.onPromotionView(result, Promotion.PromotionViewResultType.GOBACK)
                    }
                }
                PromotionImpl.mPromotionDialog = null

                activity.finish()
            }

            // Like the overload with a url, but it always reports CLOSED, and it is the one
            // onDestroy calls.
            override fun needDialogClosed(result: ResultAPI) {
                PromotionImpl.mPromotionDialog?.let {
                    it.dismissPromotion()
                    PromotionImpl.mPromotionDialogListener = null
                    PromotionImpl.mShowing = false

                    LoggerImpl.apiCallbackLog(Promotion.TAG, apiName, result.toString())

                    listener?.onPromotionView(result, Promotion.PromotionViewResultType.CLOSED)
                }

                PromotionImpl.mPromotionDialog = null

                activity.finish()
            }
        }
        PromotionImpl.mPromotionDialogListener = promotionDialogListener

        dialog = PromotionDialog.Builder(
            activity,
            PromotionImpl.convertWebViewInfoList(webViewInfoList),
            promotionDialogListener
        )
            .setShowAlways(bShowAlways)
            .setSchemeHandler {
                return@setSchemeHandler PromotionImpl.processPromotionScheme(it)
            }
            .setPostDataGenerator { webViewInfo: PromotionView.WebViewInfo, url: String ->
                return@setPostDataGenerator PromotionImpl.generatePromotionViewPostData(webViewInfo, url)
            }
            .setImageBannerListener(object :PromotionViewImageBanner.PromotionViewImageBannerListener{
                // Converts the UI WebViewInfo to the network type by parsing its string form as
                // JSON, and sends the open log with an empty callback, so its result is ignored.
                override fun onLoadingComplete(webViewInfo: PromotionView.WebViewInfo) {
                    // 이미지로드 완료 후 서버로 배너 오픈 정보 전달(로딩 된 이미지만)
                    PromotionNetwork.newsLogOpenAPI(PromotionNetwork.WebViewInfo(JSONObject(webViewInfo.toString()))){}
                }

                override fun onTouch(webViewInfo: PromotionView.WebViewInfo) {
                    // 클릭 정보를 서버에 전달
                    val wInfo = PromotionNetwork.WebViewInfo(JSONObject(webViewInfo.toString()))

                    // The banner link is opened only after the click log succeeds with result code
                    // 200, and any other outcome just logs the response.
                    PromotionNetwork.newsLogClickAPI(wInfo) { newsLogClickBanner ->
                        if (!newsLogClickBanner.response.isSuccess) {
                            LoggerImpl.wL(Promotion.TAG, "[newsLogClick] request failed : ${newsLogClickBanner.response}")
                        } else {
                            if (newsLogClickBanner.response.resultCode != 200) {
                                LoggerImpl.wL(Promotion.TAG, "[newsLogClick] response failed : ${newsLogClickBanner.response}")
                                return@newsLogClickAPI
                            }

                            // With a null or blank interwork URL, the link is built from the
                            // banner link plus click ids from the response; otherwise the
                            // interwork URL is used unchanged.
                            val url = if (webViewInfo.bannerDetail?.interworkUrl.isNullOrBlank()){
                                val builder = StringBuilder()
                                builder.append(webViewInfo.bannerDetail?.bannerLink)

                                if(!newsLogClickBanner.response.tail.isBlank()){
                                    builder.append("&cid=")
                                    builder.append(newsLogClickBanner.response.id)
                                    builder.append("&tid=")
                                    builder.append(newsLogClickBanner.response.tail)
                                }

                                builder.toString()
                            } else webViewInfo.bannerDetail?.interworkUrl

                            val uri = Uri.parse(url)
                            val params = LinkedHashMap<String, String>()
                            // Every query parameter is copied in URI order, which the
                            // LinkedHashMap keeps. A parameter whose lookup throws is printed and
                            // left out while the rest are still collected.
                            for (param in uri.queryParameterNames) {
                                try {
                                    params[param] = uri.getQueryParameter(param)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }

                            // The Scheme carries the parsed parts together with the full URI
                            // string, so PromotionImpl.processPromotionScheme sees the same fields
                            // as for dialog-driven schemes.
                            val scheme = Scheme(uri.scheme, uri.host, uri.path, params, uri.toString())

                            // 스킴 처리는 메인 스레드에서 실행
                            val handler = Handler(Looper.getMainLooper())
                            handler.post{
                                PromotionImpl.processPromotionScheme(scheme)
                            }
                        }
                    }
                }
            })
            .build()
        PromotionImpl.mPromotionDialog = dialog

        dialog.show()
    }

    override fun onDestroy(activity: Activity) {
        // After a normal close the shared listener is already null, so this only forces the CLOSED
        // path when the activity is destroyed another way.
        PromotionImpl.mPromotionDialogListener?.needDialogClosed(ResultAPI())

        // The dialog is dismissed directly only when the base class's isCalledFinish flag is
        // false.
        if (!isCalledFinish) dialog.dismiss()

        d.getInstance().handleSlowNetwork(false)
        super.onDestroy(activity)
    }
}

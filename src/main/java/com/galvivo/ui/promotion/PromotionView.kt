package com.galvivo.ui.promotion

import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.galvivo.ui.HiveWebView
import com.galvivo.ui.HiveWebViewClient
import com.galvivo.ui.Resource
import com.galvivo.ui.Scheme
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.getResourceContext
import org.json.JSONObject

/**
 * One promotion page of the promotion dialog: the page at [WebViewInfo.url] in a web view, posted the data that
 * [postDataGenerator] makes, with a close button. Links of the page that are no web address go to
 * [schemeHandler]. [onCreateView] builds the view once it is made (the dialog calls it), [show] loads it.
 */
open class PromotionView(activity: Activity, webViewInfo: WebViewInfo, showAlways: String) : FrameLayout(activity) {

    /** What the page's buttons ask of the dialog. */
    interface ButtonClickedListener {
        fun onClose()

        /** Not to show this page again today. */
        fun onForce(typeWebView: String, pid: Int)
    }

    val mActivity: Activity = activity
    val mWebViewInfo: WebViewInfo = webViewInfo
    /** "on" when the page is shown whatever the player chose before, "off" otherwise. */
    val mShowAlways: String = showAlways
    lateinit var mRoot: PromotionView
    var mWebView: HiveWebView? = null
    var mUrl: String? = webViewInfo.url
    var promotion_view_spinner: ProgressBar? = null
    var buttonClickedListener: ButtonClickedListener? = null
    var schemeHandler: ((Scheme) -> Boolean)? = null
    var postDataGenerator: ((WebViewInfo, String) -> String)? = null

    open fun onCreateView(url: String) {
        mUrl = url
        mRoot = View.inflate(
            mActivity.getResourceContext(),
            Resource.getLayoutId(mActivity.getResourceContext(), "promotion_view_full"),
            this
        ) as PromotionView
        promotion_view_spinner = mRoot.findViewById(Resource.getViewId(mActivity, "promotion_view_spinner"))
        mWebView = onCreateWebView()
        mRoot.findViewById<View>(Resource.getViewId(mActivity, "iv_promotion_view_full_close_button")).setOnClickListener {
            buttonClickedListener?.onClose()
        }
    }

    open fun onCreateWebView(): HiveWebView =
        mRoot.findViewById(Resource.getViewId(mActivity, "promotion_view_full_webview"))

    /** Builds the view again, as after a rotation. */
    open fun reCreate() {
        removeAllViewsInLayout()
        onCreateView(mUrl ?: "")
        show()
    }

    open fun show() {
        showWebView(mUrl ?: "")
    }

    open fun showWebView(url: String) {
        val webView = mWebView ?: return
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : HiveWebViewClient() {
            override fun schemeEvent(view: WebView, scheme: Scheme): Boolean = schemeHandler?.invoke(scheme) ?: false

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                promotion_view_spinner?.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView, url: String) {
                promotion_view_spinner?.visibility = View.GONE
            }
        }
        val postData = postDataGenerator?.invoke(mWebViewInfo, mShowAlways)
        Logger.d("[PromotionView] show $url post $postData")
        if (postData == null) webView.loadUrl(url) else webView.postUrl(url, postData.toByteArray(Charsets.UTF_8))
    }

    /** One page of the promotion server's init reply. */
    class WebViewInfo(private val json: JSONObject) {
        val url: String = json.optString("url")
        val typeWebView: String = json.optString("type_webview")
        val contentKey: String = json.optString("content_key")
        val pid = json.optInt("pid")
        val bannerDetail = json.optJSONObject("banner_detail")?.let { BannerDetail(it) }

        override fun toString() = json.toString()
    }

    /** The image banner of a page: its pictures, where a touch leads, and the event's remaining time. */
    class BannerDetail(json: JSONObject) {
        val imageUrl: String = json.optString("image")
        val portImageUrl: String = json.optString("port_image")
        val landImageUrl: String = json.optString("land_image")
        val bannerLink: String = json.optString("link")
        val interworkUrl: String = json.optString("interwork_url")
        val eventPeriod = json.optJSONObject("event_period")?.let { EventPeriod(it) }
    }

    class EventPeriod(json: JSONObject) {
        /** "y" when the remaining time is shown. */
        val visiable: String = json.optString("visiable", "n")
        val message: String = json.optString("message")
        val time: String = json.optString("time")
    }
}

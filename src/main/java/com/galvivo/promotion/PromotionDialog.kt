package com.galvivo.promotion

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.FrameLayout
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Property
import com.galvivo.ui.Scheme
import com.galvivo.ui.promotion.PromotionView
import com.galvivo.ui.promotion.PromotionViewImageBanner
import java.util.Calendar
import java.util.LinkedList
import org.json.JSONObject

/**
 * The promotion dialog: the pages of an init reply, one at a time over the activity that hosts it, the others waiting
 * until the one shown closes. A page that the player chose not to see again today is left out unless the dialog shows
 * always. When no page is left the dialog tells its [Listener] to close. Made by its [Builder].
 */
class PromotionDialog private constructor(
    private val activity: Activity,
    private val webViewInfoList: ArrayList<PromotionView.WebViewInfo>,
    private val listener: Listener,
    private val showAlways: Boolean,
    private val schemeHandler: ((Scheme) -> Boolean)?,
    private val postDataGenerator: ((PromotionView.WebViewInfo, String) -> String)?,
    private val imageBannerListener: PromotionViewImageBanner.PromotionViewImageBannerListener?
) : Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen) {

    /** What the dialog tells its owner. */
    interface Listener {
        fun onDialogShow() {}
        fun needDialogClosed(result: ResultAPI)
        /** Closed by the page's [scheme] (go back). */
        fun needDialogClosed(result: ResultAPI, scheme: String) = needDialogClosed(result)
        fun onPlaybackStart(result: ResultAPI) {}
        fun onPlaybackFinish(result: ResultAPI) {}
    }

    /** The dialog's builder: whether it shows always, the pages' post data, the image banners' listener, the pages' links. */
    class Builder(
        private val activity: Activity,
        private val webViewInfoList: ArrayList<PromotionView.WebViewInfo>,
        private val listener: Listener
    ) {
        private var showAlways = false
        private var schemeHandler: ((Scheme) -> Boolean)? = null
        private var postDataGenerator: ((PromotionView.WebViewInfo, String) -> String)? = null
        private var imageBannerListener: PromotionViewImageBanner.PromotionViewImageBannerListener? = null

        fun setShowAlways(showAlways: Boolean) = apply { this.showAlways = showAlways }

        fun setPostDataGenerator(postDataGenerator: (PromotionView.WebViewInfo, String) -> String) = apply { this.postDataGenerator = postDataGenerator }

        fun setImageBannerListener(imageBannerListener: PromotionViewImageBanner.PromotionViewImageBannerListener) =
            apply { this.imageBannerListener = imageBannerListener }

        fun setSchemeHandler(schemeHandler: (Scheme) -> Boolean) = apply { this.schemeHandler = schemeHandler }

        fun build() = PromotionDialog(activity, webViewInfoList, listener, showAlways, schemeHandler, postDataGenerator, imageBannerListener)
    }

    /** The pages that the player chose not to see again today. */
    object HiddenPages {
        private fun today() = Calendar.getInstance().let { "${it[Calendar.YEAR]}${it[Calendar.MONTH]}${it[Calendar.DAY_OF_MONTH]}" }

        fun isHiddenToday(typeWebview: String, pid: Int) = Property.INSTANCE.getValue("offauto$typeWebview$pid") == today()

        /** The page [pid] of [typeWebview] is not to be shown again today. */
        fun hideToday(typeWebview: String, pid: Int) {
            Property.INSTANCE.setValue("offauto$typeWebview$pid", today())
            Property.INSTANCE.writeProperties()
            LoggerImpl.i(Promotion.TAG, "[PromotionDialog] offauto $typeWebview $pid")
        }
    }

    private val mainLayout = FrameLayout(activity)
    private val queue = LinkedList<PromotionView>()

    init {
        setCancelable(false)
        setContentView(mainLayout)
    }

    private val showAlwaysText get() = if (showAlways) "on" else "off"

    private fun makeView(webViewInfo: PromotionView.WebViewInfo, withPost: Boolean = true): PromotionView {
        val view = if (webViewInfo.bannerDetail != null) {
            PromotionViewImageBanner(activity, webViewInfo, showAlwaysText).apply {
                setOnPromotionViewImageBannerListener(imageBannerListener)
            }
        } else {
            PromotionView(activity, webViewInfo, showAlwaysText)
        }
        view.schemeHandler = schemeHandler
        if (withPost) view.postDataGenerator = postDataGenerator
        view.buttonClickedListener = object : PromotionView.ButtonClickedListener {
            override fun onClose() = closeView(view, "")
            override fun onForce(typeWebView: String, pid: Int) = HiddenPages.hideToday(typeWebView, pid)
        }
        view.onCreateView(webViewInfo.url)
        return view
    }

    private fun addAndShow(view: PromotionView) {
        mainLayout.addView(view)
        mainLayout.visibility = View.VISIBLE
        if (view is PromotionViewImageBanner) {
            view.addViewSelf(mainLayout)
            mainLayout.visibility = View.GONE
        }
        view.show()
    }

    override fun show() {
        webViewInfoList.forEach { webViewInfo ->
            if (!showAlways && HiddenPages.isHiddenToday(webViewInfo.typeWebView, webViewInfo.pid)) {
                LoggerImpl.i(Promotion.TAG, "[PromotionDialog] ${webViewInfo.typeWebView} ${webViewInfo.pid} is not shown again today")
                return@forEach
            }
            val view = makeView(webViewInfo)
            if (mainLayout.childCount == 0) addAndShow(view) else queue.add(view)
        }
        if (mainLayout.childCount == 0) {
            listener.needDialogClosed(ResultAPI())
            return
        }
        super.show()
        listener.onDialogShow()
    }

    /** Closes [view] (the one shown when null) and shows the next; when none is left, the dialog is to close. */
    private fun closeView(view: PromotionView?, source: String) {
        (view ?: mainLayout.getChildAt(mainLayout.childCount - 1))?.let { mainLayout.removeView(it) }
        queue.poll()?.let { addAndShow(it) }
        if (mainLayout.childCount == 0) {
            if (source.isEmpty()) listener.needDialogClosed(ResultAPI()) else listener.needDialogClosed(ResultAPI(), source)
        }
    }

    override fun onBackPressed() = closeView(null, "")

    /** Closes the page shown. */
    fun closeCurrentView() = closeView(null, "")

    /** Closes the page shown for the page's link [source]. */
    fun closeCurrentView(source: String) = closeView(null, source)

    /** Closes every page. */
    fun closeAllViews() {
        mainLayout.removeAllViews()
        queue.clear()
        listener.needDialogClosed(ResultAPI())
    }

    /** Dismisses the dialog when a promotion closed. */
    fun dismissPromotion() = dismiss()

    /** Dismisses the dialog when the offerwall closed. */
    fun dismissOfferwall() = dismiss()

    /** The activity that hosts the dialog. */
    fun getHostActivity(): Activity = activity

    /** Builds the pages shown again, after the configuration changed. */
    fun reCreateViews() {
        for (index in 0 until mainLayout.childCount) (mainLayout.getChildAt(index) as? PromotionView)?.reCreate()
    }

    /** A video that a page started has finished. */
    fun onPlaybackFinish(result: ResultAPI) = listener.onPlaybackFinish(result)

    /** A page started a video. */
    fun onPlaybackStart(result: ResultAPI) = listener.onPlaybackStart(result)

    /** Shows [url] full screen in place of the page shown. */
    fun showFullScreen(url: String) {
        mainLayout.getChildAt(mainLayout.childCount - 1)?.let { mainLayout.removeView(it) }
        addAndShow(makeView(PromotionView.WebViewInfo(JSONObject().put("url", url)), false))
    }
}

/*
 * Shows a full-screen dialog whose web view POSTs form data to a URL, then waits for the page to
 * navigate to a matching scheme link and hands the chosen value to a listener when the dialog
 * closes. The constructors build the whole dialog at once through onCreateWebViewDialog, which
 * inflates the layout, scales the top bar to the screen width, wires the close-button highlight
 * and starts the POST load. show() then puts the dialog on screen from the main thread.
 * WebViewCallBack shows a progress dialog while pages load and, on the first matching scheme
 * event, stores select and dismisses the dialog, which fires onWebViewFinish. Releasing the close
 * button also dismisses it, and select stays null if no scheme arrived first.
 */
package com.galvivo.auth

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.galvivo.Auth
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Android
import com.galvivo.ui.HiveWebView
import com.galvivo.ui.HiveWebViewClient
import com.galvivo.ui.Resource
import com.galvivo.ui.Scheme
import com.galvivo.ui.effect.ColorAnimation

import java.io.UnsupportedEncodingException

class LoginCenterSelectDialog {
    private var authLoginCenterSelectDialogListener: AuthLoginCenterSelectDialogListener? = null
    /**
     * Value passed to onWebViewFinish on dismissal; only schemeEvent assigns it, so it stays null
     * when the user closes the dialog first.
     */
    private var select: String? = null
    /**
     * Compared in schemeEvent against the incoming link; only the first constructor sets scheme
     * and host, so under the second they stay null.
     */
    private var scheme: String? = null
    private var host: String? = null
    private lateinit var topLayout: RelativeLayout
    private lateinit var hiveLogo: ImageView
    private lateinit var closeButtonText: TextView
    private lateinit var closeButton: ImageView
    private lateinit var closeButtonTextAnimation: ColorAnimation
    private lateinit var closeButtonAnimation: ColorAnimation
    internal val activity: Activity
    private lateinit var webViewDialog: Dialog
    val isShowing: Boolean
        get() = if (::webViewDialog.isInitialized) webViewDialog.isShowing else false

    /**
     * The dialog must be built last, because onCreateWebViewDialog reads activity and assigns
     * every lateinit view field.
     */
    constructor(activity: Activity, url: String, postData: String, scheme: String, host: String, onPostWebViewListener: AuthLoginCenterSelectDialogListener?) {
        LoggerImpl.iL(Auth.TAG, "[AuthLoginCenterSelectDialog] url : $url , postData : $postData")
        LoggerImpl.iR(Auth.TAG, "[AuthLoginCenterSelectDialog] url : $url")
        this.activity = activity
        this.scheme = scheme
        this.host = host
        this.authLoginCenterSelectDialogListener = onPostWebViewListener
        this.webViewDialog = onCreateWebViewDialog(url, postData)
    }

    constructor(activity: Activity, url: String, postData: String, onPostWebViewListener: AuthLoginCenterSelectDialogListener?) {
        LoggerImpl.iL(Auth.TAG, "[AuthLoginCenterSelectDialog] url : $url , postData : $postData")
        LoggerImpl.iR(Auth.TAG, "[AuthLoginCenterSelectDialog] url : $url")
        this.activity = activity
        this.authLoginCenterSelectDialogListener = onPostWebViewListener
        this.webViewDialog = onCreateWebViewDialog(url, postData)
    }

    /**
     * Called from the dialog's dismiss listener, once per dismissal, with whatever select holds at
     * that moment.
     */
    interface AuthLoginCenterSelectDialogListener {
        fun onWebViewFinish(select: String?)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun createWebView(webView: HiveWebView, strURL: String, postData: String): View {
        var postData = postData
        if (TextUtils.isEmpty(postData)) {
            postData = ""
        }
        webView.settings.setBuiltInZoomControls(true)
        webView.settings.setUseWideViewPort(true)
        webView.setPadding(0, 0, 0, 0)
        // The client is installed before the load starts, so page events from the first request
        // already reach the progress dialog and scheme handling.
        webView.webViewClient = WebViewCallBack()
        webView.getSettings().setJavaScriptEnabled(true)
        try {
            val `in` = postData.toByteArray(Charsets.UTF_8)
            webView.postUrlCI(strURL, `in`)
        } catch (e: UnsupportedEncodingException) {
            LoggerImpl.w(Auth.TAG, "[LoginCenterSelectDialog] createWebView Exception : $e")
        }

        return webView
    }

    /**
     * textRect spans from the text's left/top to the arrow's right/bottom, so both views act as
     * one button. Event coordinates are local to the text view, so adding textRect.left/top maps
     * them into parent space. Example: text left 500, arrow left 560, a touch at x=5 on the arrow
     * is shifted to 65, giving 565, which is inside. Releasing inside delays dismiss by duration.
     * Releasing outside, or moving out of the rect, reverses the highlight. Actions other than
     * down, move and up return false.
     */
    private fun onCloseButtonTouch(event: MotionEvent, duration: Long): Boolean {
        val textRect = Rect(closeButtonText.left, closeButtonText.top, closeButton.right, closeButton.bottom)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                closeButtonTextAnimation.startChangeAnimation()
                closeButtonAnimation.startChangeAnimation()
            }
            MotionEvent.ACTION_MOVE -> if (textRect.contains(textRect.left + event.x.toInt(), textRect.top + event.y.toInt())) {
                closeButtonTextAnimation.startChangeAnimation()
                closeButtonAnimation.startChangeAnimation()
            } else {
                closeButtonTextAnimation.startReverseAnimation()
                closeButtonAnimation.startReverseAnimation()
            }
            MotionEvent.ACTION_UP -> if (textRect.contains(textRect.left + event.x.toInt(), textRect.top + event.y.toInt())) {
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({ dismiss() }, duration)
            } else {
                closeButtonTextAnimation.startReverseAnimation()
                closeButtonAnimation.startReverseAnimation()
            }
            else -> return false
        }
        return true
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun onCreateWebViewDialog(strURL: String, strData: String): Dialog {
        // The dismiss listener runs for every dismissal path, close button or scheme match alike,
        // so the listener always gets the final select.
        val dialog = Dialog(activity, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen)
        dialog.setOnDismissListener {
            if (authLoginCenterSelectDialogListener != null) {
                authLoginCenterSelectDialogListener!!.onWebViewFinish(select)
            }
        }
        // Layout and view ids are looked up by name at run time; a missing view makes the non-null
        // cast below throw.
        val idContentView = Resource.getLayoutId(activity, "social_dialog")
        dialog.setContentView(idContentView)

        topLayout = dialog.findViewById(Resource.getViewId(activity, "social_DialogTopBar")) as RelativeLayout
        val socialHiveWebview = dialog.findViewById(Resource.getViewId(activity, "social_HiveWebview")) as HiveWebView
        val spinner = dialog.findViewById(Resource.getViewId(activity, "social_HiveSpinner")) as ProgressBar
        hiveLogo = dialog.findViewById(Resource.getViewId(activity, "social_HiveHome")) as ImageView
        closeButton = dialog
                .findViewById(Resource.getViewId(activity, "social_BackToGameArrow")) as ImageView
        closeButtonText = dialog
                .findViewById(Resource.getViewId(activity, "social_BackToGame")) as TextView

        //Scale UI
        updateNativeTopBar()

        spinner.visibility = View.GONE

        // Pressed-state colours at alpha 117 of 255: translucent white for the text, translucent
        // black for the arrow.
        val textActive1 = Color.argb(117, 255, 255, 255)
        val textActive2 = Color.argb(117, 0, 0, 0)

        // init btn animation
        closeButtonTextAnimation = ColorAnimation(closeButtonText, Color.WHITE, textActive1, 150)
        closeButtonAnimation = ColorAnimation(closeButton, Color.TRANSPARENT, textActive2, 150)

        closeButtonText.setOnTouchListener { v, event -> onCloseButtonTouch(event, 150) }

        closeButton.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // Shifts x by the gap between the arrow's and the text's left edges, so the shared
                // handler sees the touch in the text view's frame.
                event.setLocation(event.x + (closeButton.left - closeButtonText.left), event.y)

                return onCloseButtonTouch(event, 150)
            }
        })

        // The return value is not needed; the web view already sits in the inflated layout.
        createWebView(socialHiveWebview, strURL, strData)
        return dialog
    }


    /**
     * Scales a design value by the screen width in dp, using separate width buckets for landscape
     * and portrait. Example: landscape 800 dp wide matches the 768 bucket, so 68/1.25 = 54.4 dp.
     * That is floored to 54, and applyDimension at density 2 gives 108 px. With lblSize true the
     * px conversion is skipped, so 28 becomes round(22.4) = 22.
     */
    private fun setTopBarSize(pixelValue: Int, lblSize: Boolean): Int {
        val resources = activity.resources
        val metrics = resources.displayMetrics
        val size: Point
        // In multi-window mode the window's size is used; otherwise the full physical display size
        // is used.
        size = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode) {
            Android.getDisplaySize(activity)
        } else {
            Android.getRealDisplaySize(activity)
        }
        var tempWidth = size.x / metrics.density
        val tempHeight = size.y / metrics.density

        val resultSizeDp: Float

        // Landscape only when width exceeds height; a square screen uses the portrait table.
        if (tempWidth > tempHeight) {
            resultSizeDp = when {
                tempWidth >= 1024f -> pixelValue / 1.0f
                tempWidth >= 768f -> pixelValue / 1.25f
                tempWidth >= 736f -> pixelValue / 1.3043478260869565f
                tempWidth >= 640f -> pixelValue / 1.5f
                tempWidth >= 568f -> pixelValue / 1.6901408450704225f
                else -> pixelValue / 2.0f
            }
        } else {
            resultSizeDp = when {
                tempWidth >= 640f -> pixelValue / 1.0f
                tempWidth >= 600f -> pixelValue / 1.0666666666666667f
                tempWidth >= 480f -> pixelValue / 1.3333333333333333f
                tempWidth >= 414f -> pixelValue / 1.5458937198067633f
                tempWidth >= 360f -> pixelValue / 1.7777777777777777f
                else -> pixelValue / 2.0f
            }
        }

        var resultSize = resultSizeDp
        if (!lblSize)
            // The dp value is floored before conversion, so fractional dp never rounds up.
            resultSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Math.floor(resultSize.toDouble()).toInt().toFloat(), metrics)
        return Math.round(resultSize)
    }

    private fun updateNativeTopBar() {

        var lp: RelativeLayout.LayoutParams?

        topLayout.layoutParams.height = setTopBarSize(68, false)

        //Hive Logo
        lp = hiveLogo.layoutParams as RelativeLayout.LayoutParams
        lp!!.width = setTopBarSize(134, false)
        lp.height = setTopBarSize(44, false)
        lp.leftMargin = setTopBarSize(16, false)


        //close button
        lp = closeButton.layoutParams as RelativeLayout.LayoutParams
        lp!!.width = setTopBarSize(16, false)
        lp.height = setTopBarSize(26, false)
        lp.rightMargin = setTopBarSize(20, false)

        lp = closeButtonText.layoutParams as RelativeLayout.LayoutParams
        lp!!.rightMargin = setTopBarSize(10, false)
        // The label keeps the unconverted value, because TextView.setTextSize(float) already
        // interprets it as scaled pixels.
        closeButtonText.textSize = setTopBarSize(28, true).toFloat()

        // Redraws the bar so the edited layout params take effect.
        topLayout.invalidate()
    }

    internal fun dismiss() {
        webViewDialog.dismiss()
    }

    fun show() {
        LoggerImpl.i(Auth.TAG, "[AuthLoginCenterSelectDialog] show")
        // Posting to the main looper lets callers invoke show() from any thread.
        Handler(Looper.getMainLooper()).post {
            webViewDialog.show()
        }
    }

    inner class WebViewCallBack : HiveWebViewClient() {
        /**
         * Set on the first matching scheme, so later matching links skip both branches and go to
         * the base class instead of dismissing twice.
         */
        var isProgressingScheme = false
        /**
         * Created lazily on the first page start and bound to the host activity.
         */
        internal val webProgressDialog: ProgressDialog by lazy {
            ProgressDialog(activity).apply {
                setMessage(setLoadingText())
                setCancelable(true)
            }
        }

        private fun setLoadingText(): String {
            // Falls back to a fixed English text when the resource lookup returns null.
            return Resource.getString("hive_logincenter_select_dialog_loading") ?: "Loading..."
        }

        override fun onPageFinished(view: WebView, url: String) {
            LoggerImpl.d(Auth.TAG, "[LoginCenterSelectDialog] onPageFinished url: $url")
            super.onPageFinished(view, url)
            if (webProgressDialog.isShowing) {
                webProgressDialog.dismiss()
            }
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            LoggerImpl.d(Auth.TAG, "[LoginCenterSelectDialog] onPageStarted url: $url")
            // Shown on every page start and closed in onPageFinished, so it stays up across
            // redirects until a page completes.
            webProgressDialog.show()
        }

        override fun schemeEvent(view: WebView, scheme: Scheme): Boolean {
            LoggerImpl.d(Auth.TAG, "[LoginCenterSelectDialog] schemeEvent: $scheme")
            try {
                if (TextUtils.equals(this@LoginCenterSelectDialog.scheme, scheme.scheme)
                        && TextUtils.equals(this@LoginCenterSelectDialog.host, scheme.host)
                        && !isProgressingScheme) {
                    isProgressingScheme = true
                    select = scheme.url

                    if (webProgressDialog.isShowing) {
                        webProgressDialog.dismiss()
                    }
                    webViewDialog.dismiss()
                    return true
                } else if (TextUtils.equals("c2s", scheme.scheme) && TextUtils.equals("logincenter", scheme.host)
                        && !isProgressingScheme) {
                    isProgressingScheme = true
                    select = scheme.parameter["vid"]
                    webViewDialog.dismiss()
                    return true
                }
            } catch (e: Exception) {
                LoggerImpl.w(Auth.TAG, "[LoginCenterSelectDialog] schemeEvent Exception : $e")
            }

            // Unmatched links, and any link that arrives after a match, are left to
            // HiveWebViewClient.
            return super.schemeEvent(view, scheme)
        }
    }
}

package com.galvivo.authv4

import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ProgressBar
import com.galvivo.ui.DialogResizer
import com.galvivo.ui.HiveWebView
import com.galvivo.ui.HiveWebViewClient
import com.galvivo.ui.R
import com.galvivo.ui.Resource
import com.galvivo.ui.Scheme
import com.galvivo.ui.view.HiveAnimationButton

/**
 * A sign-in web page in a full-screen dialog: [url] is posted [postData]; the page ends it by opening the scheme
 * [userAgent]://[affix] (any scheme when they are empty), which the listener gets, or the close button ends it
 * with none.
 */
open class AuthV4WebViewDialog(
    context: Activity,
    private val url: String,
    private val postData: String,
    private val userAgent: String?,
    private val affix: String?,
    val closeButtonType: CloseButtonType,
    private val listener: AuthV4WebViewDialogListener
) {
    enum class CloseButtonType { TYPE_NONE, TYPE_NORMAL, TYPE_THEME }

    interface AuthV4WebViewDialogListener {
        fun onWebViewFinish(scheme: String?)
        fun onReceivedError(errorCode: Int, description: String?, failingUrl: String?)
    }

    val activity: Activity = context
    var dialogResizer: DialogResizer? = null
    var webView: HiveWebView? = null
    var progressBar: ProgressBar? = null

    private var selectedScheme: String? = null
    private var finished = false
    private val dialog: AuthV4Dialog? by lazy {
        createWebViewDialog(AuthV4WebViewClient())?.apply {
            setOnDismissListener { finish { listener.onWebViewFinish(selectedScheme) } }
        }
    }

    private fun finish(report: () -> Unit) {
        if (finished) return
        finished = true
        report()
    }

    /** The dialog with its web page, close button and spinner, from the layout hive_authv4_dialog. */
    open fun createWebViewDialog(webViewClient: HiveWebViewClient): AuthV4Dialog? {
        val dialog = AuthV4Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
        dialog.setContentView(Resource.getLayoutId(activity, "hive_authv4_dialog"))
        dialogResizer = DialogResizer(dialog)
        webView = dialog.findViewById(Resource.getViewId(activity, "hive_authv4_webview"))
        progressBar = dialog.findViewById(Resource.getViewId(activity, "hive_authv4_webview_spinner"))
        val closeButton = dialog.findViewById<HiveAnimationButton>(Resource.getViewId(activity, "hive_authv4_close_button"))
        when (closeButtonType) {
            CloseButtonType.TYPE_NONE -> closeButton.visibility = View.GONE
            CloseButtonType.TYPE_NORMAL -> {
                closeButton.setImageResource(R.drawable.authv4_social_close_btn_down_to_up_dark)
                closeButton.setOffAnimationResourcesId(R.drawable.authv4_social_close_btn_up_to_down_dark)
                closeButton.setOnAnimationResourcesId(R.drawable.authv4_social_close_btn_down_to_up_dark)
            }
            CloseButtonType.TYPE_THEME -> {}
        }
        closeButton.setOnClickedListener(object : HiveAnimationButton.OnClickedListener {
            override fun onClick() {
                dialog.dismiss()
            }
        })
        setWebViewSettings(webViewClient)
        return dialog
    }

    fun setWebViewSettings(webViewClient: HiveWebViewClient, chromeClient: WebChromeClient? = null) {
        webView?.apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            this.webViewClient = webViewClient
            chromeClient?.let { webChromeClient = it }
        }
    }

    fun show() {
        dialog?.show()
        webView?.postUrl(url, postData.toByteArray())
    }

    fun dismiss() {
        dialog?.dismiss()
    }

    /** The page follows its host activity: paused with it and resumed with it. */
    fun onPause() {
        webView?.onPause()
    }

    fun onResume() {
        webView?.onResume()
    }

    /** Takes the page's scheme that ends the dialog, and reports a page that can't load. */
    open inner class AuthV4WebViewClient : HiveWebViewClient() {

        override fun schemeEvent(view: WebView, scheme: Scheme): Boolean {
            val matches = (userAgent.isNullOrEmpty() || scheme.scheme == userAgent) && (affix.isNullOrEmpty() || scheme.host == affix)
            if (matches) {
                selectedScheme = scheme.url
                dialog?.dismiss()
            }
            return matches
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            progressBar?.visibility = View.VISIBLE
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            progressBar?.visibility = View.GONE
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            if (request.isForMainFrame) {
                finish { listener.onReceivedError(error.errorCode, error.description?.toString(), request.url.toString()) }
                dialog?.dismiss()
            }
        }
    }
}

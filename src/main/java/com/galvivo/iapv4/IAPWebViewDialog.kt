package com.galvivo.iapv4

import android.app.Activity
import android.app.Dialog
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import com.galvivo.analytics.logger.LoggerImpl

/**
 * The purchase module's web page in a full-screen dialog: the Lebi charge page (posted [postData]) or the market
 * selection page ([html] when the server gives no page). A `c2s://marketSelectResult` link closes it; [listener]
 * gets that link, or null, when the dialog closes.
 */
class IAPWebViewDialog(
    activity: Activity,
    val actionType: ACTION_TYPE,
    val url: String,
    postData: String?,
    html: String? = null,
    private val listener: (String?) -> Unit
) {
    enum class ACTION_TYPE { ACTION_PAYMENT, ACTION_LEBISTORE }

    private var scheme: String? = null
    private val dialog = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
    val webView = WebView(activity)

    init {
        webView.webViewClient = object : WebViewClient() {
            @Deprecated("the form the API levels of the library answer")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val uri = Uri.parse(url)
                if (uri.scheme == "c2s" && uri.host == "marketSelectResult") {
                    scheme = url
                    dismiss()
                    return true
                }
                return false
            }
        }
        dialog.setCancelable(actionType == ACTION_TYPE.ACTION_LEBISTORE)
        dialog.setContentView(webView)
        dialog.setOnDismissListener { listener(scheme) }
        when {
            html != null -> webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
            postData != null -> webView.postUrl(url, postData.toByteArray())
            else -> webView.loadUrl(url)
        }
    }

    fun show() {
        LoggerImpl.i("[HiveIAP] IAPWebViewDialog show $actionType: $url")
        dialog.show()
    }

    fun dismiss() {
        if (dialog.isShowing) dialog.dismiss()
    }

    /** Follows a link of the page, as a tap on it does. */
    fun onLink(link: String) {
        if (!webView.webViewClient.shouldOverrideUrlLoading(webView, link)) webView.loadUrl(link)
    }
}

package com.galvivo.ui

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The library's web pages: http and https links load in the page, any other link is a [Scheme] for [schemeEvent].
 */
open class HiveWebViewClient : WebViewClient() {

    /** Handles [scheme]; true when it was handled. */
    open fun schemeEvent(view: WebView, scheme: Scheme): Boolean = false

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
        shouldOverrideUrlLoading(view, request.url.toString())

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        val scheme = Scheme(url)
        if (scheme.scheme == "http" || scheme.scheme == "https") return false
        return schemeEvent(view, scheme)
    }
}

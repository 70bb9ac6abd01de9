package com.galvivo.ui

import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The library's web pages' client: http(s) loads in the page, any other link goes to [schemeEvent] as a Scheme.
 */
open class HiveWebViewClient : WebViewClient() {

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        val uri = Uri.parse(url)
        if (uri.scheme == "http" || uri.scheme == "https") return false
        val parameter = HashMap<String, String>()
        if (uri.isHierarchical) uri.queryParameterNames.forEach { name -> parameter[name] = uri.getQueryParameter(name) ?: "" }
        return schemeEvent(view, Scheme(uri.scheme, uri.host, uri.path, parameter, url))
    }

    /** A scheme the page opened; true when it is handled. */
    open fun schemeEvent(view: WebView, scheme: Scheme): Boolean = false
}

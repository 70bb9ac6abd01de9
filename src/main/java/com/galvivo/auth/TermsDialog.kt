package com.galvivo.auth

import android.app.Activity
import android.app.Dialog
import android.content.res.Configuration
import android.widget.Button
import android.widget.LinearLayout
import com.galvivo.ui.DialogResizer
import com.galvivo.ui.HiveWebView

/**
 * The terms page at [url] with a close button.
 */
class TermsDialog(activity: Activity) : Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen) {

    val webView = HiveWebView(activity)
    val closeButton = Button(activity).apply {
        setText(android.R.string.ok)
        setOnClickListener { dismiss() }
    }

    @set:JvmName("setUrlProp")
    var url: String = ""

    fun setUrl(url: String) {
        this.url = url
    }

    init {
        val layout = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        layout.addView(closeButton)
        layout.addView(webView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(layout)
        DialogResizer(this)
    }

    override fun show() {
        super.show()
        webView.loadUrl(url)
    }

    fun onConfigurationChanged(newConfig: Configuration) {
        DialogResizer(this)
    }
}

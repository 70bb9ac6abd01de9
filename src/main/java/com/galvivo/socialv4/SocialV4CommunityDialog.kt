/*
 * Shows the community web page in a full-screen, translucent dialog built on AuthV4WebViewDialog.
 * createWebViewDialog inflates the layout, sets up the close button and installs two clients. The
 * chrome client answers the page's file-input requests by opening HivePicture's chooser and
 * passing back the picked Uri. The web view client intercepts the hivesocial scheme with host
 * sharesns, URL-decodes its url parameter and hands the title and url to SocialV4Impl.showShare.
 * Every other scheme is left to HiveWebViewClient.
 */
package com.galvivo.socialv4

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar
import com.prilerex.hiveprotocol.UrlManager
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.authv4.AuthV4Dialog
import com.galvivo.authv4.AuthV4WebViewDialog
import com.galvivo.social.HivePicture
import com.galvivo.ui.DialogResizer
import com.galvivo.ui.HiveWebView
import com.galvivo.ui.HiveWebViewClient
import com.galvivo.ui.R
import com.galvivo.ui.Resource
import com.galvivo.ui.Scheme
import com.galvivo.ui.view.HiveAnimationButton
import java.net.URLDecoder

/**
 * The URL is fixed to the community view and the close button to TYPE_NORMAL, so for this class
 * the when on closeButtonType below takes the TYPE_NORMAL branch.
 */
internal class SocialV4CommunityDialog(activity: Activity, postData: String, onPostWebViewListener: AuthV4WebViewDialog.AuthV4WebViewDialogListener) : AuthV4WebViewDialog(activity, UrlManager.CommunityWeb.view, postData, "", "", AuthV4WebViewDialog.CloseButtonType.TYPE_NORMAL, onPostWebViewListener) {

    override fun createWebViewDialog(webViewClient: HiveWebViewClient): AuthV4Dialog {
        // Full dialog
        val dialog: AuthV4Dialog = AuthV4Dialog(activity,
                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
        // Background color
        val colorDrawable = ColorDrawable(Color.BLACK)
        colorDrawable.alpha = 204 // 0.8 * 255
        dialog.window?.setBackgroundDrawable(colorDrawable)
        dialog.setContentView(Resource.getLayoutId(activity, "hive_authv4_dialog"))
        dialogResizer = DialogResizer(dialog)

        // The casts and the !! below throw if the layout lacks these ids or holds views of other
        // types.
        webView = dialog.findViewById<View>(Resource.getViewId(activity, "hive_authv4_webview")) as HiveWebView
        // Loading spinner
        progressBar = dialog.findViewById<View>(Resource.getViewId(activity, "hive_authv4_webview_spinner")) as ProgressBar
        val closeButton: HiveAnimationButton = dialog.findViewById(Resource.getViewId(activity, "hive_authv4_close_button"))!!
        // TYPE_NONE hides the button and TYPE_NORMAL swaps in the dark animation images. Any other
        // type keeps the button exactly as the layout defines it.
        when (closeButtonType) {
            AuthV4WebViewDialog.CloseButtonType.TYPE_NONE -> closeButton.visibility = View.GONE
            AuthV4WebViewDialog.CloseButtonType.TYPE_NORMAL -> {
                closeButton.setImageResource(R.drawable.authv4_social_close_btn_down_to_up_dark)
                closeButton.setOffAnimationResourcesId(R.drawable.authv4_social_close_btn_up_to_down_dark)
                closeButton.setOnAnimationResourcesId(R.drawable.authv4_social_close_btn_down_to_up_dark)
            }
            else -> {
            }
        }
        // The spinner starts hidden once the dialog is built.
        progressBar?.visibility = View.GONE

        // Close button click
        closeButton.setOnClickedListener(object : HiveAnimationButton.OnClickedListener {
            override fun onClick() {
                // This only dismisses the dialog; nothing else is done when the button is tapped.
                dialog.dismiss()
            }
        })

        // Both clients must be installed here, or the chooser and share scheme handling below
        // never runs for this web view.
        setWebViewSettings(SocialV4WebViewClient(), SocialV4ChromeClient())

        return dialog
    }

    open class SocialV4ChromeClient : WebChromeClient() {
        override fun onShowFileChooser(
                webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?): Boolean {

            val tag: String = "[SocialV4CommunityDialog]"
            LoggerImpl.i("$tag Call SocialV4ChromeClient.onShowFileChooser()")

            HivePicture.getPictureFromChooser(object: HivePicture.ChooserResultListener {
                override fun onChooserResult(result: ResultAPI, uri: Uri?) {
                    LoggerImpl.i("$tag HivePicture.onChooserResult()\nResultAPI: $result Uri: $uri")
                    // Exactly one onReceiveValue call is made on every path. It passes null when
                    // the chooser fails or returns no Uri, so the page's pending file input is
                    // always answered.
                    if (result.isSuccess() && uri != null) {
                        filePathCallback?.onReceiveValue(arrayOf(uri))
                    } else {
                        filePathCallback?.onReceiveValue(null)
                    }
                }
            })
            // Returning true tells WebView that the app shows the chooser itself and will deliver
            // the result through filePathCallback.
            return true
        }
    }

    open class SocialV4WebViewClient : HiveWebViewClient() {
        override fun schemeEvent(view: WebView, scheme: Scheme): Boolean {
            val tag: String = "[SocialV4WebViewClient]"

            LoggerImpl.d("${tag} schemeEvent: $scheme")

            return when {
                "hivesocial" == scheme.scheme && "sharesns" == scheme.host -> {
                    LoggerImpl.d("${tag} schemeEvent handle \"sharesns\"")

                    // A missing or null title becomes an empty string.
                    val title: String = scheme.parameter["title"] as String? ?:""
                    var url: String = ""
                    (scheme.parameter["url"] as String?)?.let {
                        try {
                            // The url is percent-decoded as UTF-8; for example "a%20b" becomes "a
                            // b". If decoding throws, url keeps its empty value.
                            url = (URLDecoder.decode(it, Charsets.UTF_8.name()))
                        } catch (e: Exception) {
                            LoggerImpl.d("$tag schemeEvent handle \"sharesns\"" + "\n exception: " + e.message)
                        }
                    } ?: run {
                        LoggerImpl.d("${tag} schemeEvent handle url is null")
                    }
                    // The share UI is opened even when url ended up empty.
                    SocialV4Impl.showShare(title, url)
                    // Returning true marks the scheme as handled by this client.
                    true
                }
                else -> {
                    super.schemeEvent(view, scheme)
                }
            }
        }
    }
}

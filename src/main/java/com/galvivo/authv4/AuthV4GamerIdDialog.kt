package com.galvivo.authv4

import android.app.Activity
import android.net.Uri
import com.galvivo.ResultAPI

/**
 * The gamer id page of a provider account: the player picks the game account to sign in with, which the page
 * returns as hive://gamerid?player=...
 */
class AuthV4GamerIdDialog(activity: Activity, theme: Int, url: String, postData: String, private val listener: DismissListener) {

    interface DismissListener {
        fun onDismiss(resultAPI: ResultAPI, player: String)
    }

    val webViewDialog = AuthV4WebViewDialog(activity, url, postData, "hive", "gamerid", AuthV4WebViewDialog.CloseButtonType.TYPE_NORMAL,
        object : AuthV4WebViewDialog.AuthV4WebViewDialogListener {
            override fun onWebViewFinish(scheme: String?) {
                if (scheme == null) {
                    listener.onDismiss(ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.AuthV4CancelDialog, "gamer id canceled"), "")
                } else {
                    listener.onDismiss(ResultAPI(), Uri.parse(scheme).getQueryParameter("player") ?: "")
                }
            }

            override fun onReceivedError(errorCode: Int, description: String?, failingUrl: String?) {
                listener.onDismiss(ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.AuthV4WebviewDialogError, "$errorCode $description"), "")
            }
        })

    fun show() = webViewDialog.show()

    fun dismiss() = webViewDialog.dismiss()

    fun onPause() {
        webViewDialog.webView?.onPause()
    }

    fun onResume() {
        webViewDialog.webView?.onResume()
    }
}

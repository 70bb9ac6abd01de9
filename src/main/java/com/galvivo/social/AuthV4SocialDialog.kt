package com.galvivo.social

import android.app.Activity
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.authv4.AuthV4WebViewDialog
import com.prilerex.hiveprotocol.UrlManager

/**
 * The customer-service pages of the player's account (inquiry, my inquiries, chatbot), with its sessions.
 */
class AuthV4SocialDialog(context: Activity, type: DialogType, additionalInfo: String? = null, private val dismissListener: DismissListener) {

    enum class DialogType { INQUIRY, MYINQUIRY, CHATBOT }

    interface DismissListener {
        fun onDismiss(result: ResultAPI)
    }

    val webViewDialog = AuthV4WebViewDialog(
        context,
        when (type) {
            DialogType.INQUIRY -> UrlManager.WithHive.inquiry
            DialogType.MYINQUIRY -> UrlManager.WithHive.myInquiry
            DialogType.CHATBOT -> UrlManager.WithHive.chatbot
        },
        AuthV4Impl.getSocialDialogPostData(additionalInfo), "", "", AuthV4WebViewDialog.CloseButtonType.TYPE_NORMAL,
        object : AuthV4WebViewDialog.AuthV4WebViewDialogListener {
            override fun onWebViewFinish(scheme: String?) = dismissListener.onDismiss(ResultAPI())

            override fun onReceivedError(errorCode: Int, description: String?, failingUrl: String?) =
                dismissListener.onDismiss(ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.AuthV4WebviewDialogError, "$errorCode $description"))
        })

    fun show() = webViewDialog.show()

    fun dismiss() = webViewDialog.dismiss()
}

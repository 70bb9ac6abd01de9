/*
 * Shows a web-view dialog for picking an identity provider when the host activity is created, and
 * starts sign-in with the chosen provider. The dialog's listener receives either a load error,
 * reported as a NETWORK failure, or a finish scheme. A blank scheme means the dialog was left
 * without a choice. Otherwise the idp query value is resolved to a ProviderType and passed to
 * AuthV4Impl.signIn. In every branch the host activity is finished afterwards. onDestroy dismisses
 * the dialog only when isCalledFinish() returns false.
 */
package com.galvivo.authv4

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import com.prilerex.hiveprotocol.UrlManager
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.ResultAPI.Code
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.ui.OnActivityLifecycle

/**
 * postData is sent to the IdP view. fApiName labels logs and the result given to
 * AuthV4Impl.onSignInFinish. The listener receives the final sign-in outcome.
 */
class SignInLifecycle(private val postData:String, private val fApiName:String, private val listener:AuthV4.AuthV4SignInListener):OnActivityLifecycle() {
    lateinit var dialog:AuthV4WebViewDialog

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        dialog = AuthV4WebViewDialog(
            activity, UrlManager.AuthV4.viewIdp, postData, "hive", "signin", AuthV4WebViewDialog.CloseButtonType.TYPE_NORMAL,
            object : AuthV4WebViewDialog.AuthV4WebViewDialogListener {
                override fun onReceivedError(errorCode: Int, description: String?, failingUrl: String?) {
                    // The full message includes the failing URL for dL, while dR gets a version
                    // without it. The result uses AuthV4WebviewDialogError under NETWORK.
                    val decription = "[showSignIn] webView Error : errorCode : ${errorCode} decsription : $description failingURL : $failingUrl"
                    LoggerImpl.dL(AuthV4.TAG, decription)
                    LoggerImpl.dR(AuthV4.TAG, "[showSignIn] webView Error : errorCode : ${errorCode} decsription : $description")
                    val resultApi = ResultAPI(ResultAPI.NETWORK, Code.AuthV4WebviewDialogError, decription)
                    LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, resultApi.toString())
                    AuthV4Impl.onSignInFinish(resultApi, null, fApiName, listener)
                    activity.finish()
                }

                override fun onWebViewFinish(scheme: String?) {
                    LoggerImpl.d(AuthV4.TAG, "showSignIn scheme: $scheme")
                    // A null or whitespace-only scheme is treated as a cancel: CANCELED with
                    // AuthV4CancelDialog.
                    if(scheme == null || scheme.isBlank()) {
                        val description = "[showSignIn] webView select error (canceled)"
                        LoggerImpl.w(AuthV4.TAG, description)
                        val resultApi = ResultAPI(ResultAPI.CANCELED, Code.AuthV4CancelDialog, description)
                        AuthV4Impl.onSignInFinish(resultApi, null, fApiName, listener)
                    } else {
                        try {
                            val uri = Uri.parse(scheme)
                            // For example, a query holding idp=X is passed to
                            // getProviderType("X"). A missing idp parameter throws and is reported
                            // as AuthV4NotSupportedProviderType.
                            val idp = uri.getQueryParameter("idp") ?: throw Exception("idp is null")
                            val providerType = AuthV4.ProviderType.getProviderType(idp)
                            LoggerImpl.d(AuthV4.TAG, "showSignIn providerType: $providerType")
                            // The elvis operator throws when getProviderType finds no match, so
                            // unknown provider names are reported by the catch below.
                            providerType ?: throw Exception("provider type is null")

                            // The in-progress flag is cleared before the call to signIn, so signIn
                            // starts with it set to false.
                            AuthV4Impl.isInProgressSign = false
                            AuthV4Impl.signIn(providerType, listener)

                        } catch (e:Exception) {
                            // The exception text is appended to the scheme, so the log shows which
                            // step of the parse failed.
                            val description = "[showSignIn] webView scheme parse error: $scheme Exception: $e"
                            LoggerImpl.w(AuthV4.TAG, description)
                            val resultApi = ResultAPI(ResultAPI.RESPONSE_FAIL, Code.AuthV4NotSupportedProviderType, description)
                            AuthV4Impl.onSignInFinish(resultApi, null, fApiName, listener)
                        }
                    }
                    // Runs after the cancel, success and failure branches alike.
                    activity.finish()
                }
            })
        dialog.show()
    }

    override fun onDestroy(activity: Activity) {
        // Skips the dismiss when isCalledFinish() returns true, then always calls the base
        // onDestroy.
        if(!isCalledFinish())
            dialog.dismiss()

        super.onDestroy(activity)
    }
}

/*
 * Shows a web-view dialog for choosing between conflicting accounts when the host activity is
 * created, and turns the user's choice into a sign-in outcome for the listener. The dialog reports
 * back through its listener. A load error ends the flow with a network result. A finished page
 * passes a scheme string whose query decides the branch: success hands the chosen player id to
 * AuthV4Impl.selectConflict, while cancel or a blank scheme logs out of the conflicting provider.
 * Any other value reports a failure through AuthV4Impl.onSignInFinish. onCreate must run before
 * onDestroy, because the dialog it dismisses is created there.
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
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.ui.OnActivityLifecycle

/**
 * postData is sent to the select-IdP view. conflictProviderType names the provider that is logged
 * out on cancel. fApiName labels the callback log and the AuthV4Impl.onSignInFinish call.
 */
class ConflictSelectionLifecycle(private val postData:String,
                                 private val conflictProviderType: AuthV4.ProviderType,
                                 private val fApiName:String,
                                 private val listener:AuthV4.AuthV4SignInListener): OnActivityLifecycle() {

    /**
     * Assigned only in onCreate, so reading it in onDestroy before onCreate has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dialog:AuthV4WebViewDialog

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        dialog = AuthV4WebViewDialog(activity, UrlManager.AuthV4.viewSelectIdp, postData, "hive", "selectidp", AuthV4WebViewDialog.CloseButtonType.TYPE_NORMAL,
            object :AuthV4WebViewDialog.AuthV4WebViewDialogListener {
                // Builds one message with the failing URL for dL and a shorter one without it for
                // dR, then reports a NETWORK result with AuthV4WebviewDialogError and a null
                // second argument.
                override fun onReceivedError(errorCode: Int, description: String?, failingUrl: String?) {
                    val decription = "[selectLogin] webView Error : errorCode : ${errorCode} decsription : $description failingURL : $failingUrl"
                    LoggerImpl.dL(AuthV4.TAG, decription)
                    LoggerImpl.dR(AuthV4.TAG, "[selectLogin] webView Error : errorCode : ${errorCode} decsription : $description")
                    val resultApi = ResultAPI(ResultAPI.NETWORK, Code.AuthV4WebviewDialogError, decription)
                    LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, resultApi.toString())
                    AuthV4Impl.onSignInFinish(resultApi, null, fApiName, listener)
                    activity.finish()
                }

                override fun onWebViewFinish(scheme: String?) {
                    LoggerImpl.d(AuthV4.TAG, "selectLogin scheme: $scheme")
                    // A null or whitespace-only scheme counts as leaving the dialog without a
                    // choice. It takes the same logout path as the cancel action, but its
                    // completion is handled by a different callback class.
                    if(scheme == null || scheme.isBlank()) {
                        // If the adapter returns no provider for the type, the listener gets
                        // INVALID_PARAM with AuthV4InvalidProviderType, and no logout happens.
                        val targetProvider = AuthV4ProviderAdapter.getInstance(conflictProviderType)
                        if (targetProvider == null) {
                            val description = "[selectLogin] this provider type is invalid. : $conflictProviderType"
                            LoggerImpl.w(AuthV4.TAG, description)
                            val resultApi = ResultAPI(ResultAPI.INVALID_PARAM, Code.AuthV4InvalidProviderType, description)
                            AuthV4Impl.onSignInFinish(resultApi, null, fApiName, listener)
                            return
                        }
                        // The outcome after logout is left to the callback object, which receives
                        // the provider type, API name and listener.
                        targetProvider.logout(AuthV4ImplShowConflictSelection1OnCreate1OnWebViewFinish1(conflictProviderType, fApiName, listener))
                    } else {
                        try {
                            val uri = Uri.parse(scheme)
                            // For example, a scheme whose query holds
                            // action=success&playerid=12345 selects the success branch. A query
                            // with no action parameter yields null and falls to the else branch.
                            val action = uri.getQueryParameter("action")
                            when(action) {
                                "success" -> {
                                    val playerId = uri.getQueryParameter("playerid")
                                        ?: throw Exception("select player id is empty.")
                                    AuthV4Impl.isInProgressSign = false
                                    // toLong() on a non-numeric id such as "abc" throws
                                    // NumberFormatException. The catch below then reports
                                    // AuthV4InvalidSigninSelection, the same as for any parse
                                    // failure.
                                    AuthV4Impl.selectConflict(playerId.toLong(), listener)
                                }
                                "cancel" -> {
                                    val targetProvider = AuthV4ProviderAdapter.getInstance(conflictProviderType)
                                    if (targetProvider == null) {
                                        val description = "[selectLogin] this provider type is invalid. : $conflictProviderType"
                                        LoggerImpl.w(AuthV4.TAG, description)
                                        val resultApi = ResultAPI(ResultAPI.INVALID_PARAM, Code.AuthV4InvalidProviderType, description)
                                        AuthV4Impl.onSignInFinish(resultApi, null, fApiName, listener)
                                        return
                                    }
                                    targetProvider.logout(AuthV4ImplShowConflictSelection1OnCreate1OnWebViewFinish2(conflictProviderType, fApiName, listener))
                                }
                                else -> {
                                    // Covers unknown actions and a null action. Both are reported
                                    // as RESPONSE_FAIL with AuthV4InvalidSigninSelection.
                                    val description = "[selectLogin] webView scheme (action) parse error: $action"
                                    LoggerImpl.w(AuthV4.TAG, description)
                                    val resultApi = ResultAPI(ResultAPI.RESPONSE_FAIL, Code.AuthV4InvalidSigninSelection, description)
                                    AuthV4Impl.onSignInFinish(resultApi, null, fApiName, listener)
                                }
                            }
                        } catch (e:Exception) {
                            // Catches every exception thrown inside the try, including those from
                            // Uri parsing, a missing player id and number conversion. The message
                            // carries the whole scheme.
                            val description = "[selectLogin] webView scheme parse error: $scheme"
                            LoggerImpl.w(AuthV4.TAG, description)
                            val resultApi = ResultAPI(ResultAPI.RESPONSE_FAIL, Code.AuthV4InvalidSigninSelection, description)
                            AuthV4Impl.onSignInFinish(resultApi, null, fApiName, listener)
                        }
                    }
                    // Reached after every branch above that does not return early, so the host
                    // activity closes once the choice has been handled.
                    activity.finish()
                }
            })
        dialog.show()
    }

    override fun onDestroy(activity: Activity) {
        // Dismisses the dialog only when isCalledFinish() returns false, then lets the base class
        // finish its own teardown.
        if(!isCalledFinish())
            dialog.dismiss()
        super.onDestroy(activity)
    }
}

/*
 * Logout callback for a conflict-selection web view whose scheme was canceled. After the
 * conflicting provider logs out, it drops the stored conflict player and finishes sign-in with a
 * canceled dialog result and no player info.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.authv4.provider.AuthV4ProviderAdapter

internal class AuthV4ImplShowConflictSelection1OnCreate1OnWebViewFinish2(
    private val conflictProviderType: AuthV4.ProviderType,
    private val apiName: String,
    private val listener: AuthV4.AuthV4SignInListener
) : AuthV4ProviderAdapter.ProviderLogoutListener {
    override fun onProviderLogoutListener(result: ResultAPI) {
        LoggerImpl.w(AuthV4.TAG, "$conflictProviderType logout: $result")

        // Reset whether or not the logout succeeded, since the logout result is only written to
        // the log.
        AuthV4Impl.recentConflictPlayerInfo = null

        val selectResult = ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.AuthV4CancelDialog, "[selectLogin] webView scheme canceled")

        LoggerImpl.w(AuthV4.TAG, "[selectLogin] webView scheme canceled")

        // Sign-in ends here with a canceled result and no player info.
        AuthV4Impl.onSignInFinish(selectResult, null, apiName, listener)
    }
}

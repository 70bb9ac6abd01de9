/*
 * Logout callback for a conflict-selection web view that ended with a select error. Once the
 * conflicting provider has logged out, it clears the stored conflict player and ends sign-in as a
 * canceled dialog with no player info.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.authv4.provider.AuthV4ProviderAdapter

internal class AuthV4ImplShowConflictSelection1OnCreate1OnWebViewFinish1(
    private val conflictProviderType: AuthV4.ProviderType,
    private val apiName: String,
    private val listener: AuthV4.AuthV4SignInListener
) : AuthV4ProviderAdapter.ProviderLogoutListener {
    override fun onProviderLogoutListener(result: ResultAPI) {
        LoggerImpl.w(AuthV4.TAG, "$conflictProviderType logout: $result")

        // Cleared whatever the logout result was, because that result is only logged.
        AuthV4Impl.recentConflictPlayerInfo = null

        val selectError = ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.AuthV4CancelDialog, "[selectLogin] webView select error (canceled)")

        LoggerImpl.w(AuthV4.TAG, "[selectLogin] webView select error (canceled)")

        // A null player info goes with the canceled result, so the listener receives no signed-in
        // player.
        AuthV4Impl.onSignInFinish(selectError, null, apiName, listener)
    }
}

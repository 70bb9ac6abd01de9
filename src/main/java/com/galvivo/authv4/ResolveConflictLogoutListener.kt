/*
 * Finishes conflict resolution once the conflicting provider has logged out. The logout result is
 * only logged, whatever it is. The stored conflict player info and the sign-in flag are then
 * cleared, and the caller's listener receives a SUCCESS result on the main thread.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Android

internal class ResolveConflictLogoutListener(
    private val conflictProviderType: AuthV4.ProviderType,
    private val listener: AuthV4.AuthV4ResolveConflictListener
) : AuthV4ProviderAdapter.ProviderLogoutListener {

    override fun onProviderLogoutListener(result: ResultAPI) {
        LoggerImpl.w(AuthV4.TAG, "[resolveConflict] $conflictProviderType logout: $result")

        // Cleared before the listener is called, so both are already reset when it runs.
        AuthV4Impl.recentConflictPlayerInfo = null
        AuthV4Impl.isInProgressSign = false

        val message = "[resolveConflict] $conflictProviderType Success"
        LoggerImpl.w(AuthV4.TAG, message)

        val resultApi = ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, message)
        Android.runOnMainThread {
            listener.onAuthV4ResolveConflict(resultApi)
        }
    }
}

/*
 * Finishes sign-out when the provider logout completes, always reporting a fresh ResultAPI and
 * ignoring the provider's result.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter

internal class SignOutProviderListener(
    private val fApiName: String,
    private val listener: AuthV4.AuthV4SignOutListener
) : AuthV4ProviderAdapter.ProviderLogoutListener {
    override fun onProviderLogoutListener(result: ResultAPI) {
        // The flag is cleared before the listener is notified.
        AuthV4Impl.isInProgressSign = false

        AuthV4Impl.onSignOutFinish(ResultAPI(), fApiName, listener)
    }
}

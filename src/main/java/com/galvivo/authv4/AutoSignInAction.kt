/*
 * Defers an automatic sign-in: invoking it runs AuthV4Impl.signIn with the AUTO provider type and
 * the given listener.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4.AuthV4SignInListener
import com.galvivo.AuthV4.ProviderType

internal class AutoSignInAction(private val listener: AuthV4SignInListener) : () -> Unit {

    override fun invoke() {
        AuthV4Impl.signIn(ProviderType.AUTO, listener)
    }
}

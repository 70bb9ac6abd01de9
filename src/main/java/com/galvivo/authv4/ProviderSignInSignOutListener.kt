/*
 * Reports the original provider sign-in error with no player once the sign-out forced by an
 * invalid session completes, whatever that sign-out returned.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4.AuthV4SignInListener
import com.galvivo.AuthV4.AuthV4SignOutListener
import com.galvivo.ResultAPI

internal class ProviderSignInSignOutListener(
    private val listener: AuthV4SignInListener,
    private val resultApi: ResultAPI
) : AuthV4SignOutListener {

    override fun onAuthV4SignOut(resultApi: ResultAPI) {
        listener.onAuthV4SignIn(this.resultApi, null)
    }
}

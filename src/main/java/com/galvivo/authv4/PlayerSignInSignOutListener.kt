/*
 * After the sign-out forced by an invalid session, reports the original sign-in error with no
 * player and ignores the sign-out result.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4.AuthV4SignInListener
import com.galvivo.AuthV4.AuthV4SignOutListener
import com.galvivo.ResultAPI

internal class PlayerSignInSignOutListener(
    private val listener: AuthV4SignInListener,
    private val resultApi: ResultAPI
) : AuthV4SignOutListener {

    override fun onAuthV4SignOut(resultApi: ResultAPI) {
        listener.onAuthV4SignIn(this.resultApi, null)
    }
}

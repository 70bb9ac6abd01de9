/*
 * After sign-out, answers the sign-in listener with the stored result and no player, ignoring the
 * sign-out result.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI

class SignInGuestSignOutListener(
    private val listener: AuthV4.AuthV4SignInListener,
    private val resultApi: ResultAPI
) : AuthV4.AuthV4SignOutListener {
    override fun onAuthV4SignOut(result: ResultAPI) {
        listener.onAuthV4SignIn(resultApi, null)
    }
}

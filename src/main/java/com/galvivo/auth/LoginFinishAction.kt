/*
 * Defers AuthImpl.login with a fixed login type and listener, packaged as a no-argument function.
 */
package com.galvivo.auth

import com.galvivo.Auth

class LoginFinishAction(
    private val loginType: Auth.LoginType,
    private val listener: Auth.AuthLoginListener
) : () -> Unit {
    override fun invoke() {
        AuthImpl.login(loginType, listener)
    }
}

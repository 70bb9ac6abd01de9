package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl

/**
 * OnSignInFinish SignOut Listener
 * @property fApiName String
 * @property listener AuthV4SignInListener?
 * @property playerInfo PlayerInfo
 * @constructor
 */
class AuthV4ImplOnSignInFinishSignOutListener(
    private val fApiName: String,
    private val listener: AuthV4.AuthV4SignInListener?,
    private val playerInfo: AuthV4.PlayerInfo
) : AuthV4.AuthV4SignOutListener {
    /**
     * Reports the sign-out result through the sign-in listener, with the player info passed in.
     */
    override fun onAuthV4SignOut(result: ResultAPI) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        listener?.onAuthV4SignIn(result, playerInfo)
    }

}

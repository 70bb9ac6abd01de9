/*
 * Delivers the final sign-in result. When invoked it posts to the main looper, logs the callback
 * under the API name and then calls the listener, if any, with the result and the player.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.AuthV4.AuthV4SignInListener
import com.galvivo.AuthV4.PlayerInfo
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl

internal class SignInFinishNotifier(
    private val fApiName: String,
    private val result: ResultAPI,
    private val listener: AuthV4SignInListener?,
    private val playerInfo: PlayerInfo?
) : () -> Unit {

    override fun invoke() {
        AuthV4Impl.mainLooperHandler.post {
            LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
            listener?.onAuthV4SignIn(result, playerInfo)
        }
    }
}

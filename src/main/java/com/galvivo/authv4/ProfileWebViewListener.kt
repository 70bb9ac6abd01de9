/*
 * Handles how the profile web dialog ends. An error is reported as a NETWORK failure; a normal
 * finish either refetches the signed-in player's own profile, whose listener then reports success,
 * or reports success at once for another player. Every path finishes the activity, and callbacks
 * go through the main looper handler.
 */
package com.galvivo.authv4

import android.app.Activity
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl

class ProfileWebViewListener(
    private val playerInfo: AuthV4.PlayerInfo,
    private val targetPlayerId: Long,
    private val activity: Activity,
    private val fApiName: String,
    private val listener: AuthV4.AuthV4ShowProfileListener
) : AuthV4WebViewDialog.AuthV4WebViewDialogListener {
    override fun onReceivedError(errorCode: Int, description: String?, failingUrl: String?) {
        val s = "[showProfile] webView Error : errorCode : $errorCode decsription : $description failingURL : $failingUrl"
        LoggerImpl.dL(AuthV4.TAG, s)
        // The remote log line omits the failing URL value that the local line includes.
        LoggerImpl.dR(AuthV4.TAG, "[showProfile] webView Error : errorCode : $errorCode decsription : $description failingURL")
        val api = ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.AuthV4WebviewDialogError, s)
        AuthV4Impl.mainLooperHandler.post {
            LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, api.toString())
            listener.onAuthV4ShowProfile(api)
        }
        activity.finish()
    }

    override fun onWebViewFinish(select: String?) {
        val s = "[showProfile] webView finish: $select"
        LoggerImpl.d(AuthV4.TAG, s)

        // Only viewing one's own profile triggers a refetch: playerId 7 with target 7 refetches,
        // target 8 does not.
        if (playerInfo.playerId == targetPlayerId) {
            val playerIds = arrayListOf<Long>(targetPlayerId)

            AuthV4Impl.getProfile(
                playerIds = playerIds,
                listener = ProfileGetListener(s, fApiName, listener)
            )
        } else {
            val api = ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, s)

            AuthV4Impl.mainLooperHandler.post {
                LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, api.toString())
                listener.onAuthV4ShowProfile(api)
            }
        }

        // Requested before the posted or asynchronous callback runs, so the listener hears back
        // after finish is already underway.
        activity.finish()
    }
}

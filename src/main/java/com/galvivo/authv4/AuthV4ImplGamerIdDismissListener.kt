/*
 * Handles the closing of the gamer-id dialog. A successful result continues provider sign-in with
 * the token held by the owning lifecycle and the player string the dialog returned. Any other
 * result ends sign-in with a copy of the dialog's result. In both cases the hosting activity is
 * then finished.
 */
package com.galvivo.authv4

import android.app.Activity
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter

/**
 * GamerIdDialogDismissListener
 * @property provider AuthV4ProviderAdapter
 * @property owner AuthV4ImplGamerIdLifecycle
 * @property fApiName String
 * @property listener AuthV4SignInListener?
 * @property activity Activity
 * @constructor
 */
class AuthV4ImplGamerIdDismissListener(
    private val provider: AuthV4ProviderAdapter,
    private val owner: AuthV4ImplGamerIdLifecycle,
    private val fApiName: String,
    private val listener: AuthV4.AuthV4SignInListener?,
    private val activity: Activity
): AuthV4GamerIdDialog.DismissListener {
    override fun onDismiss(resultAPI: ResultAPI, player: String) {
        val dismissResult = ResultAPI(resultAPI.errorCode, resultAPI.code, resultAPI.message)
        if(resultAPI.isSuccess)
            // owner.providerUserToken is a lateinit assigned in the lifecycle's onCreate before
            // the dialog, and with it this listener, is created.
            AuthV4Impl.internalSignInProvider(provider, owner.providerUserToken, fApiName, player, listener)
        else
            AuthV4Impl.onSignInFinish(dismissResult, null, fApiName, listener)
        activity.finish()
    }
}

/*
 * Receives the outcome of a gamer-id check as a function of result, show-dialog flag, signature
 * and URL, and picks how sign-in goes on. On success it either launches a UI activity hosting
 * AuthV4ImplGamerIdLifecycle, which shows the web dialog built from the signature and URL, or
 * signs in with the provider straight away. On failure it ends sign-in with the received result.
 */
package com.galvivo.authv4

import android.content.Intent
import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.ui.HiveUiActivity

/**
 * GamerId invoke callback
 * @property provider AuthV4ProviderAdapter
 * @property fApiName String
 * @property listener AuthV4SignInListener?
 * @constructor
 */
class AuthV4ImplGamerIdInvoke(
    private val provider: AuthV4ProviderAdapter,
    private val fApiName: String,
    private val listener: AuthV4.AuthV4SignInListener?
): (ResultAPI, Boolean, String, String) -> Unit {
    override fun invoke(resultApi: ResultAPI, showDialog: Boolean, signature: String, url: String) {
        if(resultApi.isSuccess) {
            if(showDialog) {
                val intent = Intent()
                intent.putExtra("hive_ui_clear_background", true)
                HiveUiActivity.launch(
                    HiveActivity.recentActivity, intent,
                    AuthV4ImplGamerIdLifecycle(
                        provider, signature, url,
                        fApiName, listener
                    )
                )
            } else {
                // With no dialog there is no player value, so an empty string is passed, and a
                // null provider token also becomes an empty string.
                AuthV4Impl.internalSignInProvider(provider, provider.userToken ?: "",
                    fApiName, "", listener)
            }
        } else {
            AuthV4Impl.onSignInFinish(resultApi, null, fApiName, listener)
        }
    }
}

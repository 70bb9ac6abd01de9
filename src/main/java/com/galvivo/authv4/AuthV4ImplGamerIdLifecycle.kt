/*
 * Hosts the gamer-id web dialog inside an activity's lifecycle. onCreate builds POST data from the
 * provider's user id and the signature, records the provider token, and shows the dialog with a
 * dismiss listener that reads that token back from this object. Pause and resume are forwarded to
 * the dialog.
 */
package com.galvivo.authv4

import android.app.Activity
import android.os.Bundle
import com.galvivo.AuthV4
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.ui.OnActivityLifecycle

/**
 * GamerIdLifecycle
 * @property provider AuthV4ProviderAdapter
 * @property signature String
 * @property url String
 * @property fApiName String
 * @property listener AuthV4SignInListener?
 * @constructor
 */
class AuthV4ImplGamerIdLifecycle(
    private val provider: AuthV4ProviderAdapter,
    private val signature: String,
    private val url: String,
    private val fApiName: String,
    private val listener: AuthV4.AuthV4SignInListener?
) : OnActivityLifecycle() {
    lateinit var dialog: AuthV4GamerIdDialog
    /**
     * Empty when the provider token is null, and it must be set before the dialog is built,
     * because its dismiss listener reads it.
     */
    lateinit var providerUserToken : String
    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        val postData = AuthV4Network.getGamerIdWebViewPostData(provider.userId, signature)
        providerUserToken = provider.userToken ?: ""
        dialog = AuthV4GamerIdDialog(
            activity,
            android.R.style.Theme_Translucent_NoTitleBar_Fullscreen,
            url,
            postData,
            AuthV4ImplGamerIdDismissListener(provider, this, fApiName, listener, activity)
        )
        dialog.show()
    }
    override fun onDestroy(activity: Activity) {
        // The dialog is dismissed here only when isCalledFinish is false.
        if(!isCalledFinish()) {
            dialog.dismiss()
        }
        super.onDestroy(activity)
    }
    override fun onPause(activity: Activity) {
        dialog.onPause()
        super.onPause(activity)
    }
    override fun onResume(activity: Activity) {
        super.onResume(activity)
        dialog.onResume()
    }
}

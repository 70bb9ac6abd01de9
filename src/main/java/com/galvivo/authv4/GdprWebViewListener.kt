/*
 * Ends the GDPR page flow: both a normal finish and a load error run callback and then finish the
 * activity, so the caller continues either way.
 */
package com.galvivo.authv4

import android.app.Activity
import com.galvivo.AuthV4
import com.galvivo.analytics.logger.LoggerImpl

internal class GdprWebViewListener(val callback:()->Unit, val activity: Activity) : AuthV4WebViewDialog.AuthV4WebViewDialogListener {

    override fun onWebViewFinish(select: String?) {
        LoggerImpl.d(AuthV4.TAG, "signIn scheme: $select")
        callback()
        activity.finish()
    }

    override fun onReceivedError(errorCode: Int, description: String?, failingUrl: String?) {
        // The local log keeps failingUrl, while the remote log leaves it out.
        LoggerImpl.dL(AuthV4.TAG, "[signIn] webView Error : errorCode : $errorCode decsription : $description failingURL : $failingUrl")
        LoggerImpl.dR(AuthV4.TAG, "[signIn] webView Error : errorCode : $errorCode decsription : $description")
        callback()
        activity.finish()
    }
}

/*
 * Ties the GDPR web view dialog to the life of the host activity. The dialog is built and shown in
 * onCreate with the policy URL and post data, and GdprWebViewListener runs callback and finishes
 * the activity when the page ends.
 */
package com.galvivo.authv4

import android.app.Activity
import android.os.Bundle
import com.prilerex.hiveprotocol.authv4.GetPolicy
import com.galvivo.ui.OnActivityLifecycle

internal class GdprPolicyLifecycle(val getPolicy: GetPolicy, val postData: String, val callback:()->Unit) : OnActivityLifecycle() {

    lateinit var dialog : AuthV4WebViewDialog

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        dialog = AuthV4WebViewDialog(activity, getPolicy.response.url, postData, null, null, AuthV4WebViewDialog.CloseButtonType.TYPE_THEME, GdprWebViewListener(callback, activity))
        dialog.show()
    }

    override fun onDestroy(activity: Activity) {
        if(!isCalledFinish) {
            dialog.dismiss()
        }
        super.onDestroy(activity)
    }
}

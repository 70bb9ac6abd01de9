/*
 * Shows the Hive logout dialog in a UI activity when that activity is created; the dialog's
 * listener finishes the activity after reporting the logout.
 */
package com.galvivo.auth

import android.app.Activity
import android.os.Bundle
import com.galvivo.Auth
import com.galvivo.social.SocialDialog
import com.galvivo.ui.OnActivityLifecycle

class LogoutLifecycle(
    val apiName: String,
    val listener: Auth.AuthLogoutListener): OnActivityLifecycle() {

    lateinit var socialDialog: SocialDialog

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        socialDialog = SocialDialog.logoutHive(activity, LogoutHiveDialogListener(apiName, listener,
            activity))
        socialDialog.show()
    }

    override fun onDestroy(activity: Activity) {
        // The dialog is dismissed here only while isCalledFinish is false; socialDialog is set by
        // then because onCreate runs first.
        if (!isCalledFinish) {
            socialDialog.dismiss()
        }
        super.onDestroy(activity)
    }
}

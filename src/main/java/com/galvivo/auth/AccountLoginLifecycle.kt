/*
 * Hosts the Hive login dialog inside a UI activity: onCreate builds and shows the dialog, and its
 * listener finishes that activity.
 */
package com.galvivo.auth

import android.app.Activity
import android.os.Bundle
import com.galvivo.Auth
import com.galvivo.social.SocialDialog
import com.galvivo.ui.OnActivityLifecycle

class AccountLoginLifecycle(
    val apiName: String,
    val listener: Auth.AuthLoginListener) : OnActivityLifecycle() {

    lateinit var socialDialog: SocialDialog

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        socialDialog = SocialDialog.loginHive(activity, AccountLoginHiveDialogListener(apiName, listener, activity))
        socialDialog.show()
    }

    override fun onDestroy(activity: Activity) {
        // The dialog is dismissed only while isCalledFinish is false; socialDialog is set by then
        // because onCreate runs first.
        if (!isCalledFinish) {
            socialDialog.dismiss()
        }
        super.onDestroy(activity)
    }
}

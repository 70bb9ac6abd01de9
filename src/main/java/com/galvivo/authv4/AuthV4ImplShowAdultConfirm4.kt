/*
 * Activity lifecycle callback that shows an adult confirmation dialog for the current player once
 * the host activity is created. It passes the dialog's result to the optional listener and then
 * finishes the activity.
 */
package com.galvivo.authv4

import android.app.Activity
import android.os.Bundle
import com.galvivo.Auth
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.auth.AdultConfirmDialog
import com.galvivo.ui.OnActivityLifecycle

internal class AuthV4ImplShowAdultConfirm4(private val apiName: String, private val listener: AuthV4.AuthV4AdultConfirmListener?) : OnActivityLifecycle() {
    /**
     * Assigned in onCreate, so onDestroy depends on onCreate having run first.
     */
    lateinit var dialog: AdultConfirmDialog

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        // Requires playerInfo to be set before this activity is created; a null value throws here.
        val playerInfo = AuthV4Impl.playerInfo!!

        dialog = AdultConfirmDialog(
            activity, playerInfo,
            object : Auth.AuthAdultConfirmListener {
                override fun onAuthAdultConfirm(result: ResultAPI) {
                    LoggerImpl.apiCallbackLog(AuthV4.TAG, apiName, result.toString())
                    listener?.onAuthV4AdultConfirm(result)
                    // Finishing after the callback means onDestroy sees that finish was called and
                    // skips dismissing.
                    activity.finish()
                }
            }
        )

        dialog.show()
    }

    override fun onDestroy(activity: Activity) {
        // When the activity is destroyed without finish having been called, the dialog is
        // dismissed so it does not outlive its activity.
        if (!isCalledFinish()) {
            dialog.dismiss()
        }

        super.onDestroy(activity)
    }
}

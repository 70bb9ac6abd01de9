/*
 * Shows the terms dialog for the lifecycle of a host activity. onCreate builds the dialog from the
 * review URL, with a null URL becoming an empty string. Dismissing the dialog reports a
 * no-argument ResultAPI to the listener and finishes the activity. onDestroy dismisses the dialog
 * unless isCalledFinish is set and always clears the shared in-progress terms flag. The dialog is
 * lateinit, so a configuration change delivered before onCreate would throw.
 */
package com.galvivo.authv4

import android.app.Activity
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.auth.TermsDialog
import com.galvivo.ui.OnActivityLifecycle

internal class ShowTermsLifecycle(
    private val reviewUrl: String?,
    private val fApiName: String,
    private val listener: AuthV4.AuthV4ShowTermsListener
) : OnActivityLifecycle() {
    lateinit var dialog: TermsDialog

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        super.onConfigurationChanged(activity, newConfig)
        dialog.onConfigurationChanged(newConfig)
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        dialog = TermsDialog(activity)
        dialog.setUrl(reviewUrl ?: "")
        dialog.setOnDismissListener { onDismiss(fApiName, listener, activity, it) }
        dialog.show()
    }

    override fun onDestroy(activity: Activity) {
        if (!isCalledFinish) {
            dialog.dismiss()
        }
        // This flag is cleared on every destroy, whether or not the dialog was dismissed here.
        AuthV4Impl.isInProgressTerms = false
        super.onDestroy(activity)
    }

    companion object {
        private fun onDismiss(
            fApiName: String,
            listener: AuthV4.AuthV4ShowTermsListener,
            activity: Activity,
            dialogInterface: DialogInterface
        ) {
            // Every dismissal reports the same default-constructed result, however the dialog was
            // closed.
            val result = ResultAPI()
            LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
            listener.onAuthV4ShowTerms(result)
            activity.finish()
        }
    }
}

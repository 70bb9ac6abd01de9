/*
 * Shows the agreement dialog for the given agreements when the hosting activity is created. Its
 * outcomes go to a listener that resumes the continuation and finishes the activity. On destroy
 * the dialog is dismissed only if isCalledFinish is false.
 */
package com.galvivo.authv4

import android.app.Activity
import android.os.Bundle
import com.galvivo.ui.OnActivityLifecycle
import kotlinx.coroutines.CancellableContinuation

/**
 * Process Agreement Ui Lifecycle
 * @param agreementArrayList ArrayList<AuthV4Impl.Agreement>
 * @param cont CancellableContinuation<Boolean>
 * @constructor
 */
class AuthV4ImplProcessAgreementLifecycle(private val agreementArrayList :  ArrayList<AuthV4Impl.Agreement>,
                                          private val cont: CancellableContinuation<Boolean>) :
    OnActivityLifecycle() {
    /**
     * Assigned in onCreate, so onDestroy relies on onCreate having run first.
     */
    lateinit var dialog: AuthV4AgreementDialog
    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        dialog = AuthV4AgreementDialog(
            activity, agreementArrayList,
            AuthV4ImplProcessAgreementDialogListener(cont, activity)
        )
        dialog.show()
    }
    override fun onDestroy(activity: Activity) {
        if(!isCalledFinish()) {
            dialog.dismiss()
        }
        super.onDestroy(activity)
    }
}

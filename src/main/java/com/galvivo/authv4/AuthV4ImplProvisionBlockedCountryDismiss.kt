/*
 * Resumes the waiting caller after the blocked-country dialog closes. A plain dismiss resumes with
 * true, while a button dismissal reports the action to AuthV4Impl.onMaintenanceFail and resumes
 * with false.
 */
package com.galvivo.authv4

import android.content.DialogInterface
import com.galvivo.Auth
import com.galvivo.auth.MaintenanceDialog
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Provision In BlockedCountry
 * @param cont CancellableContinuation<Boolean>
 * @constructor
 */
class AuthV4ImplProvisionBlockedCountryDismiss(private val cont: CancellableContinuation<Boolean>) :
    MaintenanceDialog.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        cont.resume(true)
    }
    override fun onDismissWithButtonAction(dialog: DialogInterface, buttonAction: Auth.AuthMaintenanceActionType) {
        AuthV4Impl.onMaintenanceFail(buttonAction)
        cont.resume(false)
    }
}

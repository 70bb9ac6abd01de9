/*
 * Maps the closing of the integration maintenance dialog onto the waiting continuation. Dismissing
 * without a button resumes it with true. A button action is passed to AuthV4Impl.onMaintenanceFail
 * before the continuation is resumed with false.
 */
package com.galvivo.authv4

import android.content.DialogInterface
import com.galvivo.Auth
import com.galvivo.auth.MaintenanceDialog
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Provision Integration In Maintenance
 * @param cont CancellableContinuation<Boolean>
 * @constructor
 */
class AuthV4ImplProvisionIntegrationMaintenanceDismiss(private val cont: CancellableContinuation<Boolean>)
    : MaintenanceDialog.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        cont.resume(true)
    }
    override fun onDismissWithButtonAction(dialog: DialogInterface, buttonAction: Auth.AuthMaintenanceActionType) {
        AuthV4Impl.onMaintenanceFail(buttonAction)
        cont.resume(false)
    }
}

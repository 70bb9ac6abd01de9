/*
 * Decides how agreement processing goes on after a maintenance dialog closes. A plain dismiss
 * passes the stored GetAgreement response and the continuation to AuthV4Impl.processAgreement. A
 * dismissal through a button reports the action and resumes the continuation with false.
 */
package com.galvivo.authv4

import android.content.DialogInterface
import com.prilerex.hiveprotocol.provision.GetAgreement
import com.galvivo.Auth
import com.galvivo.auth.MaintenanceDialog
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Process Agreement In Maintenance
 * @param responseProvisionGetAgreement GetAgreement.GetAgreementResponse
 * @param cont CancellableContinuation<Boolean>
 * @constructor
 */
class AuthV4ImplProcessAgreementMaintenanceDismiss(
    private val responseProvisionGetAgreement: GetAgreement.GetAgreementResponse,
    private val cont: CancellableContinuation<Boolean>)
    : MaintenanceDialog.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        AuthV4Impl.processAgreement(responseProvisionGetAgreement, cont)
    }

    override fun onDismissWithButtonAction(
        dialog: DialogInterface,
        buttonAction: Auth.AuthMaintenanceActionType
    ) {
        AuthV4Impl.onMaintenanceFail(buttonAction)
        // The continuation is resumed only on this button path; on the plain dismiss path it is
        // passed on instead.
        cont.resume(false)
    }
}

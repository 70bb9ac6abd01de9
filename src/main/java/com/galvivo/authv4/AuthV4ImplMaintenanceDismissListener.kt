/*
 * Chains maintenance dialogs: each dismissal finishes the hosting activity, and a plain dismiss
 * posts the runnable for the next list entry on the main looper. The caller's listener hears only
 * after the last entry or on a button action.
 */
package com.galvivo.authv4

import android.app.Activity
import android.content.DialogInterface

import com.galvivo.Auth
import com.galvivo.AuthV4
import com.galvivo.auth.MaintenanceDialog

class AuthV4ImplMaintenanceDismissListener(val activity: Activity, val maintenanceInfoList: ArrayList<AuthV4.AuthV4MaintenanceInfo>, val index: Int, val listener: MaintenanceDialog.OnDismissListener) : MaintenanceDialog.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        activity.finish()
        // With three entries, index 0 posts index 1, index 1 posts index 2, and index 2 calls the
        // caller's listener.
        if (maintenanceInfoList.size > index + 1) {
            AuthV4Impl.mainLooperHandler.post(AuthV4Impl.createMaintenanceRunnable(index + 1, maintenanceInfoList, listener))

        } else {
            listener.onDismiss(dialog)
        }
    }

    override fun onDismissWithButtonAction(dialog: DialogInterface, buttonAction: Auth.AuthMaintenanceActionType) {
        activity.finish()
        listener.onDismissWithButtonAction(dialog, buttonAction)
    }
}

/*
 * Shows the maintenance dialog for a blacklisted guest in a UI activity. It passes the guest login
 * response, device id, log message and caller on to the dismiss listener, which reports the final
 * result.
 */
package com.galvivo.auth

import android.app.Activity
import android.os.Bundle
import com.prilerex.hiveprotocol.logincenter.GuestLogin
import com.galvivo.Auth
import com.galvivo.ui.OnActivityLifecycle

class GuestLoginMaintenanceLifecycle(
    val authMaintenanceInfo: AuthImpl.AuthMaintenanceInfoInternal,

    val login: GuestLogin,
    val did: String?,

    val logMsg: String,
    val apiName: String,
    val listener: Auth.AuthLoginListener) : OnActivityLifecycle() {

    lateinit var dialog: MaintenanceDialog

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        dialog = MaintenanceDialog(activity, authMaintenanceInfo,
            GuestLoginMaintenanceDismissListener(login, did, activity, logMsg, apiName,
                listener))
        dialog.show()
    }

    override fun onDestroy(activity: Activity) {
        // While isCalledFinish is false the dialog is dismissed on teardown; dialog is already set
        // because onCreate runs first.
        if (!isCalledFinish) {
            dialog.dismiss()
        }
        super.onDestroy(activity)
    }
}

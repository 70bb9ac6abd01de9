/*
 * Ends a disconnect when the maintenance callback fires, clearing the in-progress flag and
 * reporting that result; the maintenance list is not used.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI

import java.util.ArrayList

class DisconnectMaintenanceListener(val fApiName: String, val listener: AuthV4.AuthV4DisconnectListener) : AuthV4.AuthV4MaintenanceListener {
    override fun onAuthV4Maintenance(result: ResultAPI, maintenanceInfo: ArrayList<AuthV4.AuthV4MaintenanceInfo>?) {
        AuthV4Impl.isInProgressSign = false
        AuthV4Impl.onDisconnectFinish(result, fApiName, listener)
    }

}

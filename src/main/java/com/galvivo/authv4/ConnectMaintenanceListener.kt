/*
 * Ends a connect attempt when the maintenance callback fires: it clears the in-progress sign flag
 * and reports that result with the conflict player info, ignoring the maintenance list.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI

import java.util.ArrayList

class ConnectMaintenanceListener(private val conflictPlayerInfo: AuthV4.PlayerInfo?, private val fApiName: String, private val listener: AuthV4.AuthV4ConnectListener) : AuthV4.AuthV4MaintenanceListener {
    override fun onAuthV4Maintenance(result: ResultAPI, maintenanceInfo: ArrayList<AuthV4.AuthV4MaintenanceInfo>?) {
        AuthV4Impl.isInProgressSign = false
        AuthV4Impl.onConnectFinish(result, conflictPlayerInfo, fApiName, listener)
    }
}

/*
 * Reports the maintenance callback's result as the sign-in result with a null player, ignoring the
 * list; unlike the connect and disconnect listeners, it leaves the in-progress flag untouched.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI

import java.util.ArrayList

class SelectConflictMaintenanceListener(private val fApiName: String, private val listener: AuthV4.AuthV4SignInListener) : AuthV4.AuthV4MaintenanceListener {
    override fun onAuthV4Maintenance(result: ResultAPI, maintenanceInfo: ArrayList<AuthV4.AuthV4MaintenanceInfo>?) {
        AuthV4Impl.onSignInFinish(result, null, fApiName, listener)
    }
}

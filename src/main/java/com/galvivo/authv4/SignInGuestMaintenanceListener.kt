/*
 * Maintenance callback for guest sign-in: it logs the result captured at construction, then
 * finishes sign-in with the result the maintenance check returned, ignoring maintenanceInfo;
 * playerInfo may be null.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import java.util.ArrayList

class SignInGuestMaintenanceListener(
    private val fApiName: String,
    private val resultApi: ResultAPI,
    private val playerInfo: AuthV4.PlayerInfo?,
    private val listener: AuthV4.AuthV4SignInListener
) : AuthV4.AuthV4MaintenanceListener {
    override fun onAuthV4Maintenance(result: ResultAPI, maintenanceInfo: ArrayList<AuthV4.AuthV4MaintenanceInfo>?) {
        LoggerImpl.apiCallbackLog(
            AuthV4.TAG,
            fApiName,
            resultApi.toString()
        )
        AuthV4Impl.onSignInFinish(result, playerInfo, fApiName, listener)
    }
}

/*
 * Completes a blacklisted player sign-in once the maintenance dialog reports back, passing the
 * original sign-in error and player to the caller's listener.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4.AuthV4MaintenanceInfo
import com.galvivo.AuthV4.AuthV4MaintenanceListener
import com.galvivo.AuthV4.AuthV4SignInListener
import com.galvivo.AuthV4.PlayerInfo
import com.galvivo.ResultAPI
import java.util.ArrayList

internal class PlayerSignInMaintenanceListener(
    private val resultApi: ResultAPI,
    private val playerInfo: PlayerInfo,
    private val fApiName: String,
    private val listener: AuthV4SignInListener
) : AuthV4MaintenanceListener {

    override fun onAuthV4Maintenance(resultApi: ResultAPI, ary: ArrayList<AuthV4MaintenanceInfo>?) {
        // The dialog's own result and info list are ignored; the stored resultApi is what gets
        // reported.
        AuthV4Impl.onSignInFinish(this.resultApi, playerInfo, fApiName, listener)
    }
}

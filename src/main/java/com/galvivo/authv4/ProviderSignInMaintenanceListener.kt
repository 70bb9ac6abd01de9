/*
 * Completes a blacklisted provider sign-in once the maintenance dialog reports back. The player
 * from the sign-in response, possibly null, becomes current, and the original sign-in error is
 * reported with it.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4.AuthV4MaintenanceInfo
import com.galvivo.AuthV4.AuthV4MaintenanceListener
import com.galvivo.AuthV4.AuthV4SignInListener
import com.galvivo.AuthV4.PlayerInfo
import com.galvivo.ResultAPI
import java.util.ArrayList

internal class ProviderSignInMaintenanceListener(
    private val playerInfo: PlayerInfo?,
    private val resultApi: ResultAPI,
    private val fApiName: String,
    private val listener: AuthV4SignInListener
) : AuthV4MaintenanceListener {

    /**
     * The dialog's result and info list are unused.
     */
    override fun onAuthV4Maintenance(resultApi: ResultAPI, ary: ArrayList<AuthV4MaintenanceInfo>?) {
        AuthV4Impl.playerInfo = playerInfo
        AuthV4Impl.onSignInFinish(this.resultApi, playerInfo, fApiName, listener)
    }
}

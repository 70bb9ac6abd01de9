/*
 * Continues a connect flow after the provider login finishes. Success hands off to
 * AuthV4Impl.internalConnect with the same player, provider and listener, and failure ends the
 * flow.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter

internal class ConnectProviderListener(val localPlayerInfo: AuthV4.PlayerInfo, val provider: AuthV4ProviderAdapter, val fApiName: String, val listener: AuthV4.AuthV4ConnectListener) : AuthV4ProviderAdapter.ProviderLoginListener {

    override fun onProviderLoginListener(result: ResultAPI) {
        if (result.isSuccess) {
            AuthV4Impl.internalConnect(localPlayerInfo, provider, fApiName, listener)
        } else {
            // Resets isInProgressSign before onConnectFinish reports the failure with no player
            // info.
            AuthV4Impl.isInProgressSign = false
            AuthV4Impl.onConnectFinish(ResultAPI(result.errorCode, result.code, result.message), null, fApiName, listener)
        }
    }
}

/*
 * Ends a disconnect after the provider logout completes: the logout result is ignored, the flag is
 * cleared and the server's disconnect result is reported.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter

class DisconnectLogoutListener(val resultApi: ResultAPI, val fApiName: String, val listener: AuthV4.AuthV4DisconnectListener) : AuthV4ProviderAdapter.ProviderLogoutListener {
    override fun onProviderLogoutListener(result: ResultAPI) {
        AuthV4Impl.isInProgressSign = false
        AuthV4Impl.onDisconnectFinish(resultApi, fApiName, listener)
    }
}

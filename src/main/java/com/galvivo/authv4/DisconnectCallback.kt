/*
 * Forwards a Disconnect call to the callback with its response converted by
 * AuthV4Network.toResultAPI.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.authv4.Disconnect
import com.galvivo.ResultAPI

class DisconnectCallback(
    private val callback: (ResultAPI, Disconnect) -> Unit
) : (Disconnect) -> Unit {
    override fun invoke(it: Disconnect) {
        callback(it.response.let {
            AuthV4Network.toResultAPI(it)
        }, it)
    }
}

/*
 * Passes a Blacklist call's converted result, the call itself and its maintenance info from
 * AuthV4Network.getBlacklistData to the callback.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.authv4.Blacklist
import com.galvivo.AuthV4
import com.galvivo.ResultAPI

class BlacklistCallback(
    private val callback: (ResultAPI, Blacklist, AuthV4.AuthV4MaintenanceInfo?) -> Unit
) : (Blacklist) -> Unit {
    override fun invoke(it: Blacklist) {
        val blacklistData = it.response.let {
            AuthV4Network.getBlacklistData(it)
        }
        callback(it.response.let {
            AuthV4Network.toResultAPI(it)
        }, it, blacklistData)
    }
}

/*
 * Hands the mapped SelectIdp result, the raw response and the player info captured at construction
 * to the callback, leaving the player info unchanged.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.authv4.SelectIdp
import com.galvivo.AuthV4
import com.galvivo.ResultAPI

class AuthV4NetworkSelectIdpCallback(
    private val callback: (ResultAPI, SelectIdp, AuthV4.PlayerInfo) -> Unit,
    private val playerInfo: AuthV4.PlayerInfo
) : (SelectIdp) -> Unit {
    override fun invoke(it: SelectIdp) {
        callback(
            AuthV4Network.toResultAPI(it.response),
            it,
            playerInfo
        )
    }
}

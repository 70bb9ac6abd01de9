/*
 * Converts a Connect response to a ResultAPI and passes it, with the call and an optional
 * PlayerInfo, to the callback. A PlayerInfo is built from the response data only when the
 * converted code is AuthV4ConflictPlayer; for every other code it stays null.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.authv4.Connect
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl

internal class ConnectCallback(
    private val callback: (ResultAPI, Connect, AuthV4.PlayerInfo?) -> Unit
) : (Connect) -> Unit {
    override fun invoke(it: Connect) {
        var result = AuthV4Network.toResultAPI(it.response)
        var playerInfo: AuthV4.PlayerInfo? = null

        // On a player conflict the response data describes the already connected player
        if (result.code == ResultAPI.Code.AuthV4ConflictPlayer) {
            try {
                // Null data leaves playerInfo null while the conflict result is kept.
                it.response.data?.let { data ->
                    playerInfo = AuthV4.PlayerInfo().apply {
                        playerId = data.getLong("player_id")
                        val providerUserId = data.getString("idp_user_id")
                        val idpId = data.getString("idp_id")
                        // An unknown IdP id only leaves providerInfoData without an entry; it does
                        // not fail the result.
                        AuthV4.ProviderType.getProviderType(idpId)?.let { providerType ->
                            providerInfoData[providerType] = AuthV4.ProviderInfo(providerType, providerUserId)
                        }
                    }
                }
            }
            catch (e: Exception) {
                // The assignment runs only after apply returns, so a missing key leaves playerInfo
                // null. The result code then becomes AuthV4ConflictPlayerHandlingFail, and its
                // message carries the full response text.
                val responseString = "ResponseAuthConnect Exception: $e" + "\n" + "${it}"
                LoggerImpl.w(AuthV4.TAG, responseString)
                LoggerImpl.wR(AuthV4.TAG, "ResponseAuthConnect Exception: $e")
                result = ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.AuthV4ConflictPlayerHandlingFail,
                    "invaild CONFLICT_PLAYER data: " + responseString
                )
            }
        }
        callback(result, it, playerInfo)
    }
}

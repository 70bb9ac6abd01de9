/*
 * Builds player info from a successful SignIn response and passes it to the callback with the
 * mapped result.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.authv4.SignIn
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Property

class AuthV4NetworkSignInCallback(
    private val callback: (ResultAPI, SignIn, AuthV4.PlayerInfo?) -> Unit
) : (SignIn) -> Unit {
    override fun invoke(it: SignIn) {

        var resultAPI = AuthV4Network.toResultAPI(it.response)
        var playerInfo: AuthV4.PlayerInfo? = null
        // Player info is built only for a successful response; otherwise the callback gets the
        // mapped result and a null player.
        if (it.response.isSuccess) {
            try {
                // parse player info
                val info = AuthV4.PlayerInfo()
                // A missing data object, a missing player_id or a missing Authorization header
                // throws, so the callback gets a null player.
                info.playerId = it.response.data?.getLong("player_id")
                    ?: throw Exception("player id is empty")
                info.playerToken = it.response.header["Authorization"]
                    ?: throw Exception("player token is empty")
                // The device id comes from stored properties rather than the response and falls
                // back to an empty string.
                info.did = Property.INSTANCE.getValue(AuthV4Keys.DID) ?: ""
                playerInfo = info
            } catch (ex: Exception) {
                val message = "ResponseAuthSignIn Exception: $ex\n$it"
                LoggerImpl.w(message)
                // Any parse failure replaces the mapped result with AuthV4InvalidResponseData and
                // logs the exception along with the whole response.
                resultAPI = ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.AuthV4InvalidResponseData,
                    "invaild player data. $message"
                )
            }
        }

        callback.invoke(
            resultAPI, it, playerInfo
        )
    }
}

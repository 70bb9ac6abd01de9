/*
 * Fills the linked providers of a given player from a successful SignInPlayer response, then hands
 * that same player object to the callback. The constructor's player info is changed in place
 * rather than copied. The stored protocol is used only in the failure log message.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.Protocol
import com.prilerex.hiveprotocol.authv4.SignInPlayer
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl

import java.util.HashMap

class AuthV4NetworkSignInPlayerCallback(
    private val signInPlayer: Protocol<SignInPlayer>,
    private val callback: (ResultAPI, SignInPlayer, AuthV4.PlayerInfo) -> Unit,
    private val playerInfo:AuthV4.PlayerInfo

): (SignInPlayer) -> Unit {

    override fun invoke(it: SignInPlayer) {
        var resultAPI = AuthV4Network.toResultAPI(it.response)
        if (it.response.isSuccess) {
            try {
                var data = it.response.data
                if (data != null) {

                    // Any non-null data replaces the earlier provider map, even when no entry
                    // qualifies, so old entries are dropped. When data is null the map is left as
                    // it was.
                    playerInfo.providerInfoData = HashMap<AuthV4.ProviderType?, AuthV4.ProviderInfo?>()

                    val len = data.length()
                    if (len > 0) {
                        for (idx in 0 until len) {
                            try {
                                val providerInfo = data.getJSONObject(idx)

                                val pId = providerInfo.getLong("player_id")
                                val spIdp =
                                    providerInfo.getString("")
                                val pType =
                                    providerInfo.getString("")

                                val providerType =
                                    AuthV4.ProviderType.getProviderType(pType)

                                // Only entries for this player are kept; with playerId 100, an
                                // entry whose player_id is 200 is skipped.
                                if (playerInfo.playerId != pId) {
                                    continue
                                }
                                // Unknown, GUEST and AUTO types are skipped, as are blank provider
                                // user ids.
                                if (providerType == null ||
                                    providerType == AuthV4.ProviderType.GUEST ||
                                    providerType == AuthV4.ProviderType.AUTO
                                ) {
                                    continue
                                }
                                if (spIdp.isBlank() || "" == spIdp) {
                                    continue
                                }
                                playerInfo.providerInfoData[providerType] =
                                    AuthV4.ProviderInfo(providerType, spIdp)
                            } catch (ignore: Exception) {
                                // A malformed entry is logged with the whole data array and
                                // skipped, while the loop continues and the result stays a
                                // success.
                                LoggerImpl.w("invaild provider info. : " + data.toString(4))
                            }
                        }
                    }

                }
            } catch (ex: Exception) {
                val message = "ResponseAuthSignInPlayer Exception: $ex\n$signInPlayer"
                LoggerImpl.w(message)
                // Only a failure outside the entry loop turns the result into
                // AuthV4InvalidResponseData.
                resultAPI = ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.AuthV4InvalidResponseData,
                    "invaild player data: $message"
                )
            }
        }
        // Called on every path with the same playerInfo instance, whose provider map may have been
        // rebuilt above.
        callback.invoke(
            resultAPI,
            it,
            playerInfo
        )
    }
}

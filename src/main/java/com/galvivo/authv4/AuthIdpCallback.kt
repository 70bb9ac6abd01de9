/*
 * Turns a finished AuthIdp call into one callback with a ResultAPI, player id, IdP user id, IdP id
 * and an optional PlayerInfo. The result starts as AuthV4Network.toResultAPI of the response. A
 * PlayerInfo is built only when both success flags hold and the JSON has a "data" key. It is
 * filled from the data fields, the Authorization header and the stored DID. If that fails, the
 * result is replaced with a failure.
 */
package com.galvivo.authv4

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hiveprotocol.authv4.AuthIdp
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Property

class AuthIdpCallback(
    private val callback: (ResultAPI, Long, String, String, AuthV4.PlayerInfo?) -> Unit
) : (AuthIdp) -> Unit {

    override fun invoke(it: AuthIdp) {
        val response = it.response

        var result = response.let {
            AuthV4Network.toResultAPI(it)
        }

        // These defaults reach the callback unchanged when the response fails or parsing throws
        // before they are set.
        var playerId = 0L
        var idpId: String = ""
        var userId: String = ""
        var playerInfo: AuthV4.PlayerInfo? = null

        // All three checks must hold: a success response without a "data" key still yields a null
        // PlayerInfo.
        val success = (response.result.isSuccess && response.isSuccess && response.contentJSONObject.has("data"))

        playerInfo = when (success) {
            true -> {
                // Any exception leaves a partly filled PlayerInfo, which is still passed on rather
                // than null, with a failed result.
                AuthV4.PlayerInfo().also { data ->
                    try {
                        LoggerImpl.i(AuthV4.TAG, "[AuthV4Network] getAuthIdp, response - set playerId userId idpId")

                        // If data is null the ids keep their defaults and the steps below run with
                        // them.
                        response.data?.run {
                            playerId = getLong(HiveKeys.KEY_player_id.value)
                            userId = getString(HiveKeys.KEY_idp_user_id.value)
                            idpId = getString(HiveKeys.KEY_idp_id.value)
                        }

                        data.playerId = playerId
                        // A missing header throws here, so playerToken, did and provider info stay
                        // unset.
                        val hiveTokenString = response.header["Authorization"] as String?
                            ?: throw Exception("player token is empty")

                        data.playerToken = hiveTokenString
                        data.did = Property.INSTANCE.getValue(AuthV4Keys.DID) ?: ""
                        // An unknown IdP id throws after token and DID are already on data, so
                        // that PlayerInfo goes out with a failed result.
                        AuthV4.ProviderType.getProviderType(idpId).let { type ->
                            if (type != null) {
                                data.providerInfoData[type] = AuthV4.ProviderInfo(type, userId)
                            }
                            else {
                                throw Exception("invaild provider type.")
                            }
                        }
                    }
                    catch (e: Exception) {
                        LoggerImpl.w(AuthV4.TAG, "[AuthV4Network] getAuthIdp response Exception: $e")
                        result = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4InvalidResponseData, "invaild player data. $e")
                    }
                }
            }
            false -> {
                null
            }
        }
        callback(result, playerId, userId, idpId, playerInfo)
    }
}

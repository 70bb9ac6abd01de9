/*
 * Builds player info from a successful SignInIdp response: the player id and token, the signed-in
 * provider, and any extra linked providers from the response list. Required fields fail the whole
 * parse, while bad list entries are only logged and skipped. The callback is called exactly once,
 * with null player info when the response failed or could not be parsed.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.authv4.SignInIdp
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Property

class AuthV4NetworkSignInIdpCallback(
    private val callback: (ResultAPI, SignInIdp, AuthV4.PlayerInfo?) -> Unit
) : (SignInIdp) -> Unit {

    override fun invoke(it: SignInIdp) {
        var resultAPI = AuthV4Network.toResultAPI(it.response)
        var playerInfo: AuthV4.PlayerInfo? = null
        if (it.response.isSuccess) {
            try {
                // parse player info
                val info = AuthV4.PlayerInfo()
                info.playerId = it.response.data?.getLong("player_id")
                    ?: throw Exception("player id is empty")
                info.playerToken = it.response.header["Authorization"]
                    ?: throw Exception("player token is empty")
                info.did = Property.INSTANCE.getValue(AuthV4Keys.DID) ?: ""
                // store signInIdp userId
                var spIdp = it.response.data?.getString("")
                    ?: throw Exception("invaild provider user id.")

                // An unrecognised provider type throws here, which fails the whole sign-in parse
                // and not just this entry.
                var providerType: AuthV4.ProviderType? = AuthV4.ProviderType.getProviderType(
                    it.response.data?.getString("") ?: throw Exception("invaild provider type.")
                ) ?: throw Exception("invaild provider type.")
                // The signed-in provider is stored before the list is read, so a later list entry
                // of the same type overwrites it.
                info.getProviderInfoData()[providerType] =
                    AuthV4.ProviderInfo(providerType!!, spIdp)

                // provider info list
                val providerInfoList = it.response.list
                // The list is optional; each entry is parsed in its own try, so one malformed
                // entry is logged and skipped without failing sign-in.
                if (providerInfoList != null) {
                    val len = providerInfoList.length()
                    if (len > 0) {
                        for (idxInfo in 0 until len) {
                            try {
                                val providerInfo = providerInfoList.getJSONObject(idxInfo)

                                spIdp = providerInfo.getString("")
                                val pType = providerInfo.getString("")

                                providerType = AuthV4.ProviderType.getProviderType(pType)
                                // Unknown, GUEST and AUTO types are never stored as linked
                                // providers.
                                if (providerType == null ||
                                    providerType == AuthV4.ProviderType.GUEST ||
                                    providerType == AuthV4.ProviderType.AUTO
                                ) {
                                    continue
                                }
                                // An entry with a blank provider user id is skipped; for example "
                                // " is dropped.
                                if (spIdp.isBlank() || "" == spIdp) {
                                    continue
                                }
                                info.providerInfoData?.put(
                                    providerType,
                                    AuthV4.ProviderInfo(providerType, spIdp)
                                )

                            } catch (ex: Exception) {
                                LoggerImpl.w("invaild provider info. : " + providerInfoList.toString(4))
                            }
                        }
                    }
                }

                // Set only after every required field has parsed, so a failure above leaves
                // playerInfo null.
                playerInfo = info
            } catch (ex: Exception) {
                // Logs the exception and the response, then reports AuthV4InvalidResponseData in
                // place of the mapped result.
                val message = "ResponseAuthSignInIdp Exception: $ex\n$it"
                LoggerImpl.w(message)
                resultAPI = ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.AuthV4InvalidResponseData,
                    "invaild player data. $message"
                )
            }
        }
        // Called once on every path, with the response passed back unchanged.
        callback.invoke(resultAPI, it, playerInfo)
    }

}

/*
 * Handles the outcome of a sign-in through an identity provider. On success with a player, it
 * makes the player current and, when the player serializes, persists it and uploads its profile
 * through the provider, finishing only in the upload callback. Blacklist and invalid-session
 * errors branch as in the other sign-in handlers. The final fallback keeps the returned player as
 * current instead of clearing it.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.authv4.SignInIdp
import com.galvivo.AuthV4.AuthV4SignInListener
import com.galvivo.AuthV4.PlayerInfo
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Property

internal class InternalSignInProviderHandler(
    private val fApiName: String,
    private val listener: AuthV4SignInListener,
    private val provider: AuthV4ProviderAdapter
) : (ResultAPI, SignInIdp, PlayerInfo?) -> Unit {

    override fun invoke(resultApi: ResultAPI, signInRequest: SignInIdp, playerInfo: PlayerInfo?) {
        if (resultApi.isSuccess && playerInfo != null) {
            AuthV4Impl.playerInfo = playerInfo

            val serializedPlayerInfo = playerInfo.serialize()
            // If serialize returns null, neither the upload nor onSignInFinish runs, so this
            // handler gives the listener no callback.
            if (serializedPlayerInfo != null) {
                Property.INSTANCE.setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, serializedPlayerInfo)
                Property.INSTANCE.writeProperties()
                AuthV4Impl.uploadProfile(playerInfo, provider, ProviderSignInProfileCallback(resultApi, playerInfo, fApiName, listener))
            }
        } else if (resultApi.errorCode == ResultAPI.BLACKLIST) {
            AuthV4Network.showBlacklistDialog(
                signInRequest.response, resultApi,
                ProviderSignInMaintenanceListener(playerInfo, resultApi, fApiName, listener)
            )
        } else if (resultApi.errorCode == ResultAPI.INVALID_SESSION) {
            AuthV4Impl.isInProgressSign = false
            AuthV4Impl.signOut(ProviderSignInSignOutListener(listener, resultApi))
        } else {
            AuthV4Impl.playerInfo = playerInfo
            AuthV4Impl.onSignInFinish(resultApi, playerInfo, fApiName, listener)
        }
    }
}

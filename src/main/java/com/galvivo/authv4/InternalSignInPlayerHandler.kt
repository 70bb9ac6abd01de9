/*
 * Handles the outcome of a sign-in for an already known player. On success it persists the player
 * returned by the request when it serializes, makes it current and calls getInstance for each
 * linked provider key before finishing. Blacklist, invalid-session and other errors branch as in
 * the guest handler, each with its own listener class.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.authv4.SignInPlayer
import com.galvivo.AuthV4.AuthV4SignInListener
import com.galvivo.AuthV4.PlayerInfo
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Property

internal class InternalSignInPlayerHandler(
    private val playerInfo: PlayerInfo,
    private val fApiName: String,
    private val listener: AuthV4SignInListener
) : (ResultAPI, SignInPlayer, PlayerInfo) -> Unit {

    /**
     * The parameter playerInfo shadows the constructor property; the code uses this.playerInfo
     * where it means the constructor value.
     */
    override fun invoke(resultApi: ResultAPI, signInRequest: SignInPlayer, playerInfo: PlayerInfo) {
        if (resultApi.isSuccess) {
            val serializedPlayerInfo = playerInfo.serialize()
            // When serialization yields null, the previously stored value is kept, but the player
            // still becomes current.
            if (serializedPlayerInfo != null) {
                Property.INSTANCE.setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, serializedPlayerInfo)
                Property.INSTANCE.writeProperties()
            }
            AuthV4Impl.playerInfo = playerInfo

            // Prepare an adapter for every provider linked to the player
            AuthV4Impl.playerInfo?.providerInfoData?.keys?.forEach {
                // The returned adapter is discarded.
                AuthV4ProviderAdapter.getInstance(it)
            }

            // The finish call receives the player passed to the constructor, not the response
            // player stored as current just above.
            AuthV4Impl.onSignInFinish(resultApi, this.playerInfo, fApiName, listener)
        } else if (resultApi.errorCode == ResultAPI.BLACKLIST) {
            AuthV4Network.showBlacklistDialog(
                signInRequest.response, resultApi,
                PlayerSignInMaintenanceListener(resultApi, this.playerInfo, fApiName, listener)
            )
        } else if (resultApi.errorCode == ResultAPI.INVALID_SESSION) {
            AuthV4Impl.isInProgressSign = false
            AuthV4Impl.signOut(PlayerSignInSignOutListener(listener, resultApi))
        } else {
            AuthV4Impl.playerInfo = null
            AuthV4Impl.onSignInFinish(resultApi, this.playerInfo, fApiName, listener)
        }
    }
}

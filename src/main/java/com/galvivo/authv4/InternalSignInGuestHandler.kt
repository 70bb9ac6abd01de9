/*
 * Handles the outcome of a guest sign-in request. A success with a player is persisted, made
 * current and reported with a new ResultAPI. A blacklist error shows a dialog whose listener
 * finishes the sign-in later. An invalid session clears the in-progress flag and signs out before
 * reporting. Any other failure clears the current player and reports the error.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.authv4.SignIn
import com.galvivo.AuthV4.AuthV4SignInListener
import com.galvivo.AuthV4.PlayerInfo
import com.galvivo.ResultAPI
import com.galvivo.base.Property

internal class InternalSignInGuestHandler(
    private val fApiName: String,
    private val listener: AuthV4SignInListener
) : (ResultAPI, SignIn, PlayerInfo?) -> Unit {

    override fun invoke(resultApi: ResultAPI, signInRequest: SignIn, playerInfo: PlayerInfo?) {
        // A success with a null player does not count as success here and falls through to the
        // error-code checks.
        if (resultApi.isSuccess && playerInfo != null) {
            Property.INSTANCE.setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, playerInfo.serialize())
            Property.INSTANCE.writeProperties()
            AuthV4Impl.playerInfo = playerInfo
            AuthV4Impl.onSignInFinish(ResultAPI(), playerInfo, fApiName, listener)
        } else if (resultApi.errorCode == ResultAPI.BLACKLIST) {
            AuthV4Network.showBlacklistDialog(signInRequest.response, resultApi, SignInGuestMaintenanceListener(fApiName, resultApi, playerInfo, listener))
        } else if (resultApi.errorCode == ResultAPI.INVALID_SESSION) {
            AuthV4Impl.isInProgressSign = false
            AuthV4Impl.signOut(SignInGuestSignOutListener(listener, resultApi))
        } else {
            AuthV4Impl.playerInfo = null
            AuthV4Impl.onSignInFinish(resultApi, playerInfo, fApiName, listener)
        }
    }
}

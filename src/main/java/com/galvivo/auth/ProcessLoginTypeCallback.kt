/*
 * Finishes SDK initialization from a pre-login reply. A failed request ends initialization with a
 * network-type error. Otherwise the reply decides whether the session counts as an account login,
 * and AuthImpl.onInitializeSuccess receives that decision together with the device and player
 * details given at construction.
 */
package com.galvivo.auth

import com.prilerex.hiveprotocol.logincenter.PreLogin
import com.galvivo.Auth
import com.galvivo.ResultAPI
import com.galvivo.base.Property

class ProcessLoginTypeCallback(
    private val localIsAuthorized: Boolean,
    private val did: String,
    private val isPGSLogin: Boolean,
    private val playerName: String,
    private val playerId: String
) : (PreLogin) -> Unit {
    override fun invoke(it: PreLogin) {
        if (!it.response.result.isSuccess) {
            AuthImpl.onInitializeFail(
                ResultAPI(
                    ResultAPI.UNDEFINED,
                    ResultAPI.Code.AuthNetworkErrorProcessLoginType,
                    ""
                )
            )
            return
        }

        var isAuthorized = localIsAuthorized
        var loginType = Auth.LoginType.GUEST
        // Only a successful reply with non-blank vid, platform and uid upgrades to ACCOUNT and
        // persists IS_AUTHORIZED as "true". Otherwise the constructor's localIsAuthorized stands,
        // e.g. false with GUEST when uid is blank.
        if (it.response.isSuccess && !it.response.vid.isBlank() && !it.response.platform.isBlank() && !it.response.uid.isBlank()) {
            Property.INSTANCE.setValue(AuthKeys.IS_AUTHORIZED, "true")
            Property.INSTANCE.writeProperties()
            isAuthorized = true
            loginType = Auth.LoginType.ACCOUNT
        }

        val initResult = Auth.AuthInitResult(
            isAuthorized, loginType,
            did, isPGSLogin,
            playerName, playerId
        )
        AuthImpl.onInitializeSuccess(initResult)
    }
}

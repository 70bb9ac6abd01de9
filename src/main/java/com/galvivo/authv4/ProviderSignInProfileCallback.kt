/*
 * Finishes a successful provider sign-in after the profile upload returns, reporting the sign-in
 * result and player. The upload's own result does not change the outcome.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4.AuthV4SignInListener
import com.galvivo.AuthV4.PlayerInfo
import com.galvivo.ResultAPI

internal class ProviderSignInProfileCallback(
    private val resultApi: ResultAPI,
    private val playerInfo: PlayerInfo,
    private val fApiName: String,
    private val listener: AuthV4SignInListener
) : (ResultAPI) -> Unit {

    override fun invoke(result: ResultAPI) {
        AuthV4Impl.onSignInFinish(resultApi, playerInfo, fApiName, listener)
    }
}

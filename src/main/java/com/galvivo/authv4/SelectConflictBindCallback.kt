/*
 * Finishes sign-in after the conflict-selection bind step returns, ignoring that step's result and
 * reporting the earlier result with the player given at construction.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI

class SelectConflictBindCallback(private val resultApi: ResultAPI,
                                 private val playerInfo: AuthV4.PlayerInfo,
                                 private val fApiName: String,
                                 private val listener: AuthV4.AuthV4SignInListener) : (ResultAPI) -> Unit {
    override fun invoke(result: ResultAPI) {
        AuthV4Impl.onSignInFinish(resultApi, playerInfo, fApiName, listener)
    }
}

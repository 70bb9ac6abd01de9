/*
 * Turns a provider login result into the next sign-in step. A failed result is passed straight to
 * onSignInFinish. A success with a blank provider user id becomes an
 * AuthV4ResponseFailProviderUserID failure. Only a success with a non-blank id continues to
 * processGamerId.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter

internal class SignInProviderListener(
    private val provider: AuthV4ProviderAdapter,
    private val fApiName: String,
    private val listener: AuthV4.AuthV4SignInListener
) : AuthV4ProviderAdapter.ProviderLoginListener {
    override fun onProviderLoginListener(resultAPI: ResultAPI) {
        if (resultAPI.isSuccess) {
            // isBlank also catches ids made only of whitespace, such as "  ".
            if (provider.userId.isBlank()) {
                val errorResultAPI = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4ResponseFailProviderUserID, "idp user id is empty.")

                AuthV4Impl.onSignInFinish(errorResultAPI, null, fApiName, listener)
                return
            }
            AuthV4Impl.processGamerId(provider, fApiName, listener)
        } else {
            AuthV4Impl.onSignInFinish(resultAPI, null, fApiName, listener)
        }
    }
}

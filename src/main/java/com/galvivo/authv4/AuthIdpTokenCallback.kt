/*
 * Reads the IdP user id and IdP token from an AuthIdpToken response and passes them, with the
 * converted result, to the callback. Both strings stay empty unless both success flags hold and
 * data is non-null.
 */
package com.galvivo.authv4

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hiveprotocol.authv4.AuthIdpToken
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl

class AuthIdpTokenCallback(
    private val callback: (ResultAPI, String, String) -> Unit
) : (AuthIdpToken) -> Unit
{
        override fun invoke(it: AuthIdpToken) {
            val response = it.response

            // This result is never replaced, whatever happens while reading the data below.
            val result = response.let {
                AuthV4Network.toResultAPI(it)
            }

            var userId = ""
            var idpToken = ""

            when (response.result.isSuccess && response.isSuccess && response.data != null) {
                true -> {
                    try {
                        response.data?.run {
                            LoggerImpl.i(
                                AuthV4.TAG,
                                "[AuthV4Network] getAuthIdpToken, get userId and token"
                            )
                            userId = getString(HiveKeys.KEY_idp_user_id.value)
                            idpToken = getString(HiveKeys.KEY_idp_token.value)
                        }
                    }
                    catch (e: Exception) {
                        LoggerImpl.w(AuthV4.TAG, "[AuthV4Network] getAuthIdpToken response Exception: $e")
                    }
                }

                false -> {

                }
            }
            callback(result, userId, idpToken)

        }

}

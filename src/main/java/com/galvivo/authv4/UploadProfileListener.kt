/*
 * Continues after a provider profile fetch. If the provider is logged in, it uploads that
 * provider's profile image and name for the player and passes the upload result to the callback.
 * Otherwise it logs a warning and passes the fetch result straight through.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.profileapi.Upload
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.authv4.provider.AuthV4ProviderAdapter

internal class UploadProfileListener(
    private val provider: AuthV4ProviderAdapter,
    private val playerInfo: AuthV4.PlayerInfo,
    private val callback: (ResultAPI) -> Unit
) : AuthV4ProviderAdapter.ProviderGetProfileListener {
    override fun onProviderGetProfileListener(result: ResultAPI) {
        if (provider.isLogIn) {
            // A null image or name is sent as an empty string, so the upload always gets both
            // values.
            AuthV4Network.ProfileApi.upload(
                playerInfo,
                provider.idpType,
                provider.userProfileImage ?: "",
                provider.userName ?: ""
            ) { resultApi: ResultAPI, _: Upload ->
                LoggerImpl.d("[" + provider.idpType + "] uploadProfile: " + resultApi)
                callback(resultApi)
            }
        } else {
            LoggerImpl.w("[" + provider.idpType + "] uploadProfile ignored: " + result)
            // Here the fetch result reaches the caller unchanged, so callers see the provider's
            // own result rather than an upload result.
            callback(result)
        }
    }
}

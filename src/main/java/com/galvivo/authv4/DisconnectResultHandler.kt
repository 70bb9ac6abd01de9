/*
 * Handles the server's disconnect response. On success the provider is dropped from the local
 * player, which is persisted and cached, and the provider adapter is logged out, with
 * DisconnectLogoutListener ending the flow. A blacklist error shows a dialog whose listener ends
 * the flow. Other failures clear the in-progress flag and report directly.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.authv4.Disconnect
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Property

class DisconnectResultHandler(
        private val localPlayerInfo: AuthV4.PlayerInfo,
        private val providerType: AuthV4.ProviderType,
        private val fApiName: String,
        private val listener: AuthV4.AuthV4DisconnectListener) : (ResultAPI, Disconnect) -> Unit {
    override fun invoke(resultApi: ResultAPI, disconnectInfo: Disconnect) {
        if (resultApi.isSuccess) {
            localPlayerInfo.providerInfoData.remove(providerType)
            Property.INSTANCE.setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, localPlayerInfo.serialize())
            Property.INSTANCE.writeProperties()
            AuthV4Impl.setPlayerInfo(localPlayerInfo)
            val providerAdapter = AuthV4ProviderAdapter.getInstance(providerType)
            // The local player was already saved without the provider, so an unknown adapter only
            // replaces the reported result with an invalid-provider-type error.
            if (providerAdapter == null) {
                val invalidProviderTypeMessage = "[disconnect] this provider type is invalid. : $providerType"
                LoggerImpl.w(AuthV4.TAG, invalidProviderTypeMessage)
                AuthV4Impl.isInProgressSign = false
                val result = ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidProviderType, invalidProviderTypeMessage)
                AuthV4Impl.onDisconnectFinish(result, fApiName, listener)
                return
            }
            // The flag stays set until the logout callback runs.
            providerAdapter.logout(DisconnectLogoutListener(resultApi, fApiName, listener))
        } else {
            // Compares errorCode, while the connect handler compares the result code.
            if (resultApi.errorCode == ResultAPI.BLACKLIST) {
                // blacklist dialog 띄워주기
                AuthV4Network.showBlacklistDialog(disconnectInfo.response, resultApi, DisconnectMaintenanceListener(fApiName, listener))
            } else {
                AuthV4Impl.isInProgressSign = false
                AuthV4Impl.onDisconnectFinish(resultApi, fApiName, listener)
            }
        }
    }
}

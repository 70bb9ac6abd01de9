/*
 * Routes the server's connect response by result code. On success the provider's info is added to
 * the local player, which is then persisted and cached, and the profile upload ends the flow
 * through ConnectUploadCallback. A blacklist result shows a dialog whose listener ends the flow. A
 * conflict or any other failure clears the in-progress flag and reports at once.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.authv4.Connect
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Property

class ConnectResultHandler(
    private val localPlayerInfo: AuthV4.PlayerInfo,
    private val provider: AuthV4ProviderAdapter,
    private val fApiName: String,
    private val listener: AuthV4.AuthV4ConnectListener) : (ResultAPI, Connect, AuthV4.PlayerInfo?) -> Unit {
    override fun invoke(result: ResultAPI, connect: Connect, connectPlayerInfo: AuthV4.PlayerInfo?) {
        if (result.code == ResultAPI.Code.Success) {
            // Keyed by idp type, so connecting the same provider again replaces its earlier entry.
            localPlayerInfo.providerInfoData[provider.idpType] = provider.myProviderInfo
            Property.INSTANCE.setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, localPlayerInfo.serialize())
            Property.INSTANCE.writeProperties()
            AuthV4Impl.setPlayerInfo(localPlayerInfo)

            // The in-progress flag stays set here; ConnectUploadCallback clears it and reports the
            // connect result once the upload answers.
            AuthV4Impl.uploadProfile(localPlayerInfo,
                provider,
                ConnectUploadCallback(result, connectPlayerInfo, fApiName, listener)
            )

        } else if (result.code == ResultAPI.Code.AuthV4UserInBlacklist) {
            //블랙리스트 처리.
            AuthV4Network.showBlacklistDialog(connect.response, result, ConnectMaintenanceListener(connectPlayerInfo, fApiName, listener))

        } else if (result.code == ResultAPI.Code.AuthV4ConflictPlayer) {
            // Only this branch records the conflicting player on AuthV4Impl before reporting.
            AuthV4Impl.recentConflictPlayerInfo = connectPlayerInfo
            AuthV4Impl.isInProgressSign = false
            AuthV4Impl.onConnectFinish(result, connectPlayerInfo, fApiName, listener)
            // 충돌게에 대한 connect 실패처리.
        } else {
            AuthV4Impl.isInProgressSign = false
            AuthV4Impl.onConnectFinish(result, connectPlayerInfo, fApiName, listener)
            // 그 외의 케이스
        }
    }
}

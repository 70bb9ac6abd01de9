/*
 * Finishes a sign-in whose provider conflicted, once the select response arrives, acting as a
 * (ResultAPI, SelectIdp, PlayerInfo) -> Unit function. On success it attaches the conflicting
 * provider to the player, saves and installs that player, clears the pending conflict and uploads
 * the profile before finishing; a blacklist error opens the blacklist dialog; any other outcome
 * finishes sign-in with that result.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.authv4.SelectIdp
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Property

/**
Select 응답을 받았을 때 CONFLICT 프로세스를 동작 시키기 위한 핸들러
 */
class SelectConflictBindHandler(
    private val conflictProviderInfo: AuthV4.ProviderInfo,
    private val fApiName: String,
    private val listener: AuthV4.AuthV4SignInListener
) : Function3<ResultAPI, SelectIdp, AuthV4.PlayerInfo, Unit> {
    override fun invoke(resultApi: ResultAPI, selectIdp: SelectIdp, playerInfo: AuthV4.PlayerInfo) {
        if (resultApi.isSuccess) {
            // 변경된 PlayerInfo 로컬저장소 업데이트
            playerInfo.providerInfoData[conflictProviderInfo.providerType] = conflictProviderInfo
            // The stored copy is written and flushed before the in-memory player is replaced, so
            // both carry the added provider.
            Property.INSTANCE.setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, playerInfo.serialize())
            Property.INSTANCE.writeProperties()
            AuthV4Impl.setPlayerInfo(playerInfo)
            // 충돌이 해결됐으므로 null
            AuthV4Impl.recentConflictPlayerInfo = null
            // conflict 대기 : uploadProfile
            val providerAdapter = AuthV4ProviderAdapter.getInstance(conflictProviderInfo.providerType)
            
            // Without an adapter for the provider type there is nothing to upload, so sign-in
            // finishes directly.
            if (providerAdapter != null) {
                AuthV4Impl.uploadProfile(
                    playerInfo = playerInfo,
                    providerAdapter = providerAdapter,
                    listener = SelectConflictBindCallback(resultApi, playerInfo, fApiName, listener)
                )
            } else {
                AuthV4Impl.onSignInFinish(resultApi, playerInfo, fApiName, listener)
            }
        } else if (resultApi.errorCode == ResultAPI.BLACKLIST) {
            AuthV4Network.showBlacklistDialog(
                selectReponse = selectIdp.response,
                resultAPI = resultApi,
                blacklistListener = SelectConflictMaintenanceListener(fApiName, listener)
            )
        } else {
            AuthV4Impl.onSignInFinish(resultApi, playerInfo, fApiName, listener)
        }
    }
}

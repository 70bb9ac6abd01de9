package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Property

/**
 * OnSignInFinish CheckDevice
 * @property listener AuthV4SignInListener?
 * @property playerInfo PlayerInfo
 * @property result ResultAPI
 * @property fApiName String
 * @constructor
 */
class AuthV4ImplOnSignInFinishCheckDevice(
    private val listener : AuthV4.AuthV4SignInListener?,
    private val playerInfo: AuthV4.PlayerInfo,
    private val result : ResultAPI,
    private val fApiName : String
) : (ResultAPI) -> Unit {
    /**
     * Handles the device check result that follows a sign-in.
     */
    override fun invoke(checkDeviceResult: ResultAPI) {
        LoggerImpl.i(AuthV4.TAG, "checkDeviceResult: $checkDeviceResult")
        // On failure the stored player info is cleared and the listener gets a null player. Set
        // info, session and profile calls do not run.
        if(checkDeviceResult.isFailure) {
            AuthV4Impl.setPlayerInfo(null)
            listener?.onAuthV4SignIn(checkDeviceResult,null)
        } else {
            //SetInfo
            AuthV4Network.Provision.addSetInfo(playerInfo, true,
                SignInFinishAgreementHandler(playerInfo))

            //HIVE SessionCode 조회 (HIVE 프로바이더 정보가 있는데 SessionCode 가 없는 경우에만 조회)
            val hiveProviderInfo = playerInfo.providerInfoData[AuthV4.ProviderType.HIVE]
            // The session is requested only when a HIVE provider exists and no session code is
            // stored. A blank value counts as missing.
            val hiveSessionCode = Property.INSTANCE.getValue(AuthV4Keys.HIVE_SESSION)
            if(hiveProviderInfo != null &&
                (hiveSessionCode.isNullOrBlank())) {
                //HIVE SessionCode 조회
                AuthV4Network.Membership.getSession(playerInfo,
                    SignInFinishSessionSaver)
            }

            //Profile 정보 조회
            val playerIds = ArrayList<Long>()
            playerIds.add(playerInfo.playerId)
            // The profile lookup continues the chain. The original sign-in result, not the device
            // check result, is what the listener eventually receives.
            AuthV4Impl.getProfile(playerIds,
                AuthV4ImplOnSignInFinishProfileListener(playerInfo, result, listener,
                    fApiName
                ))
        }
    }
}

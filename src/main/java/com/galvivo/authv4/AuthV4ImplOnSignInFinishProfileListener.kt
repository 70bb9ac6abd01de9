/*
 * Runs when the profile lookup made after sign-in returns. If the first profile matches the
 * signed-in player, its name and image URL are copied into playerInfo. The serialized player info
 * is then written to Property and stored in AuthV4Impl. After that it notifies HiveLifecycle and
 * goes down one of three paths: repayment for a RefundUser result, the GDPR check when a HIVE
 * provider is linked, or a direct callback.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Property
import com.galvivo.repayment.Repayment
import com.galvivo.standalone.HiveLifecycle

/**
 * OnSignInFinish Profile Listener
 * @param playerInfo PlayerInfo
 * @param result ResultAPI
 * @param listener AuthV4SignInListener
 * @param fApiName String
 * @constructor
 */
class AuthV4ImplOnSignInFinishProfileListener(
    private val playerInfo : AuthV4.PlayerInfo,
    private val result : ResultAPI,
    private val listener: AuthV4.AuthV4SignInListener?,
    private val fApiName : String
) : AuthV4.AuthV4GetProfileListener {
    override fun onAuthV4GetProfile(getProfileResult: ResultAPI,
                                    profileInfoList: ArrayList<AuthV4.ProfileInfo>?) {

        //Profile 조회 성공시 PlayerInfo 갱신 (MemberShip)
        if(getProfileResult.isSuccess) {
            profileInfoList?.let { profileList ->
                val info = profileList.firstOrNull() ?: return@let
                // Only the first profile is used, and only if its player id matches. An empty
                // non-null list is skipped here.
                if(playerInfo.playerId == info.playerId) {
                    playerInfo.playerName = info.playerName
                    playerInfo.playerImageUrl = info.playerImageUrl
                    val playerInfoSerializeValue = playerInfo.serialize()
                    Property.INSTANCE.setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, playerInfoSerializeValue)
                    Property.INSTANCE.writeProperties()

                    AuthV4Impl.setPlayerInfo(playerInfo)
                }
            }
        }

        // This runs whether or not the lookup succeeded, so a failed lookup goes on with the
        // unchanged playerInfo.
        HiveLifecycle.onSignIn(AuthV4Impl.getAccountV4())

        // On a RefundUser result the listener is not called here. It is handed to
        // AutoSignInAction, with NO_SIGN_IN_LISTENER used in place of null, and the method
        // returns.
        if(result.code == ResultAPI.Code.RefundUser) {
            val repayment = Repayment(HiveActivity.recentActivity)
            repayment.show(AutoSignInAction(listener ?: AuthV4Impl.NO_SIGN_IN_LISTENER))
            return
        }

        val mProviderInfo = playerInfo.providerInfoData[AuthV4.ProviderType.HIVE]
        if(mProviderInfo != null) {
            AuthV4Impl.checkGDPRAgreement(playerInfo,
                SignInFinishNotifier(fApiName, result, listener, playerInfo))
        } else {
            // Without a HIVE provider the GDPR check is skipped, and the original result and
            // playerInfo are posted to the listener on the main looper.
            AuthV4Impl.mainLooperHandler.post {
                LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
                listener?.onAuthV4SignIn(result, playerInfo)
            }
        }
    }
}

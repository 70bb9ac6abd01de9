/*
 * Handles the session result before showing a player profile. Failures are posted to the main
 * looper, logged, and given to the listener. A success with a non-blank hive session writes both
 * session strings to Property before calling AuthV4Impl.internalShowProfile. Any other non-failure
 * result calls internalShowProfile without saving.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.membership.GetSession
import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Property

/**
 * AuthV4 : ShowProfile 콜백
 */
class ShowProfileCallback (
    private val fApiName:String,
    private val localPlayerInfo: AuthV4.PlayerInfo,
    private val playerId: Long,
    private val listener:AuthV4.AuthV4ShowProfileListener) : (ResultAPI, GetSession, String, String)->Unit {
    override fun invoke(resultApi: ResultAPI, getSession: GetSession, hiveSession: String, memberSession: String) {
        if (resultApi.isFailure()) {
            AuthV4Impl.mainLooperHandler.post {
                LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, resultApi.toString())
                listener.onAuthV4ShowProfile(resultApi)
            }
        }
        else if(resultApi.isSuccess() && !hiveSession.isBlank()) {
            Property.INSTANCE.setValue(AuthV4Keys.HIVE_SESSION, hiveSession)
            Property.INSTANCE.setValue(AuthV4Keys.HIVE_MEMBER_SESSION, memberSession)
            Property.INSTANCE.writeProperties()
            // The profile is opened against HiveActivity.getRecentActivity(), passing along the
            // local player info and player id given to the constructor.
            AuthV4Impl.internalShowProfile(fApiName, HiveActivity.getRecentActivity(), localPlayerInfo, playerId, listener)
        }
        else {
            AuthV4Impl.internalShowProfile(fApiName, HiveActivity.getRecentActivity(), localPlayerInfo, playerId, listener)
        }
    }
}

/*
 * Handles a blacklist check result and decides how the maintenance listener hears about it. A
 * failed call becomes a network error with no info. A success without info is passed through as
 * is. A success with info becomes a one-item list that is either shown in a blacklist dialog or
 * delivered directly, depending on isShow. Each listener call is posted to the main looper, and
 * the dialog path reports through BlacklistMaintenanceListener.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.authv4.Blacklist
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import java.util.ArrayList

internal class CheckBlacklistCallback(val isShow: Boolean, val listener: AuthV4.AuthV4MaintenanceListener, val fApiName: String): (ResultAPI, Blacklist, AuthV4.AuthV4MaintenanceInfo?) -> Unit {

    override fun invoke(resultApi: ResultAPI, blacklist: Blacklist, info: AuthV4.AuthV4MaintenanceInfo?) {

        // On failure the original result is replaced, so the caller sees only the NETWORK
        // AuthV4NetworkError code, and nothing is logged.
        if(resultApi.isFailure) {
            AuthV4Impl.mainLooperHandler.post {
                //네트워킹 실패
                listener.onAuthV4Maintenance(ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.AuthV4NetworkError, ""), null)
            }
        }
        else {
            if(null == info){
                AuthV4Impl.mainLooperHandler.post {
                    LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, "$resultApi")
                    listener.onAuthV4Maintenance(resultApi, null)
                }
            }
            else{
                val list = ArrayList<AuthV4.AuthV4MaintenanceInfo>()
                list.add(info)
                if(isShow) {
                    //블랙리스트 화면 표시
                    AuthV4Network.showBlacklistDialog(blacklist.response, resultApi, BlacklistMaintenanceListener(fApiName, listener, list))
                }
                else{
                    AuthV4Impl.mainLooperHandler.post {
                        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, "$resultApi")
                        listener.onAuthV4Maintenance(resultApi, list)
                    }
                }

            }
        }
    }
}

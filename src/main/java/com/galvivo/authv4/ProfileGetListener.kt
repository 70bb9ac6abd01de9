/*
 * Completes showProfile after a profile refetch: once getProfile answers, it builds a success
 * result carrying the given log message and delivers it to the caller on the main looper.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import java.util.ArrayList

class ProfileGetListener(
    private val logMsg: String,
    private val fApiName: String,
    private val listener: AuthV4.AuthV4ShowProfileListener
) : AuthV4.AuthV4GetProfileListener {
    override fun onAuthV4GetProfile(result: ResultAPI, profileInfoList: ArrayList<AuthV4.ProfileInfo>?) {
        LoggerImpl.d(AuthV4.TAG, "[showProfile] getProfile me: $result")
        // Success is reported whatever the fetch returned; result is only logged and
        // profileInfoList is unused.
        val api = ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, logMsg)
        AuthV4Impl.mainLooperHandler.post {
            LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, api.toString())
            listener.onAuthV4ShowProfile(api)
        }
    }
}

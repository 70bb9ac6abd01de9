/*
 * Receives the outcome of the Hive login dialog. On success it goes on to the LoginCenter login
 * request; otherwise it reports a cancelled account login. In both cases it then finishes the
 * hosting activity.
 */
package com.galvivo.auth

import android.app.Activity
import com.galvivo.Auth
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.analytics.logger.LoggerImpl
import org.json.JSONObject

class AccountLoginHiveDialogListener(
    val apiName: String,
    val listener: Auth.AuthLoginListener,
    val activity: Activity) : SocialHive.ShowHiveDialogDataListener {

    override fun onShowHiveDialogWithData(loginHiveResult: ResultAPI, jsonData: JSONObject?) {
        when {
            // Success only starts the next request, and the final result reaches listener later
            // through AccountLoginResultHandler; isLoginInProgress is not reset on this path.
            loginHiveResult.isSuccess -> AuthNetwork.LoginCenter.login()
                .request(AccountLoginResultHandler(apiName, listener))
            else -> {
                val logMsg = "[Login] [internalAccountLogin] Hive Login canceled : $loginHiveResult"
                LoggerImpl.w(Auth.TAG, logMsg)
                // The flag is cleared before onLoginFinish runs, so it is already false when the
                // result is reported.
                AuthImpl.isLoginInProgress = false
                AuthImpl.onLoginFinish(ResultAPI(
                    ResultAPI.CANCELED,
                    ResultAPI.Code.AuthHIVESocialLoginCancelled, logMsg),
                    Auth.LoginType.ACCOUNT,
                    null,
                    null,
                    apiName,
                    listener)
            }
        }

        activity.finish()
    }
}

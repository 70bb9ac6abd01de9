/*
 * Completes a logout after the Hive logout dialog answers. Whatever result or data arrives, it
 * clears the current account, resets loginType to ACCOUNT, reports success and finishes the
 * hosting activity.
 */
package com.galvivo.auth

import android.app.Activity
import com.galvivo.Auth
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import org.json.JSONObject

class LogoutHiveDialogListener(
    val apiName: String,
    val listener: Auth.AuthLogoutListener,
    val activity: Activity) : SocialHive.ShowHiveDialogDataListener {

    override fun onShowHiveDialogWithData(result: ResultAPI, jsonData: JSONObject?) {
        AuthImpl.currentAccount = null
        AuthImpl.loginType =
            Auth.LoginType.ACCOUNT

        AuthImpl.onLogoutFinish(ResultAPI(
            ResultAPI.SUCCESS,
            ResultAPI.Code.Success, "[logout] success"),
            apiName,
            listener)

        activity.finish()
    }
}

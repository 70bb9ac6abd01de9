/*
 * Reports the end of a blocked guest login once the maintenance dialog closes. A plain dismiss
 * gives a blacklist failure that carries the guest account. A button dismissal maps the pressed
 * action to its own blacklist code and reports it through onLoginFail with no account. Both paths
 * first clear isLoginInProgress and finish the hosting activity.
 */
package com.galvivo.auth

import android.app.Activity
import android.content.DialogInterface
import com.prilerex.hiveprotocol.logincenter.GuestLogin
import com.galvivo.Auth
import com.galvivo.ResultAPI

class GuestLoginMaintenanceDismissListener(

    val login: GuestLogin,
    val did: String?,
    val activity: Activity,

    val logMsg: String,
    val apiName: String,
    val listener: Auth.AuthLoginListener) : MaintenanceDialog.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface) {
        // Plain dismiss still builds the guest account, so the failure result carries the account
        // that was blocked.
        val account = Auth.Account(login.response.guestVid, null, did, login.response.guestSessionkey)
        // The flag is cleared here and not in GuestLoginResultHandler, because that handler leaves
        // it set while the dialog is shown.
        AuthImpl.isLoginInProgress = false
        activity.finish()
        AuthImpl.onLoginFinish(ResultAPI(
            ResultAPI.RESPONSE_FAIL,
            ResultAPI.Code.AuthUserInBlacklist,
            logMsg),
            Auth.LoginType.GUEST,
            account,
            null,
            apiName,
            listener)
    }

    override fun onDismissWithButtonAction(dialog: DialogInterface,
                                           buttonAction: Auth.AuthMaintenanceActionType) {
        AuthImpl.isLoginInProgress = false
        activity.finish()
        // For example, a button whose action is OPEN_URL reports
        // AuthUserInBlacklistActionOpenURL_DoExit, and any action type not listed falls to the
        // default code.
        AuthImpl.onLoginFail(when (buttonAction) {
            Auth.AuthMaintenanceActionType.TIMEOVER -> ResultAPI(ResultAPI.Code.AuthUserInBlacklistTimeover_DoExit,
                logMsg)
            Auth.AuthMaintenanceActionType.OPEN_URL -> ResultAPI(ResultAPI.Code.AuthUserInBlacklistActionOpenURL_DoExit,
                logMsg)
            Auth.AuthMaintenanceActionType.EXIT -> ResultAPI(ResultAPI.Code.AuthUserInBlacklistActionExit_DoExit,
                logMsg)
            Auth.AuthMaintenanceActionType.DONE -> ResultAPI(ResultAPI.Code.AuthUserInBlacklistActionDone,
                logMsg)
            else -> ResultAPI(ResultAPI.Code.AuthUserInBlacklistActionDefault_DoExit, logMsg)
        }, Auth.LoginType.GUEST, apiName, listener)
    }
}

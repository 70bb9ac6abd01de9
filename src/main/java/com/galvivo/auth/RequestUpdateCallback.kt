/*
 * Turns the server reply to an account update during login into one outcome for the caller. A
 * network failure, or an unsuccessful reply without errno 2000, ends the login with no account. A
 * successful reply swaps the stored guest credentials for the returned account ones, rebuilds
 * AuthImpl.currentAccount and reports success. Errno 2000 instead opens a maintenance dialog in a
 * HiveUiActivity and defers the outcome until that dialog is dismissed. Every path clears
 * AuthImpl.isLoginInProgress before the listener is told.
 */
package com.galvivo.auth

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle

import com.prilerex.hiveprotocol.logincenter.Update
import com.galvivo.Auth
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Property
import com.galvivo.social.SocialKeys
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.Util

class RequestUpdateCallback(
    private val fApiName: String,
    private val listener: Auth.AuthLoginListener
) : (Update) -> Unit {
    /**
     * A failing response.result is reported as a network error in the outer else.
     * response.isSuccess is checked separately, so a request whose result succeeded can still end
     * in the blacklist branch or the server-error branch.
     */
    override fun invoke(it: Update) {
        if (it.response.result.isSuccess) {
            // DID and UID are read once, so the success branch and the deferred dialog callback
            // build Auth.Account from the same values. UID falls back to an empty string when it
            // is unset.
            val did = Property.INSTANCE.getValue(AuthKeys.DID)

            val uid = Property.INSTANCE.getValue(SocialKeys.UID, "")

            if (it.response.isSuccess) {
                // The three guest keys are cleared and the account keys set in one batch, followed
                // by a single writeProperties, so the stored session moves from guest to account
                // as a whole. The account VID type is fixed at the literal "v1".
                Property.INSTANCE.setValue(AuthKeys.GUEST_VID, "")
                Property.INSTANCE.setValue(AuthKeys.GUEST_VID_TYPE, "")
                Property.INSTANCE.setValue(AuthKeys.GUEST_SESSION_KEY, "")
                Property.INSTANCE.setValue(AuthKeys.ACCOUNT_VID, it.response.accountVid)
                Property.INSTANCE.setValue(AuthKeys.ACCOUNT_VID_TYPE, "v1")
                Property.INSTANCE.setValue(AuthKeys.ACCOUNT_SESSION_KEY, it.response.accountSessionkey)
                Property.INSTANCE.setValue(AuthKeys.IS_AUTHORIZED, "true")
                Property.INSTANCE.writeProperties()

                LoggerImpl.i(Auth.TAG, "[selectLogin] success.")

                // AuthImpl state is updated before onLoginFinish, so code reached from the
                // callback already sees the new account and no login in progress.
                AuthImpl.loginType = Auth.LoginType.AUTO
                AuthImpl.currentAccount = Auth.Account(
                    it.response.accountVid,
                    uid,
                    did,
                    it.response.accountSessionkey
                )
                AuthImpl.isLoginInProgress = false
                AuthImpl.onLoginFinish(
                    if (it.response.errno == 2300) {
                        ResultAPI(
                            ResultAPI.SUCCESS,
                            ResultAPI.Code.RefundUser,
                            "[selectLogin] success."
                        )
                    } else {
                        ResultAPI(
                            ResultAPI.SUCCESS,
                            ResultAPI.Code.Success,
                            "[selectLogin] success."
                        )
                    }, Auth.LoginType.ACCOUNT, AuthImpl.currentAccount, null, fApiName, listener
                )
            } else {
                // 계정 점검 (블랙 유저)
                if (it.response.errno == 2000) {
                    // This message is reused as the text of every blacklist ResultAPI below,
                    // however the dialog is closed.
                    val logMsg = "[Login] [selectLogin] black list user : ${it.response.block_message}"
                    LoggerImpl.w(Auth.TAG, logMsg)

                    // 1:exit-밖으로 탈출, 2:done-그냥확인누르면 닫힘.
                    val buttonAction =
                        when (it.response.block_action) {
                            // A block_action of 1 maps to EXIT. A value of 2, or any other value
                            // such as 0 or 3, maps to DONE, so this mapping never starts the
                            // dialog with OPEN_URL or TIMEOVER.
                            1 -> Auth.AuthMaintenanceActionType.EXIT
                            2 -> Auth.AuthMaintenanceActionType.DONE
                            else -> Auth.AuthMaintenanceActionType.DONE
                        }
                    // The empty string and -1 fill two maintenance fields that the reply does not
                    // supply. The customer button and link come straight from the reply.
                    val info = AuthImpl.AuthMaintenanceInfoInternal(
                        it.response.block_title,
                        it.response.block_message,
                        it.response.block_html_message,
                        it.response.block_button,
                        buttonAction,
                        "",
                        -1,
                        it.response.block_customerButton,
                        it.response.block_customerLink
                    )
                    // The UI activity is asked to lock to sensor portrait or sensor landscape,
                    // matching the orientation of the most recent activity, so the dialog opens in
                    // the orientation already in use.
                    val intent = Intent()
                    intent.putExtra(
                        "hive_ui_activity_orientation",
                        if (Util.isPortrait(
                                HiveActivity.getRecentActivity()
                            )
                        ) {
                            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                        } else {
                            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                        }
                    )
                    HiveUiActivity.launch(HiveActivity.getRecentActivity(), intent, object : OnActivityLifecycle() {
                        // This is lateinit because the dialog needs the Activity that exists only
                        // once onCreate runs; onDestroy relies on onCreate having assigned it.
                        lateinit var dialog: MaintenanceDialog
                        override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                            super.onCreate(activity, savedInstanceState)

                            val mListener = object : MaintenanceDialog.OnDismissListener {
                                // A plain dismissal records the blocked account as current,
                                // finishes the host activity, and then reports RESPONSE_FAIL with
                                // AuthUserInBlacklist through onLoginFinish.
                                override fun onDismiss(dialog: DialogInterface) {
                                    AuthImpl.loginType = Auth.LoginType.AUTO
                                    AuthImpl.currentAccount = Auth.Account(
                                        it.response.accountVid,
                                        uid,
                                        did,
                                        it.response.accountSessionkey
                                    )
                                    AuthImpl.isLoginInProgress = false
                                    activity.finish()
                                    AuthImpl.onLoginFinish(
                                        ResultAPI(
                                            ResultAPI.RESPONSE_FAIL,
                                            ResultAPI.Code.AuthUserInBlacklist,
                                            logMsg
                                        ), Auth.LoginType.ACCOUNT, AuthImpl.currentAccount, null, fApiName, listener
                                    )
                                }

                                // A button-driven dismissal uses the button's action type, which
                                // shadows the value computed from block_action. It reports through
                                // onLoginFail and sets neither currentAccount nor loginType.
                                override fun onDismissWithButtonAction(
                                    dialog: DialogInterface,
                                    buttonAction: Auth.AuthMaintenanceActionType
                                ) {
                                    AuthImpl.isLoginInProgress = false
                                    activity.finish()
                                    // Each action type maps to its own blacklist code: DONE gives
                                    // AuthUserInBlacklistActionDone, while EXIT gives
                                    // AuthUserInBlacklistActionExit_DoExit. Any other type falls
                                    // to the Default_DoExit code.
                                    val processResult: ResultAPI =
                                        when (buttonAction) {
                                            Auth.AuthMaintenanceActionType.EXIT ->
                                                ResultAPI(
                                                    ResultAPI.Code.AuthUserInBlacklistActionExit_DoExit,
                                                    logMsg
                                                )
                                            Auth.AuthMaintenanceActionType.OPEN_URL ->
                                                ResultAPI(
                                                    ResultAPI.Code.AuthUserInBlacklistActionOpenURL_DoExit,
                                                    logMsg
                                                )
                                            Auth.AuthMaintenanceActionType.TIMEOVER ->
                                                ResultAPI(
                                                    ResultAPI.Code.AuthUserInBlacklistTimeover_DoExit,
                                                    logMsg
                                                )
                                            Auth.AuthMaintenanceActionType.DONE ->
                                                ResultAPI(
                                                    ResultAPI.Code.AuthUserInBlacklistActionDone,
                                                    logMsg
                                                )
                                            else ->
                                                ResultAPI(
                                                    ResultAPI.Code.AuthUserInBlacklistActionDefault_DoExit,
                                                    logMsg
                                                )
                                        }
                                    AuthImpl.onLoginFail(
                                        processResult,
                                        Auth.LoginType.ACCOUNT,
                                        fApiName,
                                        listener
                                    )
                                }
                            }
                            // The dialog is built on the HiveUiActivity passed to onCreate, not on
                            // the recent activity that was used to pick the orientation.
                            dialog = MaintenanceDialog(activity, info, mListener)
                            dialog.show()
                        }

                        // If the host activity is destroyed while isCalledFinish is unset, the
                        // dialog is dismissed here so its window does not outlive the activity.
                        override fun onDestroy(activity: Activity) {
                            if (!isCalledFinish) {
                                dialog.dismiss()
                            }
                            super.onDestroy(activity)
                        }
                    })
                } else {
                    LoggerImpl.i(
                        Auth.TAG,
                        "[selectLogin] UpdateUser error."
                    )
                    // An unsuccessful reply with any errno other than 2000 ends the login at once
                    // with AuthServerResponseNotSuccessful and a null account.
                    AuthImpl.loginType = Auth.LoginType.AUTO
                    AuthImpl.isLoginInProgress = false
                    AuthImpl.onLoginFinish(
                        ResultAPI(
                            ResultAPI.RESPONSE_FAIL,
                            ResultAPI.Code.AuthServerResponseNotSuccessful,
                            "[selectLogin] UpdateUser error."
                        ), Auth.LoginType.ACCOUNT, null, null, fApiName, listener
                    )
                }
            }
        } else {
            // The failed result is embedded in the message, and the outcome is NETWORK with
            // AuthNetworkErrorRequestUpdate and a null account.
            val msg = "[selectLogin] UpdateUser network error : ${it.response.result}"
            LoggerImpl.i(Auth.TAG, msg)
            AuthImpl.loginType = Auth.LoginType.AUTO
            AuthImpl.isLoginInProgress = false
            AuthImpl.onLoginFinish(
                ResultAPI(
                    ResultAPI.NETWORK,
                    ResultAPI.Code.AuthNetworkErrorRequestUpdate,
                    msg
                ), Auth.LoginType.ACCOUNT, null, null, fApiName, listener
            )
        }
    }
}

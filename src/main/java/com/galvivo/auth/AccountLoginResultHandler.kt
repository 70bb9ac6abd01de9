/*
 * Turns the login-center Login response into one outcome for the caller's Auth.AuthLoginListener.
 * It is invoked as a function with the Login, branches first on the transport result, then on
 * response success and errno, and ends every path through AuthImpl.onLoginFinish or onLoginFail,
 * passing fApiName and listener through. A successful account login clears the stored guest keys
 * and persists the account keys through Property before the current account is set. An invalid
 * session wipes the account keys and shows a logout dialog on the main thread, and a blacklisted
 * user gets a maintenance dialog hosted in a HiveUiActivity. Each reporting path sets
 * AuthImpl.isLoginInProgress to false first.
 */
package com.galvivo.auth

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import com.prilerex.hiveprotocol.logincenter.Login
import com.galvivo.Auth
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Property
import com.galvivo.social.SocialDialog
import com.galvivo.social.SocialKeys
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.Util

import org.json.JSONObject

import x.l0.r_2

/**
 * Keeps the API name and listener so the response, which arrives later, is reported to the caller
 * that started the login; as a (Login) -> Unit an instance can be handed over directly as the
 * completion callback.
 */
class AccountLoginResultHandler(private val fApiName:String, private val listener: Auth.AuthLoginListener) : ((Login) -> Unit) {

    override fun invoke(login: Login) {
        // result.isSuccess is checked before response.isSuccess: a failed result skips all errno
        // handling and goes straight to the network-error report at the end.
        if (login.response.result.isSuccess) {
            // did and uid are read once so every branch, including the later blacklist dialog
            // callbacks, builds accounts from the same values; uid falls back to an empty string
            // when unset.
            val did = Property.INSTANCE.getValue(AuthKeys.DID)
            val uid = Property.INSTANCE.getValue(SocialKeys.UID, "")
            val resultCode = login.response.errno
            if (login.response.isSuccess) {
                // When r_2.w accepts the account session key, the response is treated as a
                // conflict between the current guest and an already used account, nothing is
                // written to Property, and both accounts are reported with LoginType.SELECT.
                if (r_2.w(login.response.accountSessionkey)) {
                    AuthImpl.recentSelectAccountUrl = login.response.url // 최근 사용자 선택 로그인의 URL 저장

                    val guestAccount = Auth.Account(Property.INSTANCE.getValue(AuthKeys.GUEST_VID), null, did, null)
                    val usedAccount = Auth.Account(login.response.accountVid, uid, did, null)
                    val logMsg = "[Login] [internalAccountLogin] Conflicting accounts : " +
                            "(current)guest vid = ${guestAccount}" +
                            ", used vid = ${usedAccount}"

                    // The full message with both accounts goes to dL, while dR only gets the short
                    // text without account details.
                    LoggerImpl.dL(Auth.TAG, logMsg)
                    LoggerImpl.dR(Auth.TAG, "[Login] [internalAccountLogin] Conflicting accounts")
                    val loginType = Auth.LoginType.SELECT
                    AuthImpl.loginType = loginType
                    AuthImpl.isLoginInProgress = false
                    // Neither account carries a session key, and setCurrentAccount is not called
                    // on this path, so AuthImpl.currentAccount keeps whatever it held before.
                    AuthImpl.onLoginFinish(
                        ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, logMsg),
                        loginType, guestAccount,
                        usedAccount,
                        fApiName, listener
                    )
                } else {
                    Property.INSTANCE.setValue(AuthKeys.GUEST_VID, "") // GameVid를 사용하지 않도록 지운다
                    Property.INSTANCE.setValue(AuthKeys.GUEST_VID_TYPE, "")
                    Property.INSTANCE.setValue(AuthKeys.GUEST_SESSION_KEY, "")
                    Property.INSTANCE.setValue(AuthKeys.ACCOUNT_VID, login.response.accountVid)
                    Property.INSTANCE.setValue(AuthKeys.ACCOUNT_VID_TYPE, "v1")
                    Property.INSTANCE.setValue(AuthKeys.ACCOUNT_SESSION_KEY, login.response.accountSessionkey)
                    Property.INSTANCE.setValue(AuthKeys.IS_AUTHORIZED, "true")
                    // writeProperties runs after all seven values are set, so the cleared guest
                    // keys and the account vid, type v1, session key and authorized flag are saved
                    // in one write.
                    Property.INSTANCE.writeProperties()

                    LoggerImpl.i(Auth.TAG, "[Login] [internalAccountLogin] success.")
                    // loginType is stored as AUTO while the report below says LoginType.ACCOUNT;
                    // setCurrentAccount must run before onLoginFinish because that call passes
                    // AuthImpl.currentAccount.
                    AuthImpl.loginType = Auth.LoginType.AUTO
                    AuthImpl.setCurrentAccount(Auth.Account(login.response.accountVid, uid, did, login.response.accountSessionkey))
                    AuthImpl.isLoginInProgress = false
                    // Errno 2300 keeps the SUCCESS outcome but swaps the code to RefundUser; any
                    // other errno reaching here reports Code.Success.
                    AuthImpl.onLoginFinish(
                        if (resultCode == 2300)
                            ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.RefundUser, "[Login] [internalAccountLogin] success.")
                        else
                            ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, "[Login] [internalAccountLogin] success."),
                        Auth.LoginType.ACCOUNT, AuthImpl.currentAccount, null, fApiName, listener
                    )
                }
            } else {
                // Errno 10 and 103 are reported as an invalid session; the account keys are wiped
                // and saved before the dialog is posted, so they are gone even if the dialog is
                // never answered.
                if (resultCode == 10 || resultCode == 103) {
                    Property.INSTANCE.setValue(AuthKeys.ACCOUNT_VID, "")
                    Property.INSTANCE.setValue(AuthKeys.ACCOUNT_VID_TYPE, "")
                    Property.INSTANCE.setValue(AuthKeys.ACCOUNT_SESSION_KEY, "")
                    Property.INSTANCE.writeProperties()

                    // The dialog is built and shown on the main looper, so this handler may run on
                    // any thread, and invoke returns before the dialog appears.
                    val handler = Handler(Looper.getMainLooper())
                    handler.post {
                        // errno is captured for the callback's log label: 10 gives login center,
                        // 103 gives hive.
                        val loginType = resultCode

                        SocialDialog.logoutHive(HiveActivity.recentActivity, object: SocialHive.ShowHiveDialogDataListener {
                            // The result and jsonData passed in are ignored; the caller always
                            // gets INVALID_SESSION with AuthInvalidAccountSession and no account.
                            override fun onShowHiveDialogWithData(result: ResultAPI, jsonData: JSONObject?) {
                                val type = if (loginType==10) {
                                    "login center"
                                } else {
                                    "hive"
                                }
                                val logMsg = "[Login] [internalAccountLogin] invalid $type session : ${login.response.accountVid}"

                                LoggerImpl.wL(Auth.TAG, logMsg)
                                LoggerImpl.wR(Auth.TAG, "[Login] [internalAccountLogin] invalid $type")

                                val loginType = Auth.LoginType.ACCOUNT
                                AuthImpl.loginType = loginType
                                // Clearing the current account matches the account keys wiped
                                // above.
                                AuthImpl.setCurrentAccount(null)

                                AuthImpl.isLoginInProgress = false
                                AuthImpl.onLoginFinish(
                                    ResultAPI(
                                        ResultAPI.INVALID_SESSION,
                                        ResultAPI.Code.AuthInvalidAccountSession,
                                        logMsg
                                    ),
                                    loginType, null, null, fApiName, listener
                                )
                            }
                        }).show()
                    }
                } else if (resultCode == 2000) {
                    // Errno 2000 is a blacklisted user; the block_* fields of the response supply
                    // the dialog title, text, buttons and customer link.
                    val logMsg = "[Login] [internalAccountLogin] black list user : ${login.response.block_message}"
                    LoggerImpl.w(Auth.TAG, logMsg)

                    // block_action 1 gives an EXIT button, while 2 or any other value gives DONE.
                    val actionType = when(login.response.block_action) {
                        1 -> Auth.AuthMaintenanceActionType.EXIT
                        2 -> Auth.AuthMaintenanceActionType.DONE
                        else -> Auth.AuthMaintenanceActionType.DONE
                    }

                    // A blank string and -1 fill the two slots between the action type and the
                    // customer button.
                    val maintenanceInfo = AuthImpl.AuthMaintenanceInfoInternal(
                        login.response.block_title, login.response.block_message, login.response.block_html_message,
                        login.response.block_button, actionType,
                        "", -1,
                        login.response.block_customerButton, login.response.block_customerLink
                    )

                    val intent = Intent()
                    intent.putExtra("hive_ui_clear_background", true)
                    // The orientation extra is 7 when Util.isPortrait reports portrait for the
                    // recent activity, otherwise 6.
                    intent.putExtra("hive_ui_activity_orientation", (if (Util.isPortrait(HiveActivity.recentActivity)) 7 else 6))
                    HiveUiActivity.launch(HiveActivity.recentActivity, intent, object: OnActivityLifecycle() {
                        // lateinit: assigned in onCreate, so onDestroy depends on onCreate having
                        // run first.
                        lateinit var dialog: MaintenanceDialog

                        override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                            super.onCreate(activity, savedInstanceState)

                            // Both listener callbacks finish the host activity before reporting,
                            // so the caller receives the result after finish has been requested.
                            dialog = MaintenanceDialog(activity, maintenanceInfo, object: MaintenanceDialog.OnDismissListener {
                                override fun onDismiss(dialog: DialogInterface) {
                                    // A plain dismiss still sets the blocked account, with its
                                    // session key, as current and reports RESPONSE_FAIL with
                                    // AuthUserInBlacklist through onLoginFinish.
                                    AuthImpl.loginType = Auth.LoginType.AUTO
                                    AuthImpl.setCurrentAccount(Auth.Account(login.response.accountVid, uid, did, login.response.accountSessionkey))

                                    AuthImpl.isLoginInProgress = false
                                    activity.finish()
                                    AuthImpl.onLoginFinish(
                                        ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthUserInBlacklist, logMsg),
                                        Auth.LoginType.ACCOUNT, AuthImpl.currentAccount, null, fApiName, listener
                                    )
                                }

                                override fun onDismissWithButtonAction(
                                    dialog: DialogInterface,
                                    buttonAction: Auth.AuthMaintenanceActionType
                                ) {
                                    AuthImpl.isLoginInProgress = false
                                    activity.finish()

                                    // Each action maps to its own blacklist code; for example an
                                    // EXIT tap yields AuthUserInBlacklistActionExit_DoExit, and
                                    // any action not listed falls to
                                    // AuthUserInBlacklistActionDefault_DoExit.
                                    val result = when (buttonAction) {
                                        Auth.AuthMaintenanceActionType.EXIT -> {
                                            ResultAPI(ResultAPI.Code.AuthUserInBlacklistActionExit_DoExit, logMsg)
                                        }
                                        Auth.AuthMaintenanceActionType.OPEN_URL -> {
                                            ResultAPI(ResultAPI.Code.AuthUserInBlacklistActionOpenURL_DoExit, logMsg)
                                        }
                                        Auth.AuthMaintenanceActionType.DONE -> {
                                            ResultAPI(ResultAPI.Code.AuthUserInBlacklistActionDone, logMsg)
                                        }
                                        Auth.AuthMaintenanceActionType.TIMEOVER -> {
                                            ResultAPI(ResultAPI.Code.AuthUserInBlacklistTimeover_DoExit, logMsg)
                                        }
                                        else -> {
                                            ResultAPI(ResultAPI.Code.AuthUserInBlacklistActionDefault_DoExit, logMsg)
                                        }
                                    }

                                    // The button path reports through onLoginFail and never calls
                                    // setCurrentAccount, so no account is set from this response.
                                    AuthImpl.onLoginFail(
                                        result,
                                        Auth.LoginType.ACCOUNT, fApiName, listener
                                    )
                                }
                            })
                            dialog.show()
                        }

                        override fun onDestroy(activity: Activity) {
                            // The dialog is dismissed before super.onDestroy so it does not
                            // outlive its host, unless isCalledFinish is set.
                            if (!isCalledFinish) {
                                dialog.dismiss()
                            }
                            super.onDestroy(activity)
                        }
                    })
                } else {
                    // Any other non-success errno lands here and is reported as
                    // AuthServerResponseNotSuccessful with no account; stored keys are left
                    // untouched.
                    LoggerImpl.w(Auth.TAG, "[Login] [internalAccountLogin] login developer error")
                    AuthImpl.isLoginInProgress = false
                    AuthImpl.onLoginFinish(
                        ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthServerResponseNotSuccessful, "[Login] [internalAccountLogin] login developer error"),
                        Auth.LoginType.ACCOUNT, null, null,
                        fApiName, listener
                    )
                }
            }
        } else {
            // Only the result object is logged; stored keys and the current account stay as they
            // are, and NETWORK with AuthNetworkErrorLoginCenterLogin is reported.
            val logMsg = "[Login] [internalAccountLogin] network error : ${login.response.result}"
            LoggerImpl.w(Auth.TAG, logMsg)

            AuthImpl.isLoginInProgress = false
            AuthImpl.onLoginFinish(
                ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.AuthNetworkErrorLoginCenterLogin, logMsg),
                Auth.LoginType.ACCOUNT, null, null,
                fApiName, listener
            )
        }
    }

}

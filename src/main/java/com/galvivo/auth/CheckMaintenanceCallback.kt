/*
 * Turns a maintenance-notice server response into an AuthMaintenanceInfo and hands it to the
 * listener. The response is checked in three tiers: first the transport result, then the server
 * success flag, then notice_show. Only a notice that should be shown builds an info object, and
 * every other path reports null info. Each path posts its onAuthMaintenance call to the main
 * thread. When isShow is true, the info goes into a MaintenanceDialog hosted by a freshly launched
 * UI activity. The listener is then called only after the dialog is dismissed, with a result code
 * that depends on the button that closed it.
 */
package com.galvivo.auth

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.prilerex.hiveprotocol.activeuser.GetNotice
import com.galvivo.Auth
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.Util

internal class CheckMaintenanceCallback constructor(
    private val isShow: Boolean,
    private val fApiName: String,
    private val authMaintenanceListener: Auth.AuthMaintenanceListener
) : (GetNotice) -> Unit {
    override fun invoke(msg: GetNotice) {
        // The funnel log is sent for every response, before any part of the result is inspected.
        AnalyticsImpl.sendUserEntryFunnelsLogs(AnalyticsImpl.FunnelsTrack.SERVER_MAINTENANCE_POPUP)
        if (msg.response.result.isSuccess()) {
            if (msg.response.isSuccess) {
                // Only notice_show == 1 builds an info object, and any other value falls to the
                // no-notice branch below.
                if (msg.response.notice_show == 1) {
                    //팝업 show
                    val action = when (msg.response.notice_action) {
                        1 -> {
                            Auth.AuthMaintenanceActionType.OPEN_URL
                        }

                        2 -> {
                            Auth.AuthMaintenanceActionType.EXIT
                        }

                        3 -> {
                            Auth.AuthMaintenanceActionType.DONE
                        }

                        else -> {
                            Auth.AuthMaintenanceActionType.EXIT
                        }
                    }
                    // The list stays empty when button_list is null or has no entries, and the
                    // info is still built.
                    val extraButtons = mutableListOf<Auth.AuthMaintenanceExtraButton>()
                    msg.response.button_list?.let {
                        // A non-object entry makes optJSONObject return null, so that entry is
                        // skipped, and an exception on one entry also skips only that entry while
                        // the loop goes on.
                        for (i in 0 until it.length()) {
                            try {
                                val item = it.optJSONObject(i)
                                item?.let {
                                    // When findValue yields null for a button's action, the button
                                    // defaults to DONE, unlike the top-level action, which
                                    // defaults to EXIT.
                                    val type = Auth.AuthMaintenanceActionType.findValue(
                                        item.optInt("action")
                                    ) ?: Auth.AuthMaintenanceActionType.DONE
                                    // optString does not throw for a missing key, so a button
                                    // without a url or label is still added.
                                    val url = item.optString("url")
                                    val button = item.optString("button")
                                    extraButtons.add(
                                        Auth.AuthMaintenanceExtraButton(
                                            type,
                                            url,
                                            button
                                        )
                                    )
                                }
                            } catch (_: Exception) {
                            }
                        }
                    }
                    // The info is built before the isShow branch, so the dialog path and the no-UI
                    // path report the same object.
                    val info = Auth.AuthMaintenanceInfo(
                        msg.response.notice_title,
                        msg.response.notice_message,
                        msg.response.notice_button,
                        action,
                        msg.response.notice_url,
                        remaining_time = msg.response.remaining_time,
                        extraButtons = extraButtons,
                        contentText = msg.response.contentString
                    )
                    // With isShow false, no activity is launched and the info is returned at once
                    // with a Success result.
                    if (isShow) {
                        // Orientation follows the most recent activity at launch time, using the
                        // sensor variant so the screen can still flip within portrait or within
                        // landscape.
                        val intent = Intent().apply {
                            putExtra(
                                "hive_ui_activity_orientation",
                                if (Util.isPortrait(HiveActivity.getRecentActivity())) {
                                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                                } else {
                                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                                }
                            )
                        }
                        HiveUiActivity.launch(HiveActivity.getRecentActivity(), intent, object : OnActivityLifecycle() {
                            // The dialog is assigned in onCreate and read in onDestroy, so
                            // onDestroy relies on onCreate having run first.
                            lateinit var dialog: MaintenanceDialog

                            override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                                super.onCreate(activity, savedInstanceState)
                                // The dialog is built on the activity that was just created, so
                                // its window belongs to that host.
                                dialog = MaintenanceDialog(activity, info,
                                    object : MaintenanceDialog.OnDismissListener {
                                        override fun onDismiss(dialog: DialogInterface) {
                                            // The host activity is finished first, and the result
                                            // is posted so the listener runs after this dismissal
                                            // callback returns.
                                            activity.finish()
                                            Handler(Looper.getMainLooper()).post {
                                                // A plain dismissal reports Success with the info,
                                                // the same as the no-UI path.
                                                val result = ResultAPI(
                                                    ResultAPI.SUCCESS,
                                                    ResultAPI.Code.Success,
                                                    "checkMaintenance success : $msg"
                                                )
                                                LoggerImpl.apiCallbackLog(Auth.TAG, fApiName, result.toString())
                                                authMaintenanceListener.onAuthMaintenance(result, info)
                                            }
                                        }

                                        override fun onDismissWithButtonAction(
                                            dialog: DialogInterface,
                                            buttonAction: Auth.AuthMaintenanceActionType
                                        ) {
                                            activity.finish()
                                            Handler(Looper.getMainLooper()).post {
                                                // Each button action maps to its own code, so
                                                // TIMEOVER gives AuthMaintenanceTimeover_DoExit and
                                                // DONE gives AuthMaintenanceActionDone, and any
                                                // other type takes the default exit code.
                                                val resultCode = when (buttonAction) {
                                                    Auth.AuthMaintenanceActionType.TIMEOVER -> {
                                                        ResultAPI.Code.AuthMaintenanceTimeover_DoExit
                                                    }

                                                    Auth.AuthMaintenanceActionType.OPEN_URL -> {
                                                        ResultAPI.Code.AuthMaintenanceActionOpenURL_DoExit
                                                    }

                                                    Auth.AuthMaintenanceActionType.EXIT -> {
                                                        ResultAPI.Code.AuthMaintenanceActionExit_DoExit
                                                    }

                                                    Auth.AuthMaintenanceActionType.DONE -> {
                                                        ResultAPI.Code.AuthMaintenanceActionDone
                                                    }

                                                    else -> {
                                                        ResultAPI.Code.AuthMaintenanceActionDefault_DoExit
                                                    }
                                                }
                                                // This result carries only the code and an empty
                                                // message, unlike the other results, which carry
                                                // response text.
                                                val result = ResultAPI(resultCode, "")
                                                LoggerImpl.apiCallbackLog(Auth.TAG, fApiName, result.toString())
                                                authMaintenanceListener.onAuthMaintenance(result, info)
                                            }
                                        }
                                    }).apply {
                                        show()
                                    }
                            }

                            override fun onDestroy(activity: Activity) {
                                // The dialog is dismissed here only when isCalledFinish() is
                                // false, and both dismiss callbacks above already finish the
                                // activity themselves.
                                if (!isCalledFinish()) {
                                    dialog.dismiss()
                                }
                                super.onDestroy(activity)
                            }
                        })
                    } else {
                        Handler(Looper.getMainLooper()).post {
                            val result = ResultAPI(
                                ResultAPI.SUCCESS,
                                ResultAPI.Code.Success,
                                "checkMaintenance success : $msg"
                            )
                            LoggerImpl.apiCallbackLog(Auth.TAG, fApiName, result.toString())
                            authMaintenanceListener.onAuthMaintenance(result, info)
                        }
                    }
                } else {
                    // There is no notice to show, so the result is Success with null info and no
                    // UI.
                    Handler(Looper.getMainLooper()).post {
                        val result = ResultAPI(
                            ResultAPI.SUCCESS,
                            ResultAPI.Code.Success,
                            "checkMaintenance success : $msg"
                        )
                        LoggerImpl.apiCallbackLog(Auth.TAG, fApiName, result.toString())
                        authMaintenanceListener.onAuthMaintenance(result, null)
                    }
                }
            } else {
                // The request got a response but the server flagged failure, so the result is
                // RESPONSE_FAIL with the whole message in the text.
                Handler(Looper.getMainLooper()).post {
                    val result = ResultAPI(
                        ResultAPI.RESPONSE_FAIL,
                        ResultAPI.Code.AuthResponseFailCheckMaintenance,
                        "checkMaintenance server error : $msg"
                    )
                    LoggerImpl.apiCallbackLog(Auth.TAG, fApiName, result.toString())
                    authMaintenanceListener.onAuthMaintenance(result, null)
                }
            }
        } else {
            // On a transport-level failure, the code is UNDEFINED and the message holds only the
            // result's text rather than the full response.
            Handler(Looper.getMainLooper()).post {
                val result = ResultAPI(
                    ResultAPI.UNDEFINED,
                    ResultAPI.Code.AuthNetworkErrorCheckMaintenance,
                    msg.response.result.toString()
                )
                LoggerImpl.apiCallbackLog(Auth.TAG, fApiName, result.toString())
                authMaintenanceListener.onAuthMaintenance(result, null)
            }
        }
    }
}

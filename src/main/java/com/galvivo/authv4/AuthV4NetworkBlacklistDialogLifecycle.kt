/*
 * Shows a maintenance-style dialog for a user in the network blacklist while an activity is alive,
 * and reports the outcome to an AuthV4 maintenance listener. The dialog is created and shown in
 * onCreate and is closed in onDestroy. Either way the user dismisses it, the activity is finished
 * first and then the listener is called once. A plain dismiss passes the stored resultApi together
 * with the blacklist info. A button dismiss passes a result code chosen from the button action and
 * no info list.
 */
package com.galvivo.authv4

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle

import com.galvivo.Auth
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.auth.MaintenanceDialog
import com.galvivo.ui.OnActivityLifecycle

class AuthV4NetworkBlacklistDialogLifecycle(
    private val blacklistInfo: AuthV4Impl.AuthV4MaintenanceInfoInternal,
    private val listener: AuthV4.AuthV4MaintenanceListener,
    private val resultApi: ResultAPI
) :
    OnActivityLifecycle() {

    /**
     * Assigned only in onCreate, so onDestroy relies on onCreate having run first; reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var dialog: MaintenanceDialog

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        // show dialog
        dialog = MaintenanceDialog(
            activity, blacklistInfo,
            object : MaintenanceDialog.OnDismissListener {
                // A dismiss without a button reuses the resultApi given to the constructor and
                // wraps blacklistInfo in a one-element list for the listener.
                override fun onDismiss(dialog: DialogInterface) {
                    // finish activity
                    activity.finish()

                    // callback
                    val maintenanceInfoList: ArrayList<AuthV4.AuthV4MaintenanceInfo> = ArrayList()
                    maintenanceInfoList.add(blacklistInfo)
                    listener.onAuthV4Maintenance(resultApi, maintenanceInfoList)
                }

                override fun onDismissWithButtonAction(
                    dialog: DialogInterface,
                    buttonAction: Auth.AuthMaintenanceActionType
                ) {
                    // finish activity
                    activity.finish()

                    // callback
                    val api: ResultAPI = when (buttonAction) {
                        Auth.AuthMaintenanceActionType.TIMEOVER -> {
                            ResultAPI(
                                ResultAPI.Code.AuthUserInBlacklistTimeover_DoExit,
                                ""
                            )
                        }
                        Auth.AuthMaintenanceActionType.OPEN_URL -> {
                            ResultAPI(
                                ResultAPI.Code.AuthUserInBlacklistActionOpenURL_DoExit,
                                ""
                            )
                        }
                        Auth.AuthMaintenanceActionType.EXIT -> {
                            ResultAPI(
                                ResultAPI.Code.AuthUserInBlacklistActionExit_DoExit,
                                ""
                            )
                        }
                        Auth.AuthMaintenanceActionType.DONE -> {
                            ResultAPI(
                                ResultAPI.Code.AuthUserInBlacklistActionDone,
                                ""
                            )
                        }
                        else -> {
                            ResultAPI(
                                ResultAPI.Code.AuthUserInBlacklistActionDefault_DoExit,
                                ""
                            )
                        }
                    }
                    // On the button path the listener gets a null info list, so listeners must
                    // handle both null and non-null lists.
                    listener.onAuthV4Maintenance(api, null)
                }
            }
        )
        dialog.show()
    }

    /**
     * Closes the dialog when the lifecycle is torn down without isCalledFinish set, so it does not
     * outlive its activity.
     */
    override fun onDestroy(activity: Activity) {
        if (!isCalledFinish) {
            dialog.dismiss()
        }
        super.onDestroy(activity)
    }
}

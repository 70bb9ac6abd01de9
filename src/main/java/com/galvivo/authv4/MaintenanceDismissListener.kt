/*
 * Reports the end of the maintenance dialog to the caller's listener on the main looper, always
 * with the info list it was built with. A plain dismissal passes the stored original result, while
 * a dismissal from a button maps the action to its own result code.
 */
package com.galvivo.authv4

import android.content.DialogInterface
import com.galvivo.Auth
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.auth.MaintenanceDialog
import java.util.ArrayList

internal class MaintenanceDismissListener(val fApiName: String, val resultApi: ResultAPI, val listener: AuthV4.AuthV4MaintenanceListener, val maintenanceInfoList: ArrayList<AuthV4.AuthV4MaintenanceInfo>) : MaintenanceDialog.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        AuthV4Impl.mainLooperHandler.post {
            LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, "$resultApi")
            listener.onAuthV4Maintenance(resultApi, maintenanceInfoList)
        }
    }

    override fun onDismissWithButtonAction(dialog: DialogInterface, buttonAction: Auth.AuthMaintenanceActionType) {
        AuthV4Impl.mainLooperHandler.post {
            // TIMEOVER, OPEN_URL and EXIT map to their _DoExit codes, DONE maps to
            // AuthV4MaintenanceActionDone, and any other action maps to
            // AuthV4MaintenanceActionDefault_DoExit, so only DONE lacks the _DoExit suffix.
            val result = when (buttonAction) {
                Auth.AuthMaintenanceActionType.TIMEOVER -> ResultAPI(ResultAPI.Code.AuthV4MaintenanceTimeover_DoExit, "")
                Auth.AuthMaintenanceActionType.OPEN_URL -> ResultAPI(ResultAPI.Code.AuthV4MaintenanceActionOpenURL_DoExit, "")
                Auth.AuthMaintenanceActionType.EXIT -> ResultAPI(ResultAPI.Code.AuthV4MaintenanceActionExit_DoExit, "")
                Auth.AuthMaintenanceActionType.DONE -> ResultAPI(ResultAPI.Code.AuthV4MaintenanceActionDone, "")
                else -> ResultAPI(ResultAPI.Code.AuthV4MaintenanceActionDefault_DoExit, "")
            }
            LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, "$result")
            listener.onAuthV4Maintenance(result, maintenanceInfoList)
        }
    }
}

/*
 * Handles a server maintenance lookup and picks who reports to the maintenance listener. It first
 * sends the maintenance-popup funnel log for every result. It then either posts the maintenance
 * dialog runnable, which reports through MaintenanceDismissListener, or posts a logged direct
 * callback. The dialog path is taken only for a successful result when isShow is set and the list
 * is non-empty.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.provision.GetMaintenance
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.analytics.logger.LoggerImpl
import java.util.ArrayList

internal class MaintenanceCallback(val isShow: Boolean, val fApiName: String, val listener: AuthV4.AuthV4MaintenanceListener): (ResultAPI, GetMaintenance, ArrayList<AuthV4.AuthV4MaintenanceInfo>) -> Unit {

    override fun invoke(resultApi: ResultAPI, getMaintenance: GetMaintenance, maintenanceInfoList: ArrayList<AuthV4.AuthV4MaintenanceInfo>) {
        AnalyticsImpl.sendUserEntryFunnelsLogs(AnalyticsImpl.FunnelsTrack.SERVER_MAINTENANCE_POPUP);

        // Local helper that posts the log and the listener call together on the main looper, with
        // whatever list it is given.
        fun launchOnMainLooper(result: ResultAPI, maintenanceInfoList: ArrayList<AuthV4.AuthV4MaintenanceInfo>) {
            AuthV4Impl.mainLooperHandler.post {
                LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, "$result")
                listener.onAuthV4Maintenance(result, maintenanceInfoList)
            }
        }

        if(resultApi.isSuccess) {
            // The dialog runs from index 0 and reports through MaintenanceDismissListener;
            // otherwise launchOnMainLooper reports, so the listener is called once.
            if(isShow && maintenanceInfoList.isNotEmpty()) {
                AuthV4Impl.mainLooperHandler.post(AuthV4Impl.createMaintenanceRunnable(0, maintenanceInfoList, MaintenanceDismissListener(fApiName, resultApi, listener, maintenanceInfoList)))
            } else {
                launchOnMainLooper(resultApi, maintenanceInfoList)
            }
        }
        else {
            launchOnMainLooper(resultApi, maintenanceInfoList)
        }
    }
}

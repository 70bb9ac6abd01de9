/*
 * Wraps a caller's maintenance listener so that, when the blacklist dialog reports back, the
 * result is logged and delivered on the main looper.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import java.util.ArrayList

internal class BlacklistMaintenanceListener(val fApiName: String, val listener: AuthV4.AuthV4MaintenanceListener, val infoList: ArrayList<AuthV4.AuthV4MaintenanceInfo>): AuthV4.AuthV4MaintenanceListener {

    override fun onAuthV4Maintenance(result: ResultAPI, maintenanceInfo: ArrayList<AuthV4.AuthV4MaintenanceInfo>?) {
        AuthV4Impl.mainLooperHandler.post {
            LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, "$result")
            // Passes the infoList fixed at construction, not the maintenanceInfo argument.
            listener.onAuthV4Maintenance(result, infoList)
        }
    }
}

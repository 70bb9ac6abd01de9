/*
 * Adapts a ResultAPI function callback to the device-management listener, logging each result at
 * info level before forwarding it unchanged.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl

class ShowDeviceManagementCallback(private val listener: AuthV4.AuthV4ShowDeviceManagementListener) : (ResultAPI) -> Unit {
    override fun invoke(it: ResultAPI) {
        LoggerImpl.i("[showDeviceManagement] show: $it")
        listener.onAuthV4ShowDeviceManagement(it)
    }
}

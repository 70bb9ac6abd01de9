/*
 * Turns a completed GetMaintenance response into a ResultAPI and a list of maintenance entries,
 * then passes both to the wrapped callback along with the protocol object. The list is parsed only
 * when the response reports success, and a parsing failure turns the result into a failure.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.provision.GetMaintenance
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl

internal class GetMaintenanceCallback(
    private val callback: (ResultAPI, GetMaintenance, ArrayList<AuthV4.AuthV4MaintenanceInfo>) -> Unit
) : (GetMaintenance) -> Unit {

    override fun invoke(authV4Protocol: GetMaintenance) {
        var maintenanceResultAPI = AuthV4Network.toResultAPI(authV4Protocol.response)
        // The list starts empty, so the callback receives an empty list rather than null when the
        // call failed or no maintenance array was sent.
        var maintenanceInfoList = ArrayList<AuthV4.AuthV4MaintenanceInfo>()

        if (maintenanceResultAPI.isSuccess) {
            try {
                // A null array leaves the list empty, and the result stays successful.
                authV4Protocol.response.maintenanceInfoJSONArray?.let {
                    maintenanceInfoList = AuthV4Network.getMaintenanceInfoList(authV4Protocol.response, it)
                }
            } catch (e: Exception) {
                val message = "ResponseProvisionMaintenance Exception: $e, \n${AuthV4Network.Provision}"
                LoggerImpl.w(message)

                // If parsing throws, the assignment above never happens, so the callback still
                // gets the initial empty list, now paired with a RESPONSE_FAIL result carrying
                // AuthV4InvalidResponseData.
                val errorCode = ResultAPI.Code.AuthV4InvalidResponseData
                val errorMessage = "invaild Maintenance data: $message"
                maintenanceResultAPI = ResultAPI(ResultAPI.RESPONSE_FAIL, errorCode, errorMessage)
            }
        }

        callback.invoke(maintenanceResultAPI, authV4Protocol, maintenanceInfoList)
    }
}

/*
 * Logs the step, then runs the provision get-agreement request and returns its result, agreement
 * data and maintenance list as one Triple.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.provision.GetAgreement
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import java.util.ArrayList

internal suspend fun getAgreementFlow(
): Triple<ResultAPI, GetAgreement, ArrayList<AuthV4.AuthV4MaintenanceInfo>> {
    LoggerImpl.i(AuthV4.TAG, "[Setup. provision/get-agreement 통신]")
    return AuthV4Network.Provision.getAgreement()
}

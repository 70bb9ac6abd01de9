/*
 * Passes through the provision integration call and returns its result, integration data and
 * maintenance info list unchanged.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.provision.Integration
import com.galvivo.AuthV4
import com.galvivo.ResultAPI

internal suspend fun integrationFlow(): Triple<ResultAPI, Integration?, ArrayList<AuthV4.AuthV4MaintenanceInfo>?> {
    return AuthV4Network.Provision.integration()
}

/*
 * Supplies a new GetMaintenance request object each time it is invoked.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.provision.GetMaintenance

internal class GetMaintenanceRequestFactory : () -> ProtocolRequest {

    override fun invoke(): ProtocolRequest {
        return GetMaintenance()
    }
}

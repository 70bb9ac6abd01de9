/*
 * Builds a new SelectIdp protocol request by reflection through its no-argument constructor.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.authv4.SelectIdp

class AuthV4NetworkSelectIdpInvoke : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return SelectIdp::class.java.newInstance()
    }
}

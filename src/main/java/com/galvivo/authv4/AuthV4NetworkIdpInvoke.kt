/*
 * Builds a new Idp protocol request by reflection through its no-argument constructor.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.authv4.Idp

class AuthV4NetworkIdpInvoke : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return Idp::class.java.newInstance()
    }
}

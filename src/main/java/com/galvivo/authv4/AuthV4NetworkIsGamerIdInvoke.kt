/*
 * Builds a new IsGamerId protocol request by reflection through its no-argument constructor.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.authv4.IsGamerId

class AuthV4NetworkIsGamerIdInvoke : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return IsGamerId::class.java.newInstance()
    }
}

package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.authv4.SignIn

/**
 * Builds a new SignIn protocol request by reflection through its no-argument constructor.
 */
class AuthV4NetworkSignInInvoke : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return SignIn::class.java.newInstance()
    }
}

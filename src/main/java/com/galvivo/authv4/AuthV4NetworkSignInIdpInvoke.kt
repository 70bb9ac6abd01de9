package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.authv4.SignInIdp

/**
 * Builds a new SignInIdp protocol request by reflection through its no-argument constructor.
 */
class AuthV4NetworkSignInIdpInvoke : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return SignInIdp::class.java.newInstance()
    }
}

/*
 * Creates a fresh AuthIdp request through its no-argument constructor on each call.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.authv4.AuthIdp

class AuthIdpRequestFactory : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest = AuthIdp::class.java.newInstance()
}

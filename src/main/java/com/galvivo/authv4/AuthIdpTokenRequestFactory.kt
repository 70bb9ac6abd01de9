/*
 * Creates a fresh AuthIdpToken request through its no-argument constructor on each call.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.authv4.AuthIdpToken

class AuthIdpTokenRequestFactory : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest = AuthIdpToken::class.java.newInstance()
}

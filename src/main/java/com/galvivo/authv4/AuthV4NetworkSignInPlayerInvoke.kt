/*
 * Builds a new SignInPlayer protocol request by reflection through its no-argument constructor,
 * for sending to the server.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.authv4.SignInPlayer

class AuthV4NetworkSignInPlayerInvoke: () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return SignInPlayer::class.java.newInstance()
    }
}

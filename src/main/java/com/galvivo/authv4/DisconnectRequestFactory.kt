/*
 * Creates a fresh Disconnect request through its no-argument constructor on each call.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.authv4.Disconnect

class DisconnectRequestFactory : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest = Disconnect::class.java.newInstance()
}

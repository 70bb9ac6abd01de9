/*
 * Creates a fresh Connect request through its no-argument constructor on each call.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.authv4.Connect

class ConnectRequestFactory : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest = Connect::class.java.newInstance()
}

/*
 * Creates a fresh Blacklist request through its no-argument constructor on each call.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.authv4.Blacklist

class BlacklistRequestFactory : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest = Blacklist::class.java.newInstance()
}

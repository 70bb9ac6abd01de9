/*
 * Creates a fresh GetPolicy request through its no-argument constructor on each call.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.authv4.GetPolicy

class GetPolicyRequestFactory : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest = GetPolicy::class.java.newInstance()
}

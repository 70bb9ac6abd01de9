/*
 * Creates a fresh GetIdpUid request through its no-argument constructor on each call.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.authv4.GetIdpUid

class GetIdpUidRequestFactory : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest = GetIdpUid::class.java.newInstance()
}

/*
 * Produces a new AddSetInfo request on each invocation, so nothing is cached between calls.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.provision.AddSetInfo

internal class AddSetInfoRequestFactory : () -> ProtocolRequest {

    override fun invoke(): ProtocolRequest {
        return AddSetInfo()
    }
}

/*
 * Produces a new GetSession membership request on every invocation.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.membership.GetSession

internal class GetSessionRequestFactory : () -> ProtocolRequest {

    override fun invoke(): ProtocolRequest {
        return GetSession()
    }
}

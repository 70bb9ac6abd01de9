/*
 * Builds a new GetWhitelistDomain request on each invocation, so no request object is shared.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.provision.GetWhitelistDomain

internal class GetWhitelistDomainRequestFactory : () -> ProtocolRequest {

    override fun invoke(): ProtocolRequest {
        return GetWhitelistDomain()
    }
}

/*
 * Returns a newly built GetBlockedCountry request on each invocation, so each caller gets its own
 * instance.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.provision.GetBlockedCountry

internal class GetBlockedCountryRequestFactory : () -> ProtocolRequest {

    override fun invoke(): ProtocolRequest {
        return GetBlockedCountry()
    }
}

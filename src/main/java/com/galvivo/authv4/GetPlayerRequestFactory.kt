/*
 * Returns a new GetPlayer profile request each time it is invoked.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.profileapi.GetPlayer

internal class GetPlayerRequestFactory : () -> ProtocolRequest {

    override fun invoke(): ProtocolRequest {
        return GetPlayer()
    }
}

/*
 * Creates a fresh Integration protocol request each time the factory is invoked.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.provision.Integration

internal class IntegrationRequestFactory : () -> ProtocolRequest {

    override fun invoke(): ProtocolRequest {
        return Integration()
    }
}

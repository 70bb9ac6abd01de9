/*
 * Creates a new MetadataInitInteraction protocol request on every invocation, keeping no state
 * between calls.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.provision.MetadataInitInteraction

internal class GetMetadataInitInteractionRequestFactory : () -> ProtocolRequest {

    override fun invoke(): ProtocolRequest {
        return MetadataInitInteraction()
    }
}

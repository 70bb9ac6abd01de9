/*
 * Creates a new Upload profile request each time it is invoked.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.profileapi.Upload

internal class UploadRequestFactory : () -> ProtocolRequest {

    override fun invoke(): ProtocolRequest {
        return Upload()
    }
}

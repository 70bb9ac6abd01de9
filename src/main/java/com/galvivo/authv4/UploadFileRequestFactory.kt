/*
 * Returns a new UploadFile profile request on every invocation and holds no state.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.profileapi.UploadFile

internal class UploadFileRequestFactory : () -> ProtocolRequest {

    override fun invoke(): ProtocolRequest {
        return UploadFile()
    }
}

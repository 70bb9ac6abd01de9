/*
 * Builds a fresh AddDownload protocol request each time it is invoked, holding no state between
 * calls.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.provision.AddDownload

internal class AddDownloadRequestFactory : () -> ProtocolRequest {

    override fun invoke(): ProtocolRequest {
        return AddDownload()
    }
}

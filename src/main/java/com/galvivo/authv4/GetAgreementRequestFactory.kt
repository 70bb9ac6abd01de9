/*
 * Creates a new GetAgreement protocol request every time it is invoked and holds no state.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.provision.GetAgreement

internal class GetAgreementRequestFactory : () -> ProtocolRequest {

    override fun invoke(): ProtocolRequest {
        return GetAgreement()
    }
}

/*
 * Creates a fresh UaUser request by reflection, through its no-argument constructor, on every
 * invoke.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.promotionv2.UaUser

internal class UaUserFactory : Function0<ProtocolRequest> {
    override fun invoke(): ProtocolRequest {
        return UaUser::class.java.newInstance()
    }
}

/*
 * Creates a new Cpi request on each invoke through its reflective no-argument constructor.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.promotionv2.Cpi

class PromotionNetworkCpiInvoke: Function0<ProtocolRequest> {
    override fun invoke(): ProtocolRequest {
        return Cpi::class.java.newInstance()
    }
}

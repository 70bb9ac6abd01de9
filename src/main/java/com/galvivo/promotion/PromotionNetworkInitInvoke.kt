/*
 * Creates a new Init request on each invoke through its reflective no-argument constructor.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.promotionv2.Init

class PromotionNetworkInitInvoke: Function0<ProtocolRequest> {
    override fun invoke(): ProtocolRequest {
        return Init::class.java.newInstance()
    }

}

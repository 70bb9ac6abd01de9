/*
 * Creates a new UaSenderInfo request on each invoke by calling its no-argument constructor through
 * reflection.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.promotionv2.UaSenderInfo

class PromotionNetworkUaSenderInfoInvoke : Function0<ProtocolRequest> {
    override fun invoke(): ProtocolRequest {
        return UaSenderInfo::class.java.newInstance()
    }
}

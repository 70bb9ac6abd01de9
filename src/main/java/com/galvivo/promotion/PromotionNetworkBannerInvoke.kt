/*
 * Creates a new Banner request on each invoke by calling its no-argument constructor through
 * reflection.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.promotionv2.Banner

class PromotionNetworkBannerInvoke: Function0<ProtocolRequest> {
    override fun invoke(): ProtocolRequest {
        return Banner::class.java.newInstance()
    }

}

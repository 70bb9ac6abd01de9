/*
 * Creates a new NewsLogOpenBanner request on each invoke by calling its no-argument constructor
 * through reflection.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.promotionv2.NewsLogOpenBanner

class PromotionNetworkNewsLogOpenInvoke: Function0<ProtocolRequest> {
    override fun invoke(): ProtocolRequest {
        return NewsLogOpenBanner::class.java.newInstance()
    }

}

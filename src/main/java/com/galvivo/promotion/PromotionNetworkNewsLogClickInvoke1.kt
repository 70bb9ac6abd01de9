/*
 * Creates a new NewsLogClickBanner request on each invoke by calling its no-argument constructor
 * through reflection.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.promotionv2.NewsLogClickBanner

class PromotionNetworkNewsLogClickInvoke1: Function0<ProtocolRequest> {
    override fun invoke(): ProtocolRequest {
        return NewsLogClickBanner::class.java.newInstance()
    }

}

/*
 * Creates a new Review request on each invoke by calling its no-argument constructor through
 * reflection.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.promotionv2.Review

class PromotionNetworkReviewInvoke: Function0<ProtocolRequest> {
    override fun invoke(): ProtocolRequest {
        return Review::class.java.newInstance()
    }

}

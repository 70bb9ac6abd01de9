/*
 * Creates a new ReviewClick request on each invoke by calling its no-argument constructor through
 * reflection.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.promotionv2.ReviewClick

class PromotionNetworkReviewClickInvoke: Function0<ProtocolRequest> {
    override fun invoke(): ProtocolRequest {
        return ReviewClick::class.java.newInstance()
    }

}

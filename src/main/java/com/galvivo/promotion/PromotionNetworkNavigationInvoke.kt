/*
 * Creates a new Navigation request on each invoke by calling its no-argument constructor through
 * reflection.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.promotionv2.newsv2.Navigation

class PromotionNetworkNavigationInvoke: Function0<ProtocolRequest> {
    override fun invoke(): ProtocolRequest {
        return Navigation::class.java.newInstance()
    }

}

/*
 * Creates a new MoreGamesClick request on each invoke by calling its no-argument constructor
 * through reflection.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.promotionv2.MoreGamesClick

class PromotionNetworkMoreGamesClickInvoke: Function0<ProtocolRequest> {
    override fun invoke(): ProtocolRequest {
        return MoreGamesClick::class.java.newInstance()
    }

}

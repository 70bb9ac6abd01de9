/*
 * Creates a new MoreGames request on each invoke by calling its no-argument constructor through
 * reflection.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.promotionv2.MoreGames

class PromotionNetworkMoreGamesInvoke: Function0<ProtocolRequest> {
    override fun invoke(): ProtocolRequest {
        return MoreGames::class.java.newInstance()
    }

}

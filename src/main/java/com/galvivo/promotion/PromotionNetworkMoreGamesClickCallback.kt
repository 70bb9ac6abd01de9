/*
 * Passes each finished MoreGamesClick request unchanged to the wrapped callback, without parsing
 * anything.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.MoreGamesClick

class PromotionNetworkMoreGamesClickCallback(private val callback: (MoreGamesClick) -> Unit): Function1<MoreGamesClick, Unit> {

    override fun invoke(it: MoreGamesClick) {
        this.callback(it)
    }
}

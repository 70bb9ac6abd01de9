/*
 * Passes each finished MoreGames request unchanged to the wrapped callback.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.MoreGames

class PromotionNetworkMoreGamesCallback(private val callback: (MoreGames) -> Unit): Function1<MoreGames, Unit> {

    override fun invoke(it: MoreGames) {
        this.callback(it)
    }
}

/*
 * Passes each finished Cpi request unchanged to the wrapped callback.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.Cpi

class PromotionNetworkCpiCallback(private val callback: (Cpi) -> Unit): Function1<Cpi, Unit> {

    override fun invoke(it: Cpi) {
        this.callback(it)
    }
}

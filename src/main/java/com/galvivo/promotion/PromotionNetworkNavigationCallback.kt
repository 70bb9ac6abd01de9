/*
 * Passes each finished Navigation request unchanged to the wrapped callback.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.newsv2.Navigation

class PromotionNetworkNavigationCallback(private val callback: (Navigation) -> Unit): Function1<Navigation, Unit> {

    override fun invoke(it: Navigation) {
        this.callback(it)
    }
}

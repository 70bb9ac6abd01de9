/*
 * Passes each finished Review request unchanged to the wrapped callback.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.Review

class PromotionNetworkReviewCallback(private val callback: (Review) -> Unit): Function1<Review, Unit> {

    override fun invoke(it: Review) {
        this.callback(it)
    }
}

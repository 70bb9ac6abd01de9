/*
 * Passes each finished ReviewClick request unchanged to the wrapped callback.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.ReviewClick

class PromotionNetworkReviewClickCallback(private val callback: (ReviewClick) -> Unit): Function1<ReviewClick, Unit> {

    override fun invoke(it: ReviewClick) {
        this.callback(it)
    }
}

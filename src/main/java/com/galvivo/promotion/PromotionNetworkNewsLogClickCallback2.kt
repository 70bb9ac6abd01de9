/*
 * Passes each finished NewsLogClickBanner request unchanged to the wrapped callback, with no
 * parsing.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.NewsLogClickBanner

class PromotionNetworkNewsLogClickCallback2(private val callback: (NewsLogClickBanner) -> Unit): Function1<NewsLogClickBanner, Unit> {

    override fun invoke(it: NewsLogClickBanner) {
        this.callback(it)
    }
}

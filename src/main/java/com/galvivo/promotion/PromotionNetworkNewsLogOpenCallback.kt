/*
 * Passes each finished NewsLogOpenBanner request unchanged to the wrapped callback, with no
 * parsing.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.NewsLogOpenBanner

class PromotionNetworkNewsLogOpenCallback(private val callback: (NewsLogOpenBanner) -> Unit): Function1<NewsLogOpenBanner, Unit> {

    override fun invoke(it: NewsLogOpenBanner) {
        this.callback(it)
    }
}

/*
 * Passes each finished BannerList request unchanged to the wrapped callback.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.newsv2.BannerList

class PromotionNetworkBannerListCallback(private val callback: (BannerList) -> Unit): Function1<BannerList, Unit> {
    override fun invoke(it: BannerList) {
        this.callback(it)
    }
}

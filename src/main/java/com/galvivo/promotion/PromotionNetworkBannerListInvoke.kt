/*
 * Creates a new BannerList request on each invoke by calling its no-argument constructor through
 * reflection.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.promotionv2.newsv2.BannerList

class PromotionNetworkBannerListInvoke: Function0<ProtocolRequest> {
    override fun invoke(): ProtocolRequest {
        return BannerList::class.java.newInstance()
    }

}

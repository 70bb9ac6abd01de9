/*
 * On a successful Cpi response, clears the stored deferred deeplink info and saves the download
 * info version; a failed response changes nothing.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.Cpi

object DownloadInfoResponseHandler : (Cpi) -> Unit {
    override fun invoke(cpi: Cpi) {
        if (cpi.response.isSuccess) {
            PromotionImpl.removeDeferredDeeplinkInfo()
            PromotionImpl.saveDownloadInfoVersion()
        }
    }
}

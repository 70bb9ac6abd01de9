/*
 * Wraps a callback so that a finished Banner request reaches it along with the banners parsed from
 * its JSON array. The callback runs exactly once per invoke, and gets an empty list when the
 * response failed or has no array.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.Banner
import com.galvivo.Promotion
import org.json.JSONObject

class PromotionNetworkBannerCallback(private val callback: (Banner, ArrayList<Promotion.PromotionBanner>) -> Unit): Function1<Banner, Unit> {

    override fun invoke(it: Banner) {
        val arrayList = ArrayList<Promotion.PromotionBanner>()

        if (it.response.isSuccess) {
            it.response.bannerJsonArray?.let { bannerJsonArray ->
                for (index in 0 until bannerJsonArray.length()) {
                    // optJSONObject returns null for entries that are not objects, and those are
                    // skipped, so an array such as [obj, 5, obj] yields two banners.
                    val jsonObject: JSONObject? = bannerJsonArray.optJSONObject(index)

                    if (jsonObject != null) {
                        arrayList.add(Promotion.PromotionBanner(jsonObject))
                    }
                }
            }
        }

        this.callback(it, arrayList)
    }
}

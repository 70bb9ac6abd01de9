/*
 * Parses the web-view info array of a finished Init request into PromotionNetwork.WebViewInfo
 * objects. It then passes them, with the response count, to the wrapped callback. Unlike the
 * banner handler, it does not check whether the response succeeded first.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.Init
import org.json.JSONObject

class PromotionNetworkInitCallback(private val callback: (Init, Int, ArrayList<PromotionNetwork.WebViewInfo>) -> Unit): Function1<Init, Unit> {
    override fun invoke(it: Init) {
        val arrayList = ArrayList<PromotionNetwork.WebViewInfo>()

        // A null array leaves the list empty, but the callback still runs, and entries that are
        // not objects are skipped.
        it.response.webViewInfoJsonArray?.let { webViewInfoJsonArray ->
            for (index in 0 until webViewInfoJsonArray.length()) {
                val jsonObject: JSONObject? = webViewInfoJsonArray.optJSONObject(index)

                if (jsonObject != null) {
                    arrayList.add(PromotionNetwork.WebViewInfo(jsonObject))
                }
            }
        }

        this.callback(it, it.response.count,  arrayList)
    }
}

/*
 * Adapts a ONE store ProductDetail to MarketProduct by copying its fields at construction, and
 * serialises it from the detail's original JSON.
 */
package com.galvivo.iapv4.onestore

import com.gaa.sdk.iap.ProductDetail
import com.galvivo.iapv4.MarketProduct
import org.json.JSONObject

class OneStoreProduct (val productDetail:ProductDetail): MarketProduct() {

    init {
        with(productDetail) {
            marketPid = productId
            marketCurrency = priceCurrencyCode
            // Converts the micros string to units, so "1100000000" becomes 1100.0; a value that
            // will not parse gives 0.0.
            marketPrice = priceAmountMicros.toDoubleOrNull()?.div(1_000_000) ?: 0.0
            marketTitle = title
        }
    }

    override fun toJSONObject(): JSONObject {
        val originalJson = productDetail.originalJson
        return JSONObject(originalJson)
    }

    override fun toString(): String {
        // If the original JSON fails to parse, the text shows null instead of throwing.
        return "OneStoreProduct Info\n${runCatching { toJSONObject().toString(4) }.getOrNull()}"
    }
}

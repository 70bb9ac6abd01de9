/*
 * Adapts a ONE store API v4 Response.Product to MarketProduct, fixing the currency to KRW and
 * using the product name as both title and description.
 */
package com.galvivo.iapv4.onestoreapi4

import com.galvivo.iapv4.MarketProduct
import com.skplanet.dodo.pdu.Response
import org.json.JSONObject

class OneStoreApi4Product(val product: Response.Product) : MarketProduct() {
    init {
        marketPid = product.id
        marketCurrency = "KRW"
        marketPrice = product.price.toDouble()
        marketTitle = product.name
        marketDescription = product.name
    }

    override fun toJSONObject(): JSONObject {
        return JSONObject().apply {
            put("id", product.id)
            put("name", product.name)
            put("type", product.type)
            put("kind", product.kind)
            // A null price is written as 0.
            put("price", product.price ?: 0)
        }
    }

    override fun toString(): String {
        return "OneStoreProduct Info : \n$product"
    }
}

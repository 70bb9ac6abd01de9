/*
 * Adapts an Amazon SDK Product to the MarketProduct base class. Given only a SKU, it builds a
 * placeholder consumable with empty strings and a zero coins reward. Given a real Product, it
 * copies its SKU, title and description into the market fields. toJSONObject reads only from the
 * wrapped Product, so both kinds serialize the same set of up to seven keys.
 */
package com.galvivo.iapv4.amazon

import com.amazon.device.iap.internal.model.ProductBuilder
import com.amazon.device.iap.model.Product
import com.amazon.device.iap.model.ProductType
import com.galvivo.iapv4.MarketProduct
import org.json.JSONException
import org.json.JSONObject

internal class AmazonStoreProduct : MarketProduct {
    var amazonProduct: Product
        internal set

    constructor(product_id: String) : super() {
        marketPid = product_id

        amazonProduct = ProductBuilder().apply {
            setSku(product_id)
            setProductType(ProductType.CONSUMABLE)
            setPrice("")
            setTitle("")
            setDescription("")
            setSmallIconUrl("")
            coinsRewardAmount = 0
        }.build()
    }

    constructor(product: Product) : super() {
        amazonProduct = product
        marketPid = amazonProduct.sku
        marketPrice = 0.0
        marketTitle = amazonProduct.title
        marketDescription = amazonProduct.description
    }

    @Throws(JSONException::class)
    override fun toJSONObject(): JSONObject {
        return JSONObject().apply {
            put("sku", amazonProduct.sku)
            // The null-safe calls mean a missing product type or coins reward leaves its key out
            // of the result instead of throwing.
            put("productType", amazonProduct.productType?.name)
            put("price", amazonProduct.price)
            put("title", amazonProduct.title)
            put("description", amazonProduct.description)
            put("smallIconUrl", amazonProduct.smallIconUrl)
            put("coinsReward", amazonProduct.coinsReward?.amount)
        }
    }

    override fun toString(): String {
        return "AmazonStoreProduct Info : \n$amazonProduct"
    }
}

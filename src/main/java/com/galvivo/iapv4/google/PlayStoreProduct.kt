/*
 * Wraps a Google Play billing SkuDetails as a MarketProduct, copying its values into its own
 * properties and into the inherited market fields. Properties have internal setters, so only code
 * in this module can change them after construction. The id-only constructor leaves every other
 * value at its default, while the SkuDetails constructor fills all of them before deriving the
 * market fields. toJSONObject and toString then render the stored values for transport or logging.
 */
package com.galvivo.iapv4.google

import com.android.billingclient.api.SkuDetails
import com.galvivo.iapv4.MarketProduct

import org.json.JSONException
import org.json.JSONObject

class PlayStoreProduct : MarketProduct {
    /**
     * Stays null when the product was built from an id alone.
     */
    var skuDetails: SkuDetails? = null
        internal set

    var productId: String
        internal set
    var type: String = ""
        internal set
    var price: String = ""
        internal set
    var priceAmountMicros: Long = 0
        internal set
    var priceCurrencyCode: String = ""
        internal set
    var title: String = ""

        internal set
    var description: String = ""
        internal set
    var originalPrice: String = ""
        internal set
    var originalPriceMicros: Long = 0
        internal set
    var iconUrl: String = ""
        internal set

    /**
     * Only the id is known here, so skuDetails stays null and the market currency, title and
     * description come out as empty strings and the market price as 0.0.
     */
    constructor(product_id: String) : super() {
        productId = product_id

        marketPid = product_id
        marketCurrency = priceCurrencyCode
        marketPrice = priceAmountMicros.toDouble()
        marketTitle = title
        marketDescription = description
    }

    /**
     * All SkuDetails values are copied first because the market fields below are read back from
     * productId, priceCurrencyCode, title and description; for example a priceAmountMicros of
     * 4990000 gives a marketPrice of 4.99.
     */
    constructor(skuDetails: SkuDetails) : super() {
        this.skuDetails = skuDetails
        productId = skuDetails.sku
        type = skuDetails.type
        price = skuDetails.price
        priceAmountMicros = skuDetails.priceAmountMicros
        priceCurrencyCode = skuDetails.priceCurrencyCode
        title = skuDetails.title
        description = skuDetails.description
        originalPrice = skuDetails.originalPrice
        originalPriceMicros = skuDetails.originalPriceAmountMicros
        iconUrl = skuDetails.iconUrl

        marketPid = productId
        marketCurrency = priceCurrencyCode
        // micros 단위를 통화 단위로 변환
        marketPrice = priceAmountMicros / 1000000.0
        marketTitle = title
        marketDescription = description
    }

    /**
     * Keys are snake_case apart from iconUrl, and both micro amounts go out as longs rather than
     * converted prices.
     */
    @Throws(JSONException::class)
    override fun toJSONObject(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("product_id", productId)
        jsonObject.put("type", type)
        jsonObject.put("price", price)
        jsonObject.put("price_amount_micros", priceAmountMicros)
        jsonObject.put("price_currency_code", priceCurrencyCode)
        jsonObject.put("title", title)
        jsonObject.put("description", description)
        jsonObject.put("original_price", originalPrice)
        jsonObject.put("original_price_micros", originalPriceMicros)
        jsonObject.put("iconUrl", iconUrl)
        return jsonObject
    }

    /**
     * Renders one field per line for logging; skuDetails and the market fields are left out.
     */
    override fun toString(): String {
        return "PlayStoreProduct Info" +
                "\n product_id: $productId" +
                "\n type: $type" +
                "\n price: $price" +
                "\n price_amount_micros: $priceAmountMicros" +
                "\n price_currency_code: $priceCurrencyCode" +
                "\n title: $title" +
                "\n description: $description" +
                "\n original_price: $originalPrice" +
                "\n original_price_micros: $originalPriceMicros" +
                "\n iconUrl: $iconUrl"
    }
}

/*
 * Adapts a Huawei ProductInfo to the shared MarketProduct type by copying its id, currency, price,
 * title and description into the market fields. It also serialises every ProductInfo field to JSON
 * for the caller.
 */
package com.galvivo.iapv4.huawei

import com.galvivo.iapv4.MarketProduct
import com.huawei.hms.iap.entity.ProductInfo

import org.json.JSONObject

class HuaweiStoreProduct : MarketProduct {

    /**
     * Only the id is filled here, both in the market fields and in a new ProductInfo, so
     * toJSONObject has no other values from this class.
     */
    constructor(product_id: String) : super() {
        this.marketPid = product_id
        this.huaweiProduct = ProductInfo().also {
            it.productId = product_id
        }
    }

    constructor(productInfo: ProductInfo) : super() {
        this.huaweiProduct = productInfo

        this.marketPid = productInfo.productId
        this.marketCurrency = productInfo.currency
        // Micro units are divided by one million. Example: 1990000 becomes 1.99.
        this.marketPrice = productInfo.microsPrice.toDouble() / 1_000_000
        this.marketTitle = productInfo.productName
        this.marketDescription = productInfo.productDesc
    }

    /**
     * Both constructors assign this, so it is always initialised. Only code in the same module can
     * replace it.
     */
    lateinit var huaweiProduct: ProductInfo
        internal set

    override fun toJSONObject(): JSONObject =
        JSONObject().apply {
            put("productId", huaweiProduct.productId)
            put("priceType", huaweiProduct.priceType)
            put("price", huaweiProduct.price)
            put("microsPrice", huaweiProduct.microsPrice)
            put("originalLocalPrice", huaweiProduct.originalLocalPrice)
            put("originalMicroPrice", huaweiProduct.originalMicroPrice)
            put("currency", huaweiProduct.currency)
            put("productName", huaweiProduct.productName)
            put("productDesc", huaweiProduct.productDesc)
            put("subPeriod", huaweiProduct.subPeriod)
            put("subSpecialPrice", huaweiProduct.subSpecialPrice)
            put("subSpecialPriceMicros", huaweiProduct.subSpecialPriceMicros)
            put("subSpecialPeriod", huaweiProduct.subSpecialPeriod)
            put("subSpecialPeriodCycles", huaweiProduct.subSpecialPeriodCycles)
            put("subFreeTrialPeriod", huaweiProduct.subFreeTrialPeriod)
            put("subGroupId", huaweiProduct.subGroupId)
            put("subGroupTitle", huaweiProduct.subGroupTitle)
            put("subProductLevel", huaweiProduct.subProductLevel)
        }

    /**
     * If building or formatting the JSON throws, only the market product id is shown.
     */
    override fun toString(): String =
        "HuaweiStoreProduct Info : \n ${
            try {
                toJSONObject().toString(4)
            } catch (e: Exception) {
                this.marketPid
            }
        }"

}

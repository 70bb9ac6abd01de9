/*
 * Adapts a Samsung ProductVo to MarketProduct. It either wraps a product returned by the store or
 * builds one from just an item id. toJSONObject reparses the product's stored JSON string, and
 * toString prints it indented.
 */
package com.galvivo.iapv4.samsung

import com.galvivo.iapv4.MarketProduct
import com.samsung.android.sdk.iap.lib.vo.ProductVo
import org.json.JSONException
import org.json.JSONObject

class GalaxyStoreProduct : MarketProduct {

    var galaxyProduct: ProductVo
        internal set

    constructor(product_id: String) : super() {
        val json_str = JSONObject().apply {
            put("mItemId", product_id)
        }.toString()

        galaxyProduct = ProductVo(json_str)
    }

    constructor(productVo: ProductVo) : super() {
        galaxyProduct = productVo
    }

    override fun toJSONObject(): JSONObject {
        return JSONObject(galaxyProduct.jsonString ?: throw JSONException("galaxyProduct was null"))
    }

    override fun toString(): String {
        // If toJSONObject throws, the text after the header reads "null" instead of the exception
        // propagating.
        return "GalaxyStoreProduct Info : \n" + runCatching {
            toJSONObject().toString(4)
        }.getOrNull()
    }
}

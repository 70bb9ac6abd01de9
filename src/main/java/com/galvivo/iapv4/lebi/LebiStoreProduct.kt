/*
 * Parses one store item from a JSON string into typed fields and copies some of them into the
 * generic market fields inherited from MarketProduct, so callers can handle it like any other
 * market product. toJSONObject writes back the same nine keys the constructor reads, and toString
 * lists them one per line.
 */
package com.galvivo.iapv4.lebi

import com.galvivo.iapv4.MarketProduct
import org.json.JSONException
import org.json.JSONObject

class LebiStoreProduct(jsonLebiStoreProductInfo : String): MarketProduct() {
    var gameName    = ""
        internal set
    var lebi        = 0
        internal set
    var rmb         = 0.0
        internal set
    var usd         = 0.0
        internal set
    var billItemId  = ""
        internal set
    var saleStatus   = ""
        internal set
    var itemName    = ""
        internal set
    var itemNameEn  = ""
        internal set
    var itemDiv    = ""
        internal set

    init {
        // Only blank input is rejected here. Text that is not a JSON object makes the JSONObject
        // constructor throw. Missing or mistyped keys fall back to "" or 0 through the opt
        // getters, so {"lebi":"x"} gives lebi 0.
        if (jsonLebiStoreProductInfo.isBlank()) {
            throw JSONException("jsonLebiStoreProductInfo is null")
        }

        val product = JSONObject(jsonLebiStoreProductInfo)

        gameName       = product.optString("game_name")
        lebi           = product.optInt("lebi")
        rmb            = product.optDouble("rmb", 0.0)
        usd            = product.optDouble("usd", 0.0)
        billItemId     = product.optString("billitemid")
        saleStatus     = product.optString("sale_status")
        itemName       = product.optString("item_name")
        itemNameEn     = product.optString("item_name_en")
        itemDiv        = product.optString("itemdiv")

        // The market price is the lebi count, not rmb or usd, and the currency is fixed to "LEBI".
        // For example, lebi 60 gives marketPrice 60.0. billitemid becomes the market id, item_name
        // the title and itemdiv the description.
        marketPid = billItemId
        marketCurrency = "LEBI"
        marketPrice = lebi.toDouble()
        marketTitle = itemName
        marketDescription = itemDiv

    }
    override fun toJSONObject(): JSONObject {
        return JSONObject().also {
            it.put("game_name", gameName)
            it.put("lebi", lebi)
            it.put("rmb", rmb)
            it.put("usd", usd)
            it.put("billitemid", billItemId)
            it.put("sale_status", saleStatus)
            it.put("item_name", itemName)
            it.put("item_name_en", itemNameEn)
            it.put("itemdiv", itemDiv)
        }
    }
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("LebiStoreProduct Info").append("\n")
        sb.append(" game_name: ").append(gameName).append("\n")
        sb.append(" lebi: ").append(lebi).append("\n")
        sb.append(" rmb: ").append(rmb).append("\n")
        sb.append(" usd: ").append(usd).append("\n")
        sb.append(" billitemid: ").append(billItemId).append("\n")
        sb.append(" sale_status: ").append(saleStatus).append("\n")
        sb.append(" item_name: ").append(itemName).append("\n")
        sb.append(" item_name_en: ").append(itemNameEn).append("\n")
        sb.append(" itemdiv: ").append(itemDiv)

        return sb.toString()
    }
}

/*
 * Parses a purchase result JSON string into typed fields and keeps the raw text in originalJson,
 * which toString prints unchanged. LebiStoreReceipt copies every one of these fields.
 */
package com.galvivo.iapv4.lebi

import org.json.JSONException
import org.json.JSONObject

class LebiStorePurchaseInfo(jsonPurchaseInfo : String?) {
    var originalJson = ""
        internal set
    var uid: Long   = 0
        internal set
    var vid: Long   = 0
        internal set
    var tradeNo: Long   = 0
        internal set
    var billItemId  = ""
        internal set
    var gameName    = ""
        internal set
    var appId       = ""
        internal set
    var tradeMoney  = 0
        internal set
    var tradeDate   = ""
        internal set
    var itemName    = ""
        internal set

    init {
        // Null or blank input throws before anything is stored. After that, absent keys leave 0 or
        // "" through the opt getters.
        if (jsonPurchaseInfo == null || jsonPurchaseInfo.isBlank()) {
            throw JSONException("jsonPurchaseInfo is null")
        }
        originalJson = jsonPurchaseInfo

        // The keys here differ from the product JSON, for example itemname instead of item_name.
        val receipt = JSONObject(originalJson)

        uid         = receipt.optLong("uid")
        vid         = receipt.optLong("vid")
        tradeNo     = receipt.optLong("tradeno")
        billItemId  = receipt.optString("billitemid")
        gameName    = receipt.optString("game_name")
        appId       = receipt.optString("appid")
        tradeMoney  = receipt.optInt("trademoney")
        tradeDate   = receipt.optString("tradedate")
        itemName    = receipt.optString("itemname")
    }
    override fun toString(): String {
        return "LebiStore Purchase Info: $originalJson"
    }
}

package com.galvivo.iapv4.oppo

import org.json.JSONObject

/** An OPPO purchase as its order result gives it. */
class OppoStorePurchaseInfo(val originalJson: String) {
    private val json = JSONObject(originalJson)
    val oppoUid: String = json.optString("oppoUid")
    val orderId: String = json.optString("orderId")
    val productId: String = json.optString("productId")
    val uid: String = json.optString("uid")
    val vid: String = json.optString("vid")
}

/*
 * Turns a Samsung PurchaseVo into an IAPV4Receipt of the Galaxy Store type. The init block copies
 * the purchase JSON and purchase id into fields and builds the receipt string and purchase log
 * from those same two values. It uses the purchase id as the unique id, then fills bypass info and
 * additional info from the purchase.
 */
package com.galvivo.iapv4.samsung

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.put
import com.galvivo.IAPV4
import com.galvivo.IAPV4.IAPV4Product
import com.galvivo.IAPV4.IAPV4Receipt
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo
import org.json.JSONObject

internal class GalaxyStoreReceipt(
    product: IAPV4Product,
    purchaseVo: PurchaseVo
) : IAPV4Receipt(
    IAPV4.IAPV4Type.SAMSUNG_GALAXYSTORE,
    product,
    6
) {
    val purchaseVo: PurchaseVo
    val purchaseData: String
    val purchaseId: String
    override val hiveiapReceipt: String
    override val uniqueId: String
    override val purchaseLog: JSONObject
    override val bypassInfo: String

    override fun toJSON(): JSONObject {
        return super.toJSON().put("purchaseData", purchaseData)
    }

    override fun toString(): String {
        return super.toString() + "\n    PurchaseVo: " + purchaseVo.dump() + "\n"
    }

    init {
        this.purchaseVo = purchaseVo
        purchaseData = purchaseVo.jsonString
        purchaseId = this.purchaseVo.purchaseId
        // If building the JSON fails, the receipt string becomes empty instead of stopping
        // construction; purchaseLog below falls back to an empty JSONObject the same way.
        hiveiapReceipt = runCatching{
            JSONObject().apply {
                put(HiveKeys.KEY_purchaseData, this@GalaxyStoreReceipt.purchaseVo.jsonString)
                put(HiveKeys.KEY_purchaseId, this@GalaxyStoreReceipt.purchaseVo.purchaseId)
            }.toString()
        }.getOrElse { "" }

        uniqueId = purchaseVo.purchaseId
        purchaseLog = runCatching{
            JSONObject().apply {
                put(HiveKeys.KEY_purchaseData, this@GalaxyStoreReceipt.purchaseVo.jsonString)
                put(HiveKeys.KEY_purchaseId, this@GalaxyStoreReceipt.purchaseVo.purchaseId)
            }
        }.getOrElse { JSONObject() }

        bypassInfo = setBypassInfo()
        // The purchase's pass-through parameter is handed to setAdditionalInfo after every field
        // above is set.
        setAdditionalInfo(purchaseVo.passThroughParam)
    }
}

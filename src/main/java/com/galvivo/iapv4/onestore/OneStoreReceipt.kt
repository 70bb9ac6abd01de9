/*
 * Wraps a ONE store PurchaseData as an IAPV4 receipt of type ONESTORE, copying its fields into
 * read-only properties when constructed. Those copies feed several views: hiveiapReceipt carries
 * the raw purchase JSON and signature, purchaseLog carries the store code, and toJSON and toString
 * extend the base class output with the copied fields. Kotlin runs initialisers and init blocks in
 * declaration order, so the developer payload reaches setAdditionalInfo only after every property,
 * bypassInfo included, has been set.
 */
package com.galvivo.iapv4.onestore

import com.gaa.sdk.iap.PurchaseData
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.put
import com.galvivo.IAPV4
import org.json.JSONObject

class OneStoreReceipt(product: IAPV4.IAPV4Product, val purchase: PurchaseData, val storeCode:String?) : IAPV4.IAPV4Receipt(IAPV4.IAPV4Type.ONESTORE, product, 6) {
    val purchaseData: String = purchase.originalJson
    val signature: String = purchase.signature
    /**
     * uniqueId and orderId both hold the purchase's order id.
     */
    override val uniqueId = purchase.orderId
    val orderId: String = purchase.orderId
    val packageName: String = purchase.packageName
    val productId: String = purchase.productId
    val purchaseTime = purchase.purchaseTime
    /**
     * Stores the boolean acknowledged flag as 1 or 0 for the JSON output.
     */
    val acknowledgeState = if (purchase.isAcknowledged) 1 else 0
    val purchaseToken: String = purchase.purchaseToken
    val billingKey: String = purchase.billingKey
    val purchaseState = purchase.purchaseState
    val recurringState = purchase.recurringState
    val developerPayload = purchase.developerPayload

    /**
     * Holds the original purchase JSON and its signature; any exception while building it yields
     * an empty string instead.
     */
    override val hiveiapReceipt :String = runCatching{
        JSONObject().apply {
            put(HiveKeys.KEY_purchase_data, purchaseData)
            put(HiveKeys.KEY_signature, signature)
        }.toString()
    }.getOrElse{""}

    /**
     * Falls back to an empty JSONObject if building the log throws.
     */
    override val purchaseLog : JSONObject  = runCatching{
        JSONObject().apply {
            put(HiveKeys.KEY_store_code, storeCode)
        }
    }.getOrElse{JSONObject()}

    override val bypassInfo = setBypassInfo()

    init {
        setAdditionalInfo(developerPayload)
    }
    
    override fun toJSON(): JSONObject {
        // Starts from the base class JSON and adds each copied purchase field; developerPayload is
        // not written here and only reaches the receipt through setAdditionalInfo.
        val jsonObject = super.toJSON()
        return jsonObject.apply {
            put(HiveKeys.KEY_purchaseData, purchaseData)
            put(HiveKeys.KEY_signature, signature)
            put(HiveKeys.KEY_orderId, orderId)
            put(HiveKeys.KEY_packageName, packageName)
            put(HiveKeys.KEY_productId, productId)
            put(HiveKeys.KEY_purchaseTime, purchaseTime)
            put(HiveKeys.KEY_acknowledgeState, acknowledgeState)
            put(HiveKeys.KEY_purchaseToken, purchaseToken)
            put(HiveKeys.KEY_billingKey, billingKey)
            put(HiveKeys.KEY_purchaseState, purchaseState)
            put(HiveKeys.KEY_recurringState, recurringState)
            put(HiveKeys.KEY_storeCode, storeCode)
        }
    }

    override fun toString(): String {
        return StringBuilder(super.toString())
            .append("\n    purchaseData: $purchaseData")
            .append("\n    signature: $signature")
            .append("\n")
            .append("\n    orderId: $orderId")
            .append("\n    packageName: $packageName")
            .append("\n    productId: $productId")
            .append("\n    purchaseTime: $purchaseTime")
            .append("\n    acknowledgeState: $acknowledgeState")
            .append("\n    purchaseToken: $purchaseToken")
            .append("\n    billingKey: $billingKey")
            .append("\n    purchaseState: $purchaseState")
            .append("\n    recurringState: $recurringState")
            .append("\n    storeCode: $storeCode")
            .append("\n")
            .toString()

    }


}

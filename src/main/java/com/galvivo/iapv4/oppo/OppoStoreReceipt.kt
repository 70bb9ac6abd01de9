/*
 * Wraps an OPPO app-market purchase as a receipt by copying the five purchase fields into
 * properties at construction. It then builds the receipt JSON string, the unique id and the
 * purchase log from those copies. Kotlin initialises properties in declaration order, so the
 * copied fields must stay above the values derived from them.
 */
package com.galvivo.iapv4.oppo

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.put
import com.galvivo.IAPV4.IAPV4Product
import com.galvivo.IAPV4.IAPV4Receipt
import com.galvivo.IAPV4.IAPV4Type
import org.json.JSONObject

class OppoStoreReceipt(
    product: IAPV4Product,
    oppoStorePurchaseInfo: OppoStorePurchaseInfo,
    additionalInfo: String?
    ) : IAPV4Receipt(
    IAPV4Type.OPPO_APPMARKET,
    product,
    1
) {
    /**
     * These fields are mutable, but hiveiapReceipt, uniqueId and purchaseLog are computed once.
     * Reassigning a field later changes only toJSON and toString output.
     */
    var orderId: String = oppoStorePurchaseInfo.orderId
    var uid: String = oppoStorePurchaseInfo.uid
    var vid: String = oppoStorePurchaseInfo.vid
    var productId: String = oppoStorePurchaseInfo.productId
    var oppoUid: String = oppoStorePurchaseInfo.oppoUid

    /**
     * If any put throws, runCatching returns an empty string instead of failing construction.
     */
    override val hiveiapReceipt: String = kotlin.runCatching {
        val jsonObject = JSONObject()

        jsonObject.put(HiveKeys.KEY_orderId, orderId)
        jsonObject.put(HiveKeys.KEY_uid, uid)
        jsonObject.put(HiveKeys.KEY_vid, vid)
        jsonObject.put(HiveKeys.KEY_productId, productId)
        jsonObject.put(HiveKeys.KEY_oppoUid, oppoUid)

        jsonObject.toString()
    }.getOrDefault("")

    /**
     * This is fixed to the orderId held at construction time.
     */
    override val uniqueId: String = orderId

    /**
     * The log carries only vid. On failure it falls back to a fresh empty JSONObject.
     */
    override val purchaseLog:JSONObject = kotlin.runCatching {
        val jsonObject = JSONObject()

        jsonObject.put(HiveKeys.KEY_purchase_vid, vid)

        jsonObject
    }.getOrDefault(JSONObject())

    override val bypassInfo: String = setBypassInfo()

    /**
     * This runs after every property initialiser above, including bypassInfo.
     */
    init {
        setAdditionalInfo(additionalInfo)
    }

    /**
     * This adds the five current field values on top of whatever the superclass serialises.
     */
    override fun toJSON(): JSONObject {
        val result = super.toJSON()

        result.put(HiveKeys.KEY_orderId, orderId)
        result.put(HiveKeys.KEY_uid, uid)
        result.put(HiveKeys.KEY_vid, vid)
        result.put(HiveKeys.KEY_productId, productId)
        result.put(HiveKeys.KEY_oppoUid, oppoUid)

        return result
    }

    override fun toString(): String {
        return StringBuilder(super.toString())
                .append("\n    orderId: $orderId")
                .append("\n    uid: $uid")
                .append("\n    vid: $vid")
                .append("\n    productId: $productId")
                .append("\n    oppoUid: $oppoUid")
                .append("\n").toString()
    }
}

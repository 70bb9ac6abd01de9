/*
 * Wraps a signed store purchase, a JSON purchase string and its signature, as an IAPV4Receipt. The
 * string is parsed once at construction. Its order id, product id, pay type and developer payload
 * feed the receipt string, the purchase log and toJSON, and the order id also serves as uniqueId.
 */
package com.galvivo.iapv4.huawei

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.put
import com.galvivo.IAPV4.IAPV4Product
import com.galvivo.IAPV4.IAPV4Receipt
import com.galvivo.IAPV4.IAPV4Type
import org.json.JSONObject

class HuaweiReceipt(
    iapType: IAPV4Type,
    product: IAPV4Product,
    val purchaseData: String,
    val signature: String
) : IAPV4Receipt(iapType, product, 4) {
    /**
     * Throws on text that is not valid JSON, so a malformed purchaseData fails construction.
     */
    private val purchaseDataJSONObject = JSONObject(purchaseData)
    /**
     * optString gives an empty string for a missing key, so these fields may be empty.
     */
    val orderId: String = purchaseDataJSONObject.optString("orderId")
    val productId: String = purchaseDataJSONObject.optString("productId")
    val priceType: String = purchaseDataJSONObject.optString("payType")
    val developerPayload = purchaseDataJSONObject.optString("developerPayload")

    override val hiveiapReceipt: String = runCatching {
        JSONObject().apply {
            put(HiveKeys.KEY_purchase_data, purchaseData)
            put(HiveKeys.KEY_signature, signature)
        }.toString()
    }.getOrDefault("")

    override val uniqueId: String = orderId

    override val purchaseLog: JSONObject = runCatching {
        JSONObject().apply {
            put(HiveKeys.KEY_purchaseData, purchaseData)
            put(HiveKeys.KEY_signature, signature)
            put(HiveKeys.KEY_orderId, orderId)
            put(HiveKeys.KEY_productId, productId)
            put(HiveKeys.KEY_priceType, priceType)
        }
    }.getOrDefault(JSONObject())

    override val bypassInfo: String = setBypassInfo()

    /**
     * Initializers and init blocks run in declaration order, so developerPayload is already set
     * here.
     */
    init {
        setAdditionalInfo(developerPayload)
    }

    override fun toJSON(): JSONObject = super.toJSON().apply {
        put(HiveKeys.KEY_purchaseData, purchaseData)
        put(HiveKeys.KEY_signature, signature)

        put(HiveKeys.KEY_orderId, orderId)
        put(HiveKeys.KEY_productId, productId)
        put(HiveKeys.KEY_priceType, priceType)
    }

    /**
     * Falls back to the raw string when purchaseData does not parse.
     */
    override fun toString(): String =
        StringBuilder()
            .append(super.toString())
            .append("\n    ${try { JSONObject(purchaseData).toString(4) } catch (e: Exception) { purchaseData }}")
            .append('\n')
            .toString()
}

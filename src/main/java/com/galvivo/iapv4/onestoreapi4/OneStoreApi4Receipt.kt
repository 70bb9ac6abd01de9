/*
 * Builds an IAPV4 ONESTORE receipt from an API v4 Response, copying the header and result fields
 * into mutable properties at construction. The first product of the result is wrapped as a
 * OneStoreApi4Product, so the result's product list must hold at least one entry or construction
 * throws. hiveiapReceipt rebuilds the response's shape as JSON, purchaseLog records the purchase
 * vid, and additionalInfo is applied in the init block after every property is set.
 */
package com.galvivo.iapv4.onestoreapi4

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.put
import com.galvivo.IAPV4
import com.skplanet.dodo.pdu.Response
import org.json.JSONObject

class OneStoreApi4Receipt(product: IAPV4.IAPV4Product, additionalInfo : String?,val purchaseVid: String?, val response : Response) : IAPV4.IAPV4Receipt(IAPV4.IAPV4Type.ONESTORE, product, 4) {
    var txid: String = response.result.txid
    var api_version = response.api_version
    var identifier = response.identifier
    var method = response.method
    var code: String? = response.result.code
    var message = response.result.message
    var receipt : String? = response.result.receipt
    var count: Int? = response.result.count
    var oneStoreProduct : OneStoreApi4Product? = OneStoreApi4Product(response.result.product.get(0))

    /**
     * Any exception while building yields an empty string.
     */
    override val hiveiapReceipt :String = runCatching{
        JSONObject().apply {
            put(HiveKeys.KEY_api_version, api_version)
            put(HiveKeys.KEY_identifier, identifier)
            put(HiveKeys.KEY_method, method)
            // Builds the nested result object; inside also the implicit receiver is the outer
            // object, so put attaches it under KEY_result, giving {api_version, identifier,
            // method, result:{code, message, txid, receipt, count, product}}.
            JSONObject().apply {
                put(HiveKeys.KEY_code, code)
                put(HiveKeys.KEY_message, message)
                put(HiveKeys.KEY_txid, txid)
                put(HiveKeys.KEY_receipt, receipt)
                put(HiveKeys.KEY_count, count)
                put(HiveKeys.KEY_product, oneStoreProduct?.toJSONObject())
            }.also {
                put(HiveKeys.KEY_result, it)
            }

        }.toString()
    }.getOrElse{""}

    /**
     * Same value as txid, but read once from the response; later changes to the mutable txid do
     * not reach it.
     */
    override val uniqueId: String = response.result.txid
    override val purchaseLog : JSONObject = runCatching{
        JSONObject().apply {
            put(HiveKeys.KEY_purchase_vid, purchaseVid)
        }
    }.getOrElse{JSONObject()}

    override val bypassInfo = setBypassInfo()

    init {
        setAdditionalInfo(additionalInfo)
    }

    override fun toJSON(): JSONObject {
        return super.toJSON().apply {
            put(HiveKeys.KEY_txid, txid)
            put(HiveKeys.KEY_api_version, api_version)
            put(HiveKeys.KEY_identifier, identifier)
            put(HiveKeys.KEY_method, method)
            put(HiveKeys.KEY_code, code)
            put(HiveKeys.KEY_message, message)
            put(HiveKeys.KEY_receipt, receipt)
            put(HiveKeys.KEY_count, count)
            // Unlike hiveiapReceipt, the product is written here as a JSON string, or as an empty
            // string when oneStoreProduct is null.
            put(HiveKeys.KEY_oneStoreProduct, oneStoreProduct?.toJSONObject()?.toString() ?: "")
        }
    }
    override fun toString(): String {
        return StringBuilder(super.toString())
            .append("\n    txid: $txid")
            .append("\n")
            .append("\n    api_version: $api_version")
            .append("\n    identifier: $identifier")
            .append("\n")
            .append("\n    method: $method")
            .append("\n    code: $code")
            .append("\n    message: $message")
            .append("\n    receipt: $receipt")
            .append("\n    count: $count")
            .append("\n")
            .append("\n    oneStoreProduct: $oneStoreProduct")
            .append("\n")
            .toString()

    }
}

/*
 * Wraps one Amazon purchase, made of its Receipt and the buyer's UserData, as an IAPV4 receipt of
 * type AMAZON_APPSTORE. The constructor copies seven string fields out of the two SDK objects.
 * From those same fields it builds a JSON string for hiveiapReceipt and a JSONObject for
 * purchaseLog. toJSON adds the same fields again onto the base class's JSON, so all three views
 * carry identical keys and values.
 */
package com.galvivo.iapv4.amazon

import com.amazon.device.iap.model.Receipt
import com.amazon.device.iap.model.UserData
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.put
import com.galvivo.IAPV4
import org.json.JSONObject

internal class AmazonReceipt(
    product: IAPV4.IAPV4Product,
    additionalInfo: String?,
    userData: UserData,
    receipt: Receipt
) : IAPV4.IAPV4Receipt(IAPV4.IAPV4Type.AMAZON_APPSTORE, product, 2) {
    /**
     * These seven fields are filled once in init and feed hiveiapReceipt, purchaseLog, toJSON and
     * toString. toJSON and toString read their current values, while hiveiapReceipt and
     * purchaseLog keep the values they had at construction.
     */
    var userId: String
    var marketPlace: String
    var receiptId: String
    var sku: String
    var productType: String
    var purchaseDate: String
    var cancelDate: String

    override val hiveiapReceipt: String
    override val uniqueId: String
    override val purchaseLog: JSONObject
    override val bypassInfo: String

    init {
        userId = userData.userId
        marketPlace = userData.marketplace

        receiptId = receipt.receiptId
        sku = receipt.sku
        productType = receipt.productType.name
        purchaseDate = receipt.purchaseDate.toString()
        // A receipt with no cancel date gets an empty string, so the cancelDate key is still
        // written in every JSON view.
        cancelDate = if (receipt.cancelDate != null) receipt.cancelDate.toString() else ""
        // Any failure while building the JSON string yields an empty receipt string instead of
        // escaping the constructor; purchaseLog likewise falls back to an empty JSONObject.
        hiveiapReceipt = try {
            val jsonObject = JSONObject()
            jsonObject.put(HiveKeys.KEY_userId, userId)
            jsonObject.put(HiveKeys.KEY_marketPlace, marketPlace)
            jsonObject.put(HiveKeys.KEY_receiptId, receiptId)
            jsonObject.put(HiveKeys.KEY_sku, sku)
            jsonObject.put(HiveKeys.KEY_productType, productType)
            jsonObject.put(HiveKeys.KEY_purchaseDate, purchaseDate)
            jsonObject.put(HiveKeys.KEY_cancelDate, cancelDate)
            jsonObject.toString()
        } catch (ignore: Throwable) {
            ""
        }
        // The store's receipt ID doubles as the unique ID of this purchase.
        uniqueId = receipt.receiptId
        purchaseLog = try {
            JSONObject().apply {
                put(HiveKeys.KEY_userId, userId)
                put(HiveKeys.KEY_marketPlace, marketPlace)
                put(HiveKeys.KEY_receiptId, receiptId)
                put(HiveKeys.KEY_sku, sku)
                put(HiveKeys.KEY_productType, productType)
                put(HiveKeys.KEY_purchaseDate, purchaseDate)
                put(HiveKeys.KEY_cancelDate, cancelDate)
            }
        } catch (ignore: Throwable) {
            JSONObject()
        }
        // Both base-class calls run last, after every field above has been assigned.
        bypassInfo = setBypassInfo()
        setAdditionalInfo(additionalInfo)
    }

    override fun toJSON(): JSONObject {
        return super.toJSON().apply {
            put(HiveKeys.KEY_userId, userId)
            put(HiveKeys.KEY_marketPlace, marketPlace)
            put(HiveKeys.KEY_receiptId, receiptId)
            put(HiveKeys.KEY_sku, sku)
            put(HiveKeys.KEY_productType, productType)
            put(HiveKeys.KEY_purchaseDate, purchaseDate)
            put(HiveKeys.KEY_cancelDate, cancelDate)
        }
    }

    override fun toString(): String {
        val sb = StringBuilder(super.toString())
        return sb.append("\n")
            .append("    userId: ").append(userId)
            .append("\n    marketPlace: ").append(marketPlace)
            .append("\n")
            .append("\n    receiptId: ").append(receiptId).append("\n")
            .append("\n    sku: ").append(sku)
            .append("\n    productType: ").append(productType)
            .append("\n    purchaseDate: ").append(purchaseDate)
            .append("\n    cancelDate: ").append(cancelDate).append("\n")
            .toString()
    }
}

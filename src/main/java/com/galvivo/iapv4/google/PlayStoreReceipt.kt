/*
 * Builds a Google Play purchase receipt from a product, its PlayStoreProduct and the billing
 * Purchase, passing the GOOGLE_PLAYSTORE type, the product and 3 to the IAPV4Receipt constructor.
 * The constructor copies the purchase values, takes the item type from the PlayStoreProduct and
 * the game price and currency from the product, then derives hiveiapReceipt, uniqueId and
 * purchaseLog. setBypassInfo and setAdditionalInfo run only after every other field is assigned.
 * toJSON and toString extend the superclass output with these values.
 */
package com.galvivo.iapv4.google

import com.android.billingclient.api.Purchase
import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.put
import com.galvivo.IAPV4

import org.json.JSONObject


class PlayStoreReceipt : IAPV4.IAPV4Receipt {
    /**
     * The Purchase's original JSON, which hiveiapReceipt pairs with signature.
     */
    val purchaseData: String
    val signature: String
    val itemType: String // 구매 상품의 유형 (소비형/비소비형/구독자)
    val orderId: String
    val packageName: String
    val sku: String // Product Id 중복될듯
    val purchaseTime: Long
    val purchaseState: Int
    val developerPayload: String
    val token: String // 구매 토큰

    // 게임 유저 정보
    val gameCurrency: String
    val gamePrice: Double

    /**
     * Null when the purchase carries no account identifiers.
     */
    val obfuscatedAccountId: String?

    val serverId: String?
    override val hiveiapReceipt: String
    /**
     * orderId when it is not blank, otherwise the purchase token; an orderId of "" or only spaces
     * falls back to the token.
     */
    override val uniqueId: String

    override val purchaseLog: JSONObject

    override val bypassInfo: String

    constructor(
        product: IAPV4.IAPV4Product,
        playStoreProduct: PlayStoreProduct,
        playStorePurchase: Purchase
    ) : super(
        IAPV4.IAPV4Type.GOOGLE_PLAYSTORE,
        product,
        3
    ) {
        purchaseData = playStorePurchase.originalJson
        signature = playStorePurchase.signature
        itemType = playStoreProduct.type
        orderId = playStorePurchase.orderId
        packageName = playStorePurchase.packageName
        sku = playStorePurchase.sku
        purchaseTime = playStorePurchase.purchaseTime
        purchaseState = playStorePurchase.purchaseState
        developerPayload = playStorePurchase.developerPayload
        token = playStorePurchase.purchaseToken

        // 게임 유저 정보
        gameCurrency = product.currency
        // The product price is widened to Double whatever its declared numeric type.
        gamePrice = product.price.toDouble()

        val accountIdentifiers = playStorePurchase.accountIdentifiers
        obfuscatedAccountId = accountIdentifiers?.obfuscatedAccountId
        serverId = Configuration.getServerId()
        // If building this JSON throws, hiveiapReceipt becomes an empty string instead of failing
        // construction.
        hiveiapReceipt = runCatching {
            JSONObject().apply {
                put(HiveKeys.KEY_purchase_data, purchaseData)
                put(HiveKeys.KEY_signature, signature)
            }.toString()
        }.getOrDefault("")

        // orderId가 비어 있으면 구매 토큰을 사용
        uniqueId = playStorePurchase.orderId.takeIf { it.isNotBlank() } ?: playStorePurchase.purchaseToken
        // A failure here leaves purchaseLog as an empty JSONObject rather than aborting the
        // receipt.
        purchaseLog = runCatching {
            JSONObject().apply {
                put(HiveKeys.KEY_user_id_hash, obfuscatedAccountId)
            }
        }.getOrDefault(JSONObject())

        // bypassInfo comes from the inherited setBypassInfo, and developerPayload is then handed
        // to setAdditionalInfo.
        bypassInfo = setBypassInfo()
        setAdditionalInfo(developerPayload)
    }

    /**
     * Adds to the superclass JSON; the vid key takes account.vid and falls back to account.uid
     * when vid is null. purchaseTime and purchaseState are not written here.
     */
    override fun toJSON(): JSONObject {
        val jsonObject: JSONObject = super.toJSON()
        jsonObject.put(HiveKeys.KEY_purchaseData, purchaseData)
        jsonObject.put(HiveKeys.KEY_signature, signature)
        jsonObject.put(HiveKeys.KEY_itemType, itemType)
        jsonObject.put(HiveKeys.KEY_orderId, orderId)
        jsonObject.put(HiveKeys.KEY_packageName, packageName)
        jsonObject.put(HiveKeys.KEY_sku, sku)
        jsonObject.put(HiveKeys.KEY_developerPayload, developerPayload)
        jsonObject.put(HiveKeys.KEY_token, token)
        jsonObject.put(HiveKeys.KEY_vid, account.vid ?: account.uid)

        // 게임 유저 정보
        jsonObject.put(HiveKeys.KEY_gameCurrency, gameCurrency)
        jsonObject.put(HiveKeys.KEY_gamePrice, gamePrice)
        jsonObject.put(HiveKeys.KEY_serverId, serverId)
        return jsonObject
    }

    /**
     * Appends the purchase and game fields to the superclass text; hiveiapReceipt, uniqueId and
     * serverId are not printed.
     */
    override fun toString(): String {
        return super.toString() +
                "\n    purchaseData: $purchaseData" +
                "\n    signature: $signature" +
                "\n" +
                "\n    itemType: $itemType" +
                "\n    orderId: $orderId" +
                "\n    packageName: $packageName" +
                "\n    sku: $sku" +
                "\n    purchaseTime: $purchaseTime" +
                "\n    purchaseState: $purchaseState" +
                "\n    developerPayload: $developerPayload" +
                "\n    token: $token" +
                "\n    gameCurrency: $gameCurrency" +
                "\n    gamePrice: $gamePrice" +
                "\n"
    }
}

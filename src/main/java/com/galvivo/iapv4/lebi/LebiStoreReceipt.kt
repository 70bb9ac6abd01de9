/*
 * Turns a parsed purchase into a receipt of type HIVE_LEBI by copying the purchase fields and
 * deriving the values that the IAPV4Receipt base requires. The constructor fills the overridden
 * properties in this order: a compact JSON receipt, a unique id taken from the trade number, a
 * purchase log holding the vid, and the bypass info. It then applies additionalInfo. toJSON adds
 * every copied field to the base JSON, and toString appends them to the base text.
 */
package com.galvivo.iapv4.lebi

import com.prilerex.hivecore.HiveKeys.KEY_appId
import com.prilerex.hivecore.HiveKeys.KEY_billItemId
import com.prilerex.hivecore.HiveKeys.KEY_billitemid
import com.prilerex.hivecore.HiveKeys.KEY_gameName
import com.prilerex.hivecore.HiveKeys.KEY_itemName
import com.prilerex.hivecore.HiveKeys.KEY_originalJson
import com.prilerex.hivecore.HiveKeys.KEY_purchase_vid
import com.prilerex.hivecore.HiveKeys.KEY_tradeDate
import com.prilerex.hivecore.HiveKeys.KEY_tradeMoney
import com.prilerex.hivecore.HiveKeys.KEY_tradeno
import com.prilerex.hivecore.HiveKeys.KEY_uid
import com.prilerex.hivecore.HiveKeys.KEY_vid
import com.prilerex.hivecore.HiveKeys.KEY_vid_type
import com.prilerex.hivecore.put
import com.galvivo.IAPV4
import org.json.JSONObject

class LebiStoreReceipt(
    product : IAPV4.IAPV4Product,
    additionalInfo : String?,
    lebiStorePurchaseInfo : LebiStorePurchaseInfo
) : IAPV4.IAPV4Receipt(IAPV4.IAPV4Type.HIVE_LEBI, product, 1) {
    /**
     * vidType comes from account, not from the purchase info.
     */
    val vidType     = account.vidType
    val tradeno     : Long
    val uid         : Long
    val vid         : Long
    val billItemId  : String
    val gameName    : String
    val appId       : String
    val tradeMoney  : Int
    val tradeDate   : String
    val itemName    : String
    val originalJson: String

    override val hiveiapReceipt  : String
    override val uniqueId        : String
    override val purchaseLog     : JSONObject
    override val bypassInfo      : String

    init {
        tradeno     = lebiStorePurchaseInfo.tradeNo
        uid         = lebiStorePurchaseInfo.uid
        vid         = lebiStorePurchaseInfo.vid
        billItemId  = lebiStorePurchaseInfo.billItemId
        gameName    = lebiStorePurchaseInfo.gameName
        appId       = lebiStorePurchaseInfo.appId
        tradeMoney  = lebiStorePurchaseInfo.tradeMoney
        tradeDate   = lebiStorePurchaseInfo.tradeDate
        itemName    = lebiStorePurchaseInfo.itemName
        originalJson= lebiStorePurchaseInfo.originalJson

        // The receipt JSON holds only identity fields: uid, vid, vid type, trade number and item
        // id. If building it throws, hiveiapReceipt becomes an empty string instead of
        // construction failing.
        hiveiapReceipt = run {
            runCatching {
                JSONObject().also {
                    it.put(KEY_uid, uid)
                    it.put(KEY_vid, vid)
                    it.put(KEY_vid_type, vidType)
                    it.put(KEY_tradeno, tradeno)
                    it.put(KEY_billitemid, billItemId)
                }.toString()
            }.getOrDefault("")
        }
        // The trade number alone identifies the purchase. For example, tradeno 1024 gives uniqueId
        // "1024", and a missing tradeno, parsed as 0, gives "0".
        uniqueId = tradeno.toString()
        // The vid is stored here as a string, unlike the numeric vid in the receipt JSON. If this
        // throws, the log is an empty JSONObject.
        purchaseLog = runCatching {
            JSONObject().also {
                it.put(KEY_purchase_vid, vid.toString())
            }
        }.getOrDefault(JSONObject())
        // These calls come after every field and the other overridden properties have been
        // assigned, so any of them they read already holds its final value.
        bypassInfo = setBypassInfo()
        setAdditionalInfo(additionalInfo)
    }

    override fun toJSON(): JSONObject {
        return super.toJSON().also {
            it.put(KEY_tradeno, tradeno)
            it.put(KEY_uid, uid)
            it.put(KEY_vid, vid)
            // This uses KEY_billItemId, while hiveiapReceipt uses KEY_billitemid. The two
            // constants are separate imports.
            it.put(KEY_billItemId, billItemId)
            it.put(KEY_gameName, gameName)
            it.put(KEY_appId, appId)
            it.put(KEY_tradeMoney, tradeMoney)
            it.put(KEY_tradeDate, tradeDate)
            it.put(KEY_itemName, itemName)
            it.put(KEY_originalJson, originalJson)
        }
    }

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append(super.toString())
        sb.append("\n    ").append("billItemId: $billItemId")
        sb.append("\n")
        sb.append("\n    ").append("uid: $uid")
        sb.append("\n    ").append("vid: $vid")
        sb.append("\n    ").append("tradeno: $tradeno")
        sb.append("\n")
        sb.append("\n    ").append("gameName: $gameName")
        sb.append("\n    ").append("appId: $appId")
        sb.append("\n    ").append("tradeMoney: $tradeMoney")
        sb.append("\n    ").append("tradeDate: $tradeDate")
        sb.append("\n    ").append("itemName: $itemName")
        sb.append("\n    ").append("originalJson: $originalJson")
        sb.append("\n");

        return sb.toString();
    }
}

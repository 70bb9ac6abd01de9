/*
 * Turns parsed vivo purchase data into the IAPV4 receipt type, tagged as VIVO_APPSTORE. The
 * constructor first copies every field from VivoStorePurchaseInfo. It then derives the overridden
 * values from those fields: a JSON receipt string, the transaction number as unique id, and a
 * purchase log holding the vid. bypassInfo and the additional info are set last, after those
 * values exist. toJSON and toString add the same seven fields to the base output.
 */
package com.galvivo.iapv4.vivo

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.put
import com.galvivo.IAPV4
import org.json.JSONObject

class VivoStoreReceipt(product: IAPV4.IAPV4Product, vivoStorePurchaseInfo: VivoStorePurchaseInfo, additionalInfo: String?)
    : IAPV4.IAPV4Receipt(IAPV4.IAPV4Type.VIVO_APPSTORE, product, 1)
{
    val transNo              : String
    val uid                  : String
    val vid                  : String
    val productId            : String
    val cpOrderNumber        : String
    val productPrice         : String
    val isReOrder            : Boolean

    override val hiveiapReceipt: String
    override val uniqueId: String
    override val purchaseLog: JSONObject
    override val bypassInfo: String

    init
    {
        transNo       = vivoStorePurchaseInfo.transNo
        uid           = vivoStorePurchaseInfo.uid
        vid           = vivoStorePurchaseInfo.vid
        productId     = vivoStorePurchaseInfo.productId
        cpOrderNumber = vivoStorePurchaseInfo.cpOrderNumber
        productPrice  = vivoStorePurchaseInfo.productPrice
        isReOrder     = vivoStorePurchaseInfo.isReOrder

        // Uses the same keys that toJSON adds; if building throws, the receipt becomes an empty
        // string instead of failing construction.
        hiveiapReceipt = try
        {
            JSONObject().apply {
                put(HiveKeys.KEY_transNo, transNo)
                put(HiveKeys.KEY_uid, uid)
                put(HiveKeys.KEY_vid, vid)
                put(HiveKeys.KEY_productId, productId)
                put(HiveKeys.KEY_cpOrderNumber, cpOrderNumber)
                put(HiveKeys.KEY_productPrice, productPrice)
                put(HiveKeys.KEY_is_reorder, isReOrder)

            }.toString()
        } catch (all: Throwable)
        {
            ""
        }

        // An empty transNo from parsing gives an empty unique id here.
        uniqueId = transNo

        // Only vid goes into the log; on failure an empty object is used, so the field is always
        // assigned.
        purchaseLog = try
        {
            JSONObject().apply {
                put(HiveKeys.KEY_purchase_vid, vid)
            }
        } catch (all: Throwable)
        {
            JSONObject()
        }

        // By this point all copied fields and the three values above are assigned, so
        // setBypassInfo() can read them.
        bypassInfo = setBypassInfo()

        setAdditionalInfo(additionalInfo)
    }

    override fun toJSON(): JSONObject
    {
        // Unlike hiveiapReceipt, this adds the fields to the base class's object with no try, so a
        // failing put propagates to the caller.
        return super.toJSON().apply {
            put(HiveKeys.KEY_transNo, transNo)
            put(HiveKeys.KEY_uid, uid)
            put(HiveKeys.KEY_vid, vid)
            put(HiveKeys.KEY_productId, productId)
            put(HiveKeys.KEY_cpOrderNumber, cpOrderNumber)
            put(HiveKeys.KEY_productPrice, productPrice)
            put(HiveKeys.KEY_is_reorder, isReOrder)
        }
    }

    /**
     * Appends one indented line per field after the base text and ends with a newline.
     */
    override fun toString() = StringBuilder(super.toString())
        .append("\n    transNo: $transNo")
        .append("\n    uid: $uid")
        .append("\n    vid: $vid")
        .append("\n    productId: $productId")
        .append("\n    cpOrderNumber: $cpOrderNumber")
        .append("\n    productPrice: $productPrice")
        .append("\n    is_reorder: $isReOrder")
        .append("\n").toString()
}

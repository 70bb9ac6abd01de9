/*
 * Parses the JSON string for a vivo purchase into typed fields that the receipt copies. The
 * constructor does all the work. Blank input is rejected with JSONException, and malformed JSON
 * also throws from JSONObject. Missing keys fall back to empty strings or false, so a built
 * instance has no null fields. Setters are internal, so outside the module the values are
 * read-only.
 */
package com.galvivo.iapv4.vivo

import org.json.JSONException
import org.json.JSONObject

class VivoStorePurchaseInfo @Throws(JSONException::class) constructor(jsonPurchaseInfo: String?)
{
    /**
     * jsonPurchaseInfo 의 양식은
     * {"transNo":"<transNo>"
     * ,"vid":"<vid>"
     * ,"uid":"<uid>"
     * ,"productId":"<productId>"
     * ,"cpOrderNumber":"<cpOrderNumber>"
     * ,"productPrice":"<productPrice>"}
     * 인 경우, jsonPurchaseInfo 를 파싱한다.
     */

    var originalJson: String = ""
        internal set
    var transNo: String = ""
        internal set
    var uid: String = ""
        internal set
    var vid: String = ""
        internal set
    var productId: String = ""
        internal set
    var cpOrderNumber: String = ""
        internal set
    var productPrice: String = ""
        internal set
    var isReOrder: Boolean = false
        internal set


    init
    {
        // isNullOrBlank also smart-casts the parameter to a non-null String for the assignment
        // below; whitespace-only input is rejected the same as null.
        if(jsonPurchaseInfo.isNullOrBlank())
            throw JSONException("jsonPurchaseInfo is null")

        originalJson = jsonPurchaseInfo

        val jsonInfo = JSONObject(originalJson)

        transNo = jsonInfo.optString("transNo")
        uid = jsonInfo.optString("uid")
        vid = jsonInfo.optString("vid")
        productId = jsonInfo.optString("productId")
        cpOrderNumber = jsonInfo.optString("cpOrderNumber")
        productPrice = jsonInfo.optString("productPrice")
        // Unlike the other keys this one is snake_case, and a missing key yields false.
        isReOrder = jsonInfo.optBoolean("is_reorder", false)
    }

    override fun toString() = "VivoStore Purchase Info: $originalJson"
}

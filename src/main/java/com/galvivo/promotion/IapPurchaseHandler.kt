/*
 * Reports an in-app purchase result as an IAP_PURCHASE engagement end carrying the receipt JSON.
 * It then clears the ready flag and triggers event processing.
 */
package com.galvivo.promotion

import com.galvivo.IAPV4
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import org.json.JSONException
import org.json.JSONObject

class IapPurchaseHandler : IAPV4.IAPV4PurchaseListener {
    override fun onIAPV4Purchase(result: ResultAPI, iapV4Receipt: IAPV4.IAPV4Receipt?) {
        val jsonData = JSONObject()
        try {
            val json = iapV4Receipt?.toJSON()
            // A missing receipt is stored as JSON null, so the key is always present. If a
            // JSONException is thrown, no engagement end is reported.
            jsonData.put(
                "iapV4Receipt",
                json ?: JSONObject.NULL
            )
            PromotionImpl.onEngagementEnd(
                result,
                Promotion.EngagementEventType.IAP_PURCHASE,
                jsonData
            )
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // The flag is cleared even when reporting was skipped.
        PromotionImpl.isReadyToProcess = false
        PromotionImpl.handleEvents()
    }
}

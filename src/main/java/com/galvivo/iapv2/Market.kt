package com.galvivo.iapv2

import com.galvivo.IAP
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Property
import com.galvivo.iapv4.MarketProduct
import org.json.JSONArray
import org.json.JSONObject

/**
 * The purchase module v2's answers to the game ([IAPV2Impl] holds the same ends as its calls): the purchase and restore
 * listeners, the ends of those calls, and the purchases a market made that the purchase server has not taken yet.
 */
object Market {

    /** A purchase's answer: the game's product and the purchase server's transaction id, or the failure. */
    abstract class PurchaseListener(val additionalInfo: String?) {
        fun additionalInfo() = additionalInfo

        abstract fun onIAPPurchase(result: ResultAPI, product: IAP.IAPProduct?, iapTransactionId: String?)
    }

    /** A restore's answer: per purchase, the market's product (with its receipt), the game's product, the transaction id and the additional info. */
    fun interface RestoreListener {
        fun onIAPRestore(result: ResultAPI, marketProducts: ArrayList<MarketProduct>?, products: ArrayList<IAP.IAPProduct>?,
                         iapTransactionIds: ArrayList<String>?, additionalInfos: ArrayList<String>?)
    }

    object Callbacks {
        fun notifyPurchase(result: ResultAPI, marketProduct: MarketProduct?, listener: PurchaseListener) =
            notifyPurchaseResult(result, marketProduct, null, null, listener)

        fun notifyPurchaseResult(result: ResultAPI, marketProduct: MarketProduct?, product: IAP.IAPProduct?, iapTransactionId: String?,
                                 listener: PurchaseListener) {
            LoggerImpl.i("[HiveIAP] purchase finished: $result, ${product?.gamePid}, receipt: ${marketProduct?.receipt}")
            IAPV2Impl.MarketInfo.post { listener.onIAPPurchase(result, product, iapTransactionId) }
        }

        fun notifyRestore(result: ResultAPI, marketProducts: ArrayList<MarketProduct>?, listener: RestoreListener) =
            notifyRestoreResult(result, marketProducts, null, null, null, listener)

        fun notifyRestoreResult(result: ResultAPI, marketProducts: ArrayList<MarketProduct>?, products: ArrayList<IAP.IAPProduct>?,
                                iapTransactionIds: ArrayList<String>?, additionalInfos: ArrayList<String>?, listener: RestoreListener) {
            LoggerImpl.i("[HiveIAP] restore finished: $result, ${products?.size}")
            IAPV2Impl.MarketInfo.post { listener.onIAPRestore(result, marketProducts, products, iapTransactionIds, additionalInfos) }
        }
    }

    /** A purchase the market made, kept in the library's properties until the purchase server has it. */
    class PurchaseRecord {
        var marketId = 0
        var marketPid = ""
        var gamePid = ""
        var serverId: String? = null
        var additionalInfo: String? = null
        var receipt = ""
        var signature: String? = null

        companion object {
            private const val PROPERTY = "iap.purchase_records"

            @Synchronized
            fun loadAll(): List<PurchaseRecord> {
                val array = runCatching { JSONArray(Property.INSTANCE.getValue(PROPERTY) ?: "[]") }.getOrDefault(JSONArray())
                return (0 until array.length()).map { array.getJSONObject(it) }.map {
                    PurchaseRecord().apply {
                        marketId = it.getInt("market_id")
                        marketPid = it.getString("market_pid")
                        gamePid = it.getString("pid")
                        serverId = it.optString("server_id", null)
                        additionalInfo = it.optString("additional_info", null)
                        receipt = it.getString("receipt")
                    }
                }
            }

            @Synchronized
            fun save(record: PurchaseRecord) = write(loadAll() + record)

            /** Takes one record of that market, product and game product away. */
            @Synchronized
            fun remove(marketId: Int, marketPid: String, gamePid: String) {
                val records = loadAll().toMutableList()
                records.firstOrNull { it.marketId == marketId && it.marketPid == marketPid && it.gamePid == gamePid }?.let { records.remove(it) }
                write(records)
            }

            fun remove(record: PurchaseRecord) = remove(record.marketId, record.marketPid, record.gamePid)

            private fun write(records: List<PurchaseRecord>) {
                val array = JSONArray()
                records.forEach {
                    array.put(JSONObject().put("market_id", it.marketId).put("market_pid", it.marketPid).put("pid", it.gamePid)
                        .put("server_id", it.serverId).put("additional_info", it.additionalInfo).put("receipt", it.receipt))
                }
                Property.INSTANCE.setValue(PROPERTY, array.toString())
                Property.INSTANCE.writeProperties()
            }
        }
    }
}

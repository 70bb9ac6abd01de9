package com.galvivo.iapv4

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.galvivo.HiveActivity
import com.galvivo.IAPV4
import com.galvivo.IAPV4.IAPV4BalanceInfoListener
import com.galvivo.IAPV4.IAPV4MarketInfoListener
import com.galvivo.IAPV4.IAPV4ProductInfoListener
import com.galvivo.IAPV4.IAPV4PurchaseListener
import com.galvivo.IAPV4.IAPV4Receipt
import com.galvivo.IAPV4.IAPV4RestoreListener
import com.galvivo.IAPV4.IAPV4TransactionFinishListener
import com.galvivo.IAPV4.IAPV4TransactionMultiFinishListener
import com.galvivo.IAPV4.IAPV4Type
import com.galvivo.ResultAPI
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Property
import com.galvivo.iapv4.IAPV4Network.REQUEST_NETWORK_API
import com.galvivo.standalone.HiveLifecycle
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.put
import org.json.JSONArray
import org.json.JSONObject
import java.security.MessageDigest

/**
 * The purchase module: the markets connected from the purchase server's list, the selected one, and the end of
 * each purchase call, which reports the receipt to the purchase server before the game hears of it.
 */
object IAPV4Impl {
    val markets = HashMap<Int, BaseMarketAPI>()
    var selectedMarket = 0
    var initialized = false
    var isMarketConnecting = false
    var marketSelectUrl: String? = null
    var promotePurchaseMarketPid: String? = null

    private val handler get() = Handler(Looper.getMainLooper())

    init {
        HiveActivity.registerHiveActivityLifecycleListeners(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) = markets.values.toSet().forEach { it.onResume(activity) }
            override fun onActivityPaused(activity: Activity) = markets.values.toSet().forEach { it.onPause(activity) }
            override fun onActivityDestroyed(activity: Activity) = markets.values.toSet().forEach { it.onDestroy(activity) }
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }

    /** An answer of another activity (a store's payment screen) for the market that started it. */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) =
        markets.values.toSet().forEach { it.onActivityResult(activity, requestCode, resultCode, data) }

    /** The selected market, or null (with the listener's answer given by [notReady]) when none is connected. */
    private fun selected(): BaseMarketAPI? = if (initialized) markets[selectedMarket] else null

    private fun notReady() = ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.IAPV4NotSupportedMarket,
        "[HiveIAP] market is not connected: call marketConnect first")

    fun marketConnect(listener: IAPV4MarketInfoListener) {
        LoggerImpl.i("[HiveIAP] marketConnect")
        if (isMarketConnecting) {
            listener.onIAPV4MarketInfo(ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.IAPV4InProgressMarketConnect,
                "[HiveIAP] marketConnect in progress"), null)
            return
        }
        isMarketConnecting = true
        IAPV4Network.market("subscription", MarketConnectCallback(handler, listener))
    }

    fun getProductInfo(listener: IAPV4ProductInfoListener) {
        val market = selected()
        if (market == null) marketConnect(ProductInfoMarketListener(handler, listener)) else market.getProductInfo(listener)
    }

    fun getSubscriptionProductInfo(listener: IAPV4ProductInfoListener) {
        val market = selected()
        if (market == null) marketConnect(SubscriptionProductInfoMarketListener(handler, listener))
        else market.getSubscriptionProductInfo(listener)
    }

    fun purchase(marketPid: String, additionalInfo: String?, listener: IAPV4PurchaseListener) {
        val market = selected() ?: return onPurchaseFinish(notReady(), null, listener)
        if (marketPid.isBlank())
            return onPurchaseFinish(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.IAPV4EmptyParamMarketPID,
                "[HiveIAP] purchase: market pid is empty"), null, listener)
        IAPV4Network.purchase(REQUEST_NETWORK_API.REQUEST_PRE_PURCHASE, JSONObject().apply {
            put(HiveKeys.KEY_market_pid, marketPid)
            put(HiveKeys.KEY_additionalinfo, additionalInfo)
        })
        market.purchase(marketPid, additionalInfo, listener)
    }

    fun purchaseSubscriptionUpdate(marketPid: String, oldMarketPid: String?, additionalInfo: String?, listener: IAPV4PurchaseListener) {
        val market = selected() ?: return onPurchaseFinish(notReady(), null, listener)
        market.purchaseSubscriptionUpdate(marketPid, oldMarketPid, additionalInfo, listener)
    }

    /** Restore needs the products first: [RestoreProductInfoListener] asks for them, then restores. */
    fun restore(listener: IAPV4RestoreListener) {
        if (selected() == null) return onRestoreFinish(notReady(), null, listener)
        getProductInfo(RestoreProductInfoListener(listener))
    }

    fun restoreSubscription(listener: IAPV4RestoreListener) {
        val market = selected() ?: return onRestoreFinish(notReady(), null, listener)
        market.restoreSubscription(listener)
    }

    fun transactionFinish(marketPid: String, listener: IAPV4TransactionFinishListener) {
        val market = selected() ?: return onTransactionFinish(notReady(), marketPid, null, listener)
        if (marketPid.isBlank())
            return onTransactionFinish(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.IAPV4FinishMarketPidEmpty,
                "[HiveIAP] transactionFinish: market pid is empty"), marketPid, null, listener)
        market.transactionFinish(marketPid, listener)
    }

    fun transactionMultiFinish(marketPidList: ArrayList<String>, listener: IAPV4TransactionMultiFinishListener) {
        val market = selected()
            ?: return onTransactionMultiFinish(ArrayList(marketPidList.map { notReady() }), marketPidList,
                ArrayList(marketPidList.map { null }), listener)
        market.transactionMultiFinish(marketPidList, listener)
    }

    fun getBalanceInfo(listener: IAPV4BalanceInfoListener) {
        val market = selected() ?: return listener.onIAPV4Balance(notReady(), 0)
        market.getBalanceInfo(listener)
    }

    fun showCharge(listener: IAPV4BalanceInfoListener) {
        val market = selected() ?: return listener.onIAPV4Balance(notReady(), 0)
        market.showCharge(listener)
    }

    /**
     * The market selection page: the server's page ([marketSelectUrl]) or, without one, the local page of
     * [IAPWardCatalog]. Its link `c2s://marketSelectResult?result=google|lebi` selects that market and keeps the
     * choice for the next connection.
     */
    fun showMarketSelection(listener: IAPV4MarketInfoListener) {
        if (!initialized) return listener.onIAPV4MarketInfo(notReady(), null)
        val activity = HiveActivity.recentActivity
        val url = marketSelectUrl?.takeIf { it.isNotBlank() }
        IAPWebViewDialog(activity, IAPWebViewDialog.ACTION_TYPE.ACTION_PAYMENT, url ?: "", null,
            if (url == null) IAPWardCatalog.getShowPaymentLocalHTMLSource(activity) else null) { scheme ->
            val type = when (scheme?.let { Uri.parse(it).getQueryParameter("result") }) {
                "google" -> IAPV4Type.GOOGLE_PLAYSTORE
                "lebi" -> IAPV4Type.HIVE_LEBI
                else -> null
            }
            if (type == null || !markets.containsKey(type.value)) {
                listener.onIAPV4MarketInfo(ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.IAPV4CancelMarketSelect,
                    "[HiveIAP] market selection: $scheme"), null)
            } else {
                selectedMarket = type.value
                Property.INSTANCE.setValue("iapv4.selected_market", type.value.toString())
                Property.INSTANCE.writeProperties()
                listener.onIAPV4MarketInfo(ResultAPI(), arrayListOf(type))
            }
        }.show()
    }

    /** The end of every purchase: a receipt is reported to the purchase server, then the game gets it. */
    fun onPurchaseFinish(result: ResultAPI, receipt: IAPV4Receipt?, listener: IAPV4PurchaseListener) {
        LoggerImpl.i("[HiveIAP] onPurchaseFinish: $result")
        if (result.isSuccess && receipt != null)
            IAPV4Network.purchase(REQUEST_NETWORK_API.REQUEST_PURCHASE, purchaseBody(receipt, 1), receipt)
        handler.post { listener.onIAPV4Purchase(result, receipt) }
    }

    fun onRestoreFinish(result: ResultAPI, receiptList: List<IAPV4Receipt>?, listener: IAPV4RestoreListener) {
        LoggerImpl.i("[HiveIAP] onRestoreFinish: $result, ${receiptList?.size}")
        if (result.isSuccess)
            receiptList?.forEach { IAPV4Network.purchase(REQUEST_NETWORK_API.REQUEST_PURCHASE, purchaseBody(it, 2), it) }
        handler.post { listener.onIAPV4Restore(result, receiptList?.let { ArrayList(it) }) }
    }

    /** A finished (consumed) purchase is the delivered one: it is reported with its revenue. */
    fun onTransactionFinish(result: ResultAPI, marketPid: String, receipt: IAPV4Receipt?, listener: IAPV4TransactionFinishListener) {
        LoggerImpl.i("[HiveIAP] onTransactionFinish: $result, $marketPid")
        if (result.isSuccess && receipt != null)
            IAPV4Network.purchase(REQUEST_NETWORK_API.REQUEST_POST_PURCHASE, purchaseBody(receipt, 1), receipt)
        handler.post { listener.onIAPV4TransactionFinish(result, marketPid) }
    }

    fun onTransactionMultiFinish(resultList: ArrayList<ResultAPI>, marketPidList: ArrayList<String>,
                                 receiptList: ArrayList<IAPV4Receipt?>, listener: IAPV4TransactionMultiFinishListener) {
        resultList.forEachIndexed { i, result ->
            val receipt = receiptList.getOrNull(i)
            if (result.isSuccess && receipt != null)
                IAPV4Network.purchase(REQUEST_NETWORK_API.REQUEST_POST_PURCHASE, purchaseBody(receipt, 1), receipt)
        }
        handler.post { listener.onIAPV4TransactionMultiFinish(resultList, marketPidList) }
    }

    /** request_type 1 is a purchase, 2 a restored one. */
    private fun purchaseBody(receipt: IAPV4Receipt, requestType: Int) = JSONObject().apply {
        put(HiveKeys.KEY_market_id, receipt.type.value)
        put(HiveKeys.KEY_market_pid, receipt.product.marketPid)
        put(HiveKeys.KEY_hiveiap_receipt, receipt.hiveiapReceipt)
        put(HiveKeys.KEY_receipt_level, receipt.receiptLevel)
        put(HiveKeys.KEY_price, receipt.product.price)
        put(HiveKeys.KEY_currency, receipt.product.currency)
        put(HiveKeys.KEY_request_type, requestType)
        put(HiveKeys.KEY_request_time_ms, System.currentTimeMillis())
        put(HiveKeys.KEY_purchase_vid, receipt.account.vid ?: receipt.account.uid)
        put(HiveKeys.KEY_additionalinfo, receipt.additionalInfo)
        put("purchase_log", receipt.purchaseLog)
    }

    fun createAnalyticsRevenue(receipt: IAPV4Receipt) = AnalyticsImpl.AnalyticsRevenue().apply {
        title = receipt.product.title
        description = receipt.product.description
        itemCount = 1
        currency = receipt.product.currency
        price = receipt.product.price.toString()
        pid = receipt.product.marketPid
        refId = receipt.uniqueId
    }

    /** The account as the stores may see it: a hash of the player's id, never the id itself. */
    fun getObfuscatedAccountId(account: HiveLifecycle.HiveAccount): String? {
        val id = account.vid ?: account.uid ?: return null
        return MessageDigest.getInstance("SHA-256").digest(id.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    /** Market entry of the purchase server's market_list. */
    class IAPV4Market(json: String) {
        private val jsonObject = JSONObject(json)
        val iapType: IAPV4Type = IAPV4Type.findValue(jsonObject.getInt("market_id"))
        val marketPidList: List<String> = jsonObject.optJSONArray("market_pid_list").toStrings()
        var marketSubscriptionPidList: List<String> = emptyList()
        val receiptLevel: Int = jsonObject.optInt("receipt_level")
        var licenseKey: String = ""

        override fun toString() = "IAPV4Market $iapType, pids: $marketPidList, receiptLevel: $receiptLevel"
    }

    /**
     * Purchases a market made but that the game has not finished yet (Lebi keeps them here, the other markets in
     * their stores); kept in the library's properties so that they outlive the process.
     */
    object TransactionInfo {
        private const val PROPERTY = "iapv4.transactions"
        private val transactions: MutableList<Transaction> by lazy { load() }

        class Transaction(val marketId: Int, val marketPid: String) {
            var receipt: String? = null
            var additionalInfo: String? = null
            var serverId: String? = null
            var purchaseVid: String? = null

            override fun toString() = "Transaction $marketId $marketPid $purchaseVid"
        }

        @Synchronized
        fun add(transaction: Transaction) {
            transactions.add(transaction)
            save()
        }

        @Synchronized
        fun get(): List<Transaction> = ArrayList(transactions)

        @Synchronized
        fun get(marketId: Int, marketPid: String) = transactions.firstOrNull { it.marketId == marketId && it.marketPid == marketPid }

        @Synchronized
        fun remove(transaction: Transaction) {
            transactions.remove(transaction)
            save()
        }

        private fun load(): MutableList<Transaction> {
            val array = runCatching { JSONArray(Property.INSTANCE.getValue(PROPERTY) ?: "[]") }.getOrDefault(JSONArray())
            return (0 until array.length()).map { array.getJSONObject(it) }.map {
                Transaction(it.getInt("market_id"), it.getString("market_pid")).apply {
                    receipt = it.optString("receipt", null)
                    additionalInfo = it.optString("additional_info", null)
                    serverId = it.optString("server_id", null)
                    purchaseVid = it.optString("purchase_vid", null)
                }
            }.toMutableList()
        }

        private fun save() {
            val array = JSONArray()
            transactions.forEach {
                array.put(JSONObject().put("market_id", it.marketId).put("market_pid", it.marketPid).put("receipt", it.receipt)
                    .put("additional_info", it.additionalInfo).put("server_id", it.serverId).put("purchase_vid", it.purchaseVid))
            }
            Property.INSTANCE.setValue(PROPERTY, array.toString())
            Property.INSTANCE.writeProperties()
        }
    }
}

private fun JSONArray?.toStrings(): List<String> = if (this == null) emptyList() else (0 until length()).map { getString(it) }

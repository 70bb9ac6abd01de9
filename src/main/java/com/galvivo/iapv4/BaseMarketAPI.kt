package com.galvivo.iapv4

import android.app.Activity
import android.content.Intent
import com.galvivo.IAPV4
import com.galvivo.IAPV4.IAPV4BalanceInfoListener
import com.galvivo.IAPV4.IAPV4MarketInfoListener
import com.galvivo.IAPV4.IAPV4ProductInfoListener
import com.galvivo.IAPV4.IAPV4PurchaseListener
import com.galvivo.IAPV4.IAPV4RestoreListener
import com.galvivo.IAPV4.IAPV4TransactionFinishListener
import com.galvivo.IAPV4.IAPV4TransactionMultiFinishListener
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import org.json.JSONArray
import org.json.JSONObject

/**
 * One market. The purchase server's market entry is [market]; the products the server made of the market's own
 * products are kept for [getProductInfo] by pid. A market answers NOT_SUPPORTED to whatever it doesn't override.
 */
abstract class BaseMarketAPI {
    lateinit var market: IAPV4Impl.IAPV4Market
    val isMarketValueInitialized: Boolean
        get() = this::market.isInitialized
    var isInitialized = false

    private val products = HashMap<String, IAPV4.IAPV4Product>()

    fun getProductInfo(marketPid: String): IAPV4.IAPV4Product? = products[marketPid]

    /** Sends the market's products to the purchase server and answers with the products it gives back. */
    fun <T : MarketProduct> internalProductInfo(iapMarketName: String, productList: List<T>, listener: IAPV4ProductInfoListener) =
        requestProducts(iapMarketName, "consumable", productList, listener)

    fun <T : MarketProduct> internalSubscriptionProductInfo(iapMarketName: String, productList: List<T>, listener: IAPV4ProductInfoListener) =
        requestProducts(iapMarketName, "subscription", productList, listener)

    private fun <T : MarketProduct> requestProducts(tag: String, pidType: String, marketProducts: List<T>, listener: IAPV4ProductInfoListener) {
        LoggerImpl.v("[HiveIAP] $tag $pidType productInfo")
        val body = JSONObject().put("market_product_list", JSONArray().apply { marketProducts.forEach { put(it.toJSONObject()) } })
        IAPV4Network.product(pidType, body) { result, _, productList ->
            productList?.forEach { products[it.marketPid] = it }
            listener.onIAPV4ProductInfo(result, productList, 0)
        }
    }

    protected fun notSupported(name: String) =
        ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.IAPV4MarketNotSupportedAPI, "[HiveIAP] ${javaClass.simpleName} $name not supported")

    open fun marketConnect(listener: IAPV4MarketInfoListener) {
        LoggerImpl.w("[HiveIAP] ${javaClass.simpleName} initialize not supported market")
        listener.onIAPV4MarketInfo(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.IAPV4NotSupportedMarket,
            "[HiveIAP] initialize not supported market"), if (isMarketValueInitialized) arrayListOf(market.iapType) else null)
    }

    open fun getProductInfo(listener: IAPV4ProductInfoListener) = listener.onIAPV4ProductInfo(notSupported("getProductInfo"), null, 0)

    open fun getSubscriptionProductInfo(listener: IAPV4ProductInfoListener) =
        listener.onIAPV4ProductInfo(notSupported("getSubscriptionProductInfo"), null, 0)

    open fun purchase(marketPid: String, additionalInfo: String?, listener: IAPV4PurchaseListener) =
        IAPV4Impl.onPurchaseFinish(notSupported("purchase"), null, listener)

    open fun purchaseSubscriptionUpdate(marketPid: String, oldMarketPid: String?, additionalInfo: String?, listener: IAPV4PurchaseListener) =
        IAPV4Impl.onPurchaseFinish(notSupported("purchaseSubscriptionUpdate"), null, listener)

    open fun restore(listener: IAPV4RestoreListener) = IAPV4Impl.onRestoreFinish(notSupported("restore"), null, listener)

    open fun restoreSubscription(listener: IAPV4RestoreListener) =
        IAPV4Impl.onRestoreFinish(notSupported("restoreSubscription"), null, listener)

    open fun transactionFinish(marketPid: String, listener: IAPV4TransactionFinishListener) =
        IAPV4Impl.onTransactionFinish(notSupported("transactionFinish"), marketPid, null, listener)

    open fun transactionMultiFinish(marketPidList: ArrayList<String>, listener: IAPV4TransactionMultiFinishListener) =
        IAPV4Impl.onTransactionMultiFinish(ArrayList(marketPidList.map { notSupported("transactionMultiFinish") }),
            marketPidList, ArrayList(marketPidList.map { null }), listener)

    open fun getBalanceInfo(listener: IAPV4BalanceInfoListener) = listener.onIAPV4Balance(notSupported("getBalanceInfo"), 0)

    open fun showCharge(listener: IAPV4BalanceInfoListener) = listener.onIAPV4Balance(notSupported("showCharge"), 0)

    open fun showMarketSelection(listener: IAPV4MarketInfoListener) = listener.onIAPV4MarketInfo(notSupported("showMarketSelection"), null)

    open fun onResume(activity: Activity) {}
    open fun onPause(activity: Activity) {}
    open fun onDestroy(activity: Activity) {}
    open fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {}
}

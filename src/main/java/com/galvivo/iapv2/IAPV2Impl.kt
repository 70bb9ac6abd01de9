package com.galvivo.iapv2

import android.os.Handler
import android.os.Looper
import com.galvivo.IAP
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.iapv2.google.PlayStore
import com.galvivo.iapv2.lebi.LebiStore
import com.galvivo.iapv4.IAPV4Impl
import com.galvivo.iapv4.MarketProduct
import com.galvivo.standalone.HiveLifecycle
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.put
import org.json.JSONObject

/**
 * The purchase module v2: [MarketInfo] is a market of the purchase server's list and, as its companion, the module
 * itself (the markets connected, the selected one, the shop, badge, purchase and restore calls and their ends).
 */
class IAPV2Impl {
    /** One market of the purchase server's market_list: its id and the market pids the app sells there. */
    open class MarketInfo(val originalJson: String) {
        private val json = JSONObject(originalJson)
        val marketId: Int = json.getInt("market_id")
        val pidList: List<String> = json.optJSONArray("market_pid_list").let { list ->
            if (list == null) emptyList() else (0 until list.length()).map { list.getString(it) }
        }

        fun marketPidList() = pidList

        override fun toString() = "Market $marketId, pids: $pidList"

        companion object {
            val markets = HashMap<Int, IAPV2BaseMarketAPI>()

            internal fun post(block: () -> Unit) = Handler(Looper.getMainLooper()).post(block)

            private fun selected(): IAPV2BaseMarketAPI? = markets[MarketSettings.selectedMarketId()]?.takeIf { it.isInitialized() }

            private fun notConnected(name: String) =
                ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.IAPFailMarketInitialize, "[HiveIAP] $name: no market connected, call initialize first")

            /** Connects each market the purchase server lists for the app; answers with those that connected. */
            fun initialize(listener: IAP.IAPMarketInfoListener) {
                LoggerImpl.i("[HiveIAP] initialize")
                IAPV2Network.market { result, _, marketList, _ ->
                    if (!result.isSuccess || marketList.isNullOrEmpty()) {
                        LoggerImpl.w("[HiveIAP] initialize: no market: $result")
                        return@market listener.onIAPMarketInfo(if (result.isSuccess) ResultAPI(ResultAPI.RESPONSE_FAIL,
                            ResultAPI.Code.IAPFailMarketInitialize, "[HiveIAP] no market in the purchase server's list") else result, null)
                    }
                    val connected = ArrayList<IAP.IAPType>()
                    var answered = 0
                    val marketListener = object : IAP.IAPMarketInfoListener {
                        @Synchronized
                        override fun onIAPMarketInfo(result: ResultAPI, marketIds: ArrayList<IAP.IAPType>?) {
                            LoggerImpl.i("[HiveIAP] market initialized: $result, $marketIds")
                            if (result.isSuccess && marketIds != null) connected.addAll(marketIds)
                            if (++answered < marketList.size) return
                            post {
                                MarketSettings.select(connected)
                                listener.onIAPMarketInfo(if (connected.isEmpty()) ResultAPI(ResultAPI.NETWORK,
                                    ResultAPI.Code.IAPFailMarketInitialize, "[HiveIAP] no market connected") else ResultAPI(), connected)
                            }
                        }
                    }
                    for (item in marketList) {
                        val market = when (item.marketId) {
                            IAP.IAPType.GOOGLE_PLAYSTORE.value -> PlayStore
                            IAP.IAPType.HIVE_LEBI.value -> LebiStore
                            else -> IAPV2NotSupportMarket
                        }
                        market.market = item
                        markets[item.marketId] = market
                        market.initialize(marketListener)
                    }
                }
            }

            fun getShopInfo(locationCode: String, listener: IAP.IAPShopInfoListener) =
                selected()?.getShopInfo(locationCode, listener) ?: listener.onIAPShopInfo(notConnected("shopInfo"), null, 0)

            /** The shop's badge (whether it has something new) for a location, from the purchase server. */
            fun getBadgeInfo(locationCode: String, listener: IAP.IAPBadgeInfoListener) =
                IAPV2Network.shopBadge(JSONObject().put(HiveKeys.KEY_location_code, locationCode)) { result, _, badge ->
                    listener.onIAPBadgeInfo(result, badge)
                }

            /** The purchase server checks the product and the player first; then the selected market sells it. */
            fun purchase(gamePid: String, listener: Market.PurchaseListener) {
                val market = selected() ?: return notifyPurchase(notConnected("purchase"), null, listener)
                val product = market.getProductInfo(gamePid)
                    ?: return notifyPurchase(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.IAPNeedShopInitialize,
                        "[HiveIAP] purchase: $gamePid is in no shop read"), null, listener)
                val check = JSONObject()
                check.put(HiveKeys.KEY_pid, product.gamePid)
                check.put(HiveKeys.KEY_price, product.price)
                check.put(HiveKeys.KEY_currency, product.currency)
                IAPV2Network.purchaseCheck(check) { result, _ ->
                    if (result.isSuccess) market.purchase(gamePid, listener) else notifyPurchase(result, null, listener)
                }
            }

            fun restore(listener: Market.RestoreListener) = selected()?.restore(listener) ?: notifyRestore(notConnected("restore"), null, listener)

            fun getBalanceInfo(listener: IAP.IAPBalanceInfoListener) =
                selected()?.getBalanceInfo(listener) ?: listener.onIAPBalance(notConnected("balance"), 0)

            fun showCharge(listener: IAP.IAPBalanceInfoListener) =
                selected()?.showCharge(listener) ?: listener.onIAPBalance(notConnected("showCharge"), 0)

            fun showMarketSelection(listener: IAP.IAPMarketInfoListener) =
                selected()?.showMarketSelection(listener) ?: listener.onIAPMarketInfo(notConnected("showMarketSelection"), null)

            /** The account as a store may see it (a hash, never the player's id). */
            fun getObfuscatedAccountId(account: HiveLifecycle.HiveAccount) = IAPV4Impl.getObfuscatedAccountId(account)

            fun notifyPurchase(result: ResultAPI, marketProduct: MarketProduct?, listener: Market.PurchaseListener) = Market.Callbacks.notifyPurchase(result, marketProduct, listener)

            fun notifyPurchaseResult(result: ResultAPI, marketProduct: MarketProduct?, product: IAP.IAPProduct?, iapTransactionId: String?, listener: Market.PurchaseListener) =
                Market.Callbacks.notifyPurchaseResult(result, marketProduct, product, iapTransactionId, listener)

            fun notifyRestore(result: ResultAPI, marketProducts: ArrayList<MarketProduct>?, listener: Market.RestoreListener) = Market.Callbacks.notifyRestore(result, marketProducts, listener)

            fun notifyRestoreResult(result: ResultAPI, marketProducts: ArrayList<MarketProduct>?, products: ArrayList<IAP.IAPProduct>?,
                  iapTransactionIds: ArrayList<String>?, additionalInfos: ArrayList<String>?, listener: Market.RestoreListener) =
                Market.Callbacks.notifyRestoreResult(result, marketProducts, products, iapTransactionIds, additionalInfos, listener)
        }
    }
}

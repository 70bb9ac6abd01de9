/*
 * Adapts Google Play Billing to the IAPV2 market API. initialize connects through PlayStoreHelper
 * and caches product details in playStoreProducts, keyed by market pid; getShopInfo, purchase and
 * restore then read that cache. purchase and restore share the isPurchasing and isRestoring flags,
 * so a call is refused while either is set. A purchase runs from purchaseFlow into finishPurchase,
 * which sends the receipt to the server through IAPV2Network and consumes the item only after the
 * server reports the transaction finished. restore replays each owned in-app purchase to the
 * server, consumes the confirmed ones and reports them together through IAPV2Impl.MarketInfo.
 */
package com.galvivo.iapv2.google

import android.app.Activity
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.put
import com.galvivo.HiveActivity
import com.galvivo.IAP
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.iapv2.IAPV2BaseMarketAPI
import com.galvivo.iapv2.IAPV2Network
import com.galvivo.iapv4.MarketProduct
import com.galvivo.iapv4.google.PlayStoreHelper
import com.galvivo.iapv4.google.PlayStoreProduct
import com.galvivo.standalone.HiveLifecycle
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import com.galvivo.iapv2.IAPV2Impl
import com.galvivo.iapv2.Market

/**
 * Kotlin object, so there is a single instance and its init block runs on first access; the
 * product cache, the helper and the busy flags are therefore shared by every caller.
 */
object PlayStore : IAPV2BaseMarketAPI() {

    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default
    private val mainDispatcher: MainCoroutineDispatcher = Dispatchers.Main
    /**
     * Filled only by initialize and never cleared here; a later successful query overwrites
     * entries by sku. purchase and restore read it to turn a market pid into the SKU details and
     * receipt holder that are passed to the market and back to the caller.
     */
    private val playStoreProducts: HashMap<String, PlayStoreProduct> = HashMap()
    /**
     * Created once in init and kept for the life of the object, so any connection state it holds
     * is shared by initialize, purchase, restore and the lifecycle callbacks.
     */
    private val playStoreHelper: PlayStoreHelper

    private var isPurchasing = false
    private var isRestoring = false

    /**
     * Runs once, when the object is first used, so the helper keeps whatever activity was most
     * recent at that moment. The lambda passes the update URI to HiveLifecycle.onProcessUri;
     * PlayStoreHelper decides when it is called.
     */
    init {
        LoggerImpl.v("[HiveIAP] create PlayStore")
        playStoreHelper = PlayStoreHelper(HiveActivity.getRecentActivity(),
                { HiveLifecycle.onProcessUri("interwork://hive/iapupdated") })
    }

    /**
     * Connects to Play Billing and loads the configured pids. Each outcome reaches the listener
     * once: on the caller's thread when the pid list is empty, and on the main dispatcher
     * otherwise. isInitialized is true only after both the connection and the detail query have
     * succeeded.
     */
    override fun initialize(listener: IAP.IAPMarketInfoListener) {
        LoggerImpl.i("[HiveIAP] PlayStore marketConnect")

        val iapTypes = ArrayList<IAP.IAPType>()
        iapTypes.add(IAP.IAPType.GOOGLE_PLAYSTORE)

        // With no pids configured, the call fails at once with a NETWORK result and never tries to
        // connect.
        if (market.marketPidList().isEmpty()) {
            LoggerImpl.e("[HiveIAP] PlayStore pids is nothing.")
            isInitialized = false
            listener.onIAPMarketInfo(ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.IAPFailMarketInitialize, "[HiveIAP] PlayStore pids is nothing"), iapTypes)
            return
        }
        for (pid in market.marketPidList()) {
            LoggerImpl.i("[HiveIAP] PlayStore pid : " + pid)
        }

        // The suspending connect and query calls run on the Default dispatcher. Each listener call
        // is wrapped in withContext(mainDispatcher), so callers always get the callback on the
        // main thread.
        CoroutineScope(defaultDispatcher).launch {
            LoggerImpl.i("[HiveIAP] PlayStore starting setup")
            // The connection is attempted before isInitialized is checked, so a repeat call still
            // needs a working connection. If the connection succeeds and setup is already done,
            // the product query is skipped and success is reported as a skip.
            if (!playStoreHelper.awaitStartConnection()) {
                LoggerImpl.w("[HiveIAP] PlayStore connection failed")
                isInitialized = false
                withContext(mainDispatcher) {
                    listener.onIAPMarketInfo(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPPlayStoreSetupFail, "[HiveIAP] PlayStore connection failed"), iapTypes)
                }
                return@launch
            } else if (isInitialized) {
                LoggerImpl.i("[HiveIAP] PlayStore was isInitialized, skip.")
                withContext(mainDispatcher) {
                    listener.onIAPMarketInfo(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, "[HiveIAP] PlayStore success (skip)"), iapTypes)
                }
                return@launch
            }

            // Copies the pid list into a new ArrayList before it is handed to the query.
            val pids = ArrayList<String>()
            for (pid in market.marketPidList()) {
                pids.add(pid)
            }

            // A null return means the query failed. An empty but non-null list still falls through
            // to success, leaving the cache without those products.
            playStoreHelper.awaitQueryConsumableSkuDetails(pids)?.let { skuDetails ->
                for (skuDetail in skuDetails) {
                    playStoreProducts.put(skuDetail.sku, PlayStoreProduct(skuDetail))
                    LoggerImpl.d("[HiveIAP] PlayStore consumable playStoreProducts[" + skuDetail.sku + "]: " + skuDetail)
                }
            } ?: run {
                val logMsg = "[HiveIAP] PlayStore consumable query sku detail error"
                LoggerImpl.w(logMsg)
                isInitialized = false
                withContext(mainDispatcher) {
                    listener.onIAPMarketInfo(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPPlayStoreQueryInventoryFail, logMsg), iapTypes)
                }
                return@launch
            }

            // Used only for logging. A configured pid that Play did not return is not an error,
            // but purchase will later reject it as missing product info.
            for (pid in market.marketPidList()) {
                if (playStoreProducts.containsKey(pid)) {
                    LoggerImpl.v("[HiveIAP] PlayStore consumable playStoreProducts[$pid]: " + playStoreProducts.get(pid))
                } else {
                    LoggerImpl.v("[HiveIAP] PlayStore consumable playStoreProducts[$pid]: does not exist")
                }
            }

            LoggerImpl.i("[HiveIAP] PlayStore Query inventory was successful. setup finished.")
            // Set before the main-thread callback, so a listener that calls back into this object
            // already sees the initialized state.
            isInitialized = true

            withContext(mainDispatcher) {
                listener.onIAPMarketInfo(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, "[HiveIAP] PlayStore success"), iapTypes)
            }
        }
    }

    /**
     * Hands over a copy of the cached products. Before a successful initialize the list is empty.
     */
    override fun getShopInfo(locationCode: String, listener: IAP.IAPShopInfoListener) {
        LoggerImpl.v("[HiveIAP] PlayStore shopInfo")
        internalShopInfo("PlayStore", ArrayList(playStoreProducts.values), locationCode, listener)
    }

    /**
     * Play has no market selection, balance or charge screen. These three methods answer
     * synchronously with NOT_SUPPORTED, a null type list or a zero balance, and do nothing else.
     */
    override fun showMarketSelection(listener: IAP.IAPMarketInfoListener) {
        LoggerImpl.v("[HiveIAP] PlayStore showPayment")
        LoggerImpl.w("[HiveIAP] PlayStore showPayment not supported api")
        listener.onIAPMarketInfo(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.IAPMarketNotSupportedAPI, "[HiveIAP] PlayStore showPayment not supported api"), null)
    }

    override fun getBalanceInfo(listener: IAP.IAPBalanceInfoListener) {
        LoggerImpl.v("[HiveIAP] PlayStore balance")
        LoggerImpl.w("[HiveIAP] PlayStore balance not supported api")
        listener.onIAPBalance(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.IAPMarketNotSupportedAPI, "[HiveIAP] PlayStore balance not supported api"), 0)
    }

    override fun showCharge(listener: IAP.IAPBalanceInfoListener) {
        LoggerImpl.v("[HiveIAP] PlayStore showCharge")
        LoggerImpl.w("[HiveIAP] PlayStore showCharge not supported api")
        listener.onIAPBalance(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.IAPMarketNotSupportedAPI, "[HiveIAP] PlayStore showCharge not supported api"), 0)
    }

    /**
     * The lock covers the check of both flags and the setting of isPurchasing, so two concurrent
     * calls cannot both start a flow. The flags are cleared later from coroutines that do not hold
     * this lock.
     */
    @Synchronized
    override fun purchase(pid: String, listener: Market.PurchaseListener) {
        LoggerImpl.i("[HiveIAP] PlayStore purchase: $pid")

        // Refused calls report IN_PROGRESS and leave the flags untouched, so the operation already
        // running still owns them.
        if (isPurchasing) {
            LoggerImpl.e("[HiveIAP] PlayStore purchase error: now Purchasing!")
            IAPV2Impl.MarketInfo.notifyPurchase(ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.IAPInProgressPurchasing, "[HiveIAP] PlayStore purchase error: now Purchasing!"), null, listener)
            return
        }

        if (isRestoring) {
            LoggerImpl.e("[HiveIAP] PlayStore purchase error: now Restoring!")
            IAPV2Impl.MarketInfo.notifyPurchase(ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.IAPInProgressRestoring, "[HiveIAP] PlayStore purchase error: now Restoring!"), null, listener)
            return
        }

        // get product information
        val product = getProductInfo(pid)
        // The game pid is resolved in two steps: getProductInfo gives the IAP product, and its
        // marketPid is looked up in the Play cache. For example, a pid known to the shop but not
        // returned by the Play query gives a null playProduct and the IAPNeedShopInitialize
        // result.
        val playProduct = product?.marketPid?.let { playStoreProducts[it] }
        val skuDetails = playProduct?.skuDetails

        // check product information
        if (pid.isBlank() || product == null || playProduct == null || skuDetails == null) {
            LoggerImpl.w("[HiveIAP] PlayStore purchase error: need product info for pid: $pid")
            IAPV2Impl.MarketInfo.notifyPurchase(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.IAPNeedShopInitialize, "[HiveIAP] PlayStore purchase error: need product info for pid"), null, listener)
            return
        }

        LoggerImpl.i("[HiveIAP] PlayStore Purchasing: $pid")

        // start purchase flow
        isPurchasing = true
        playStoreHelper.purchaseFlow(
                HiveActivity.getRecentActivity(),
                skuDetails,
                null,
                IAPV2Impl.MarketInfo.getObfuscatedAccountId(HiveLifecycle.getAccount()),
                { billingResult: BillingResult, purchase: Purchase? ->
                    finishPurchase(product, playProduct, billingResult, purchase, listener)
                }
        )
    }

    /**
     * Turns the billing outcome into a ResultAPI, sends it to the server, then notifies the
     * listener. Non-failure results with a purchase are notified only after the server call and
     * the consume. Failures are sent to the server as a log, and the listener is notified at once
     * without waiting for it.
     */
    private fun finishPurchase(product: IAP.IAPProduct,
                               playProduct: PlayStoreProduct,
                               billingResult: BillingResult,
                               purchase: Purchase?,
                               listener: Market.PurchaseListener) {
        LoggerImpl.i("[HiveIAP] PlayStore finishPurchase: " + billingResult.responseCode + " (" + billingResult.debugMessage + ")")
        LoggerImpl.iL("\n    purchase: $purchase")

        val result: ResultAPI
        // response code 0: OK
        if (billingResult.responseCode == 0
                && purchase != null) {
            // purchase state 1: purchased, 2: pending
            when (purchase.purchaseState) {
                1 -> {
                    LoggerImpl.d("[HiveIAP] PlayStore purchase successful")
                    result = ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, "[HiveIAP] PlayStore purchase successful")
                }
                2 -> {
                    LoggerImpl.d("[HiveIAP] PlayStore purchase PENDING")
                    result = ResultAPI(ResultAPI.ITEM_PENDING, ResultAPI.Code.IAPV4PlayStorePending, "[HiveIAP] PlayStore purchase PENDING")
                }
                else -> {
                    LoggerImpl.w("[HiveIAP] PlayStore purchase UNSPECIFIED_STATE")
                    result = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPFailPayment, "[HiveIAP] PlayStore purchase UNSPECIFIED_STATE")
                }
            }
        } else {
            // response code 1: user canceled, 7: item already owned
            when (billingResult.responseCode) {
                1 -> {
                    LoggerImpl.w("[HiveIAP] PlayStore purchase user canceled")
                    result = ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.IAPCancelPayment, "[HiveIAP] PlayStore purchase user canceled")
                }
                // Play reports code 7 when the item is still owned, for example after an earlier
                // purchase was never consumed because the server did not finish it. The caller is
                // told to restore.
                7 -> {
                    LoggerImpl.w("[HiveIAP] PlayStore purchase BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED")
                    result = ResultAPI(ResultAPI.NEED_RESTORE, ResultAPI.Code.IAPNeedRestore, "[HiveIAP] PlayStore purchase BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED")
                }
                else -> {

                    val failMsg = "[HiveIAP] PlayStore purchase failed: " + billingResult.responseCode
                    LoggerImpl.w(failMsg)
                    result = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPFailPayment, failMsg)
                }
            }
        }

        // Any non-failure result goes to the server together with the purchase token data.
        // Failures, including a null purchase, take the else branch instead.
        if (!result.isFailure && purchase != null) {
            try {
                // Request on purchase was successful
                val purchaseParams = JSONObject()
                val receipt = JSONObject()
                receipt.put(HiveKeys.KEY_purchase_data, purchase.originalJson)
                receipt.put(HiveKeys.KEY_signature, purchase.signature)
                purchaseParams.put(HiveKeys.KEY_receipt, receipt)
                purchaseParams.put(HiveKeys.KEY_pid, product.gamePid)
                purchaseParams.put(HiveKeys.KEY_price, product.price)
                purchaseParams.put(HiveKeys.KEY_currency, product.currency)
                purchaseParams.put(HiveKeys.KEY_market_pid, purchase.sku)
                // Status 1 marks a completed market purchase. Request type 1 is used for
                // purchases, while restore sends type 2 for the same receipt shape.
                purchaseParams.put(HiveKeys.KEY_market_purchase_status, 1)
                purchaseParams.put(HiveKeys.KEY_request_type, 1)
                purchaseParams.put(HiveKeys.KEY_server_id, Configuration.getServerId())
                purchaseParams.put(HiveKeys.KEY_additionalinfo, listener.additionalInfo())

                // network - update
                IAPV2Network.purchase(
                        purchaseParams,
                        { responseResult, _, iapProduct, transactionId, isTransactionFinish ->
                            LoggerImpl.i("[HiveIAP] PlayStore onRequestNetworkTaskListener REQUEST_PURCHASE: $result")
                            // The network callback moves onto a Default coroutine because
                            // awaitConsumePurchase suspends.
                            CoroutineScope(defaultDispatcher).launch {
                                // If the server has not finished the transaction, the item is not
                                // consumed and stays owned in Play, and the caller receives the
                                // server's own result. A later purchase of the same sku would then
                                // get code 7 and the NEED_RESTORE result.
                                if (!isTransactionFinish) {
                                    LoggerImpl.w("[HiveIAP] PlayStore REQUEST_PURCHASE error: $result")
                                    isPurchasing = false
                                    isRestoring = false
                                    IAPV2Impl.MarketInfo.notifyPurchase(responseResult, null, listener)
                                    return@launch
                                }

                                LoggerImpl.d("[HiveIAP] PlayStore purchase isTransactionFinish : $isTransactionFinish")

                                // The item is consumed only after the server confirms, so a
                                // failure before this point leaves it in place for restore to pick
                                // up.
                                val consumeResult = playStoreHelper.awaitConsumePurchase(purchase.sku)
                                val purchaseResultApi: ResultAPI
                                var payletterProduct: MarketProduct? = null
                                if (consumeResult.first.responseCode == 0) {
                                    LoggerImpl.i("[HiveIAP] PlayStore purchase successful")
                                    purchaseResultApi = result
                                    // Writes the receipt into the shared cached product object, so
                                    // later readers of the cache see the latest receipt for that
                                    // sku.
                                    payletterProduct = playStoreProducts.get(purchase.sku)
                                    payletterProduct?.receipt = purchase.originalJson
                                } else {
                                    LoggerImpl.w("[HiveIAP] PlayStore finish purchase transaction consume error")
                                    // Consume failed after the server finished the transaction.
                                    // The caller gets NEED_RESTORE with no product, and restore
                                    // can consume the item later.
                                    purchaseResultApi = ResultAPI(ResultAPI.NEED_RESTORE, ResultAPI.Code.IAPNeedRestore, "[HiveIAP] PlayStore finish purchase transaction consume error")
                                }
                                isPurchasing = false
                                isRestoring = false

                                IAPV2Impl.MarketInfo.notifyPurchaseResult(
                                        purchaseResultApi,
                                        payletterProduct,
                                        iapProduct,
                                        transactionId,
                                        listener
                                )
                            }
                        }
                )
            } catch (e: Exception) {
                // Thrown while building the params or starting the request. Play had already
                // returned a non-failure result with a purchase, so the caller is told to restore
                // instead of being told the payment failed.
                LoggerImpl.e("[HiveIAP] PlayStore HIVEIAP_PURCHASE_TRANSACTION_ERROR: $e")
                isPurchasing = false
                isRestoring = false
                IAPV2Impl.MarketInfo.notifyPurchase(ResultAPI(ResultAPI.NEED_RESTORE, ResultAPI.Code.IAPNeedRestore, "[HiveIAP] PlayStore purchase Error : $e"), null, listener)
            }
        } else {
            try {
                // Request on purchase was failed
                val failParams = JSONObject()
                failParams.put(HiveKeys.KEY_receipt, JSONObject.NULL)
                failParams.put(HiveKeys.KEY_pid, product.gamePid)
                failParams.put(HiveKeys.KEY_price, product.price)
                failParams.put(HiveKeys.KEY_currency, product.currency)
                // Uses the cached productId because purchase may be null on this path.
                failParams.put(HiveKeys.KEY_market_pid, playProduct.productId)
                failParams.put(HiveKeys.KEY_market_purchase_status, 0)
                failParams.put(HiveKeys.KEY_market_fail_msg, billingResult.debugMessage)
                failParams.put(HiveKeys.KEY_request_type, 1)
                failParams.put(HiveKeys.KEY_server_id, Configuration.getServerId())
                failParams.put(HiveKeys.KEY_additionalinfo, listener.additionalInfo())

                // network - update
                IAPV2Network.purchase(
                        failParams,
                        { responseResult, _, _, _, _ ->
                            LoggerImpl.i("[HiveIAP] PlayStore onRequestNetworkTaskListener REQUEST_PURCHASE(Fail log) : $responseResult")
                        }
                )
            } catch (e: Exception) {
                LoggerImpl.w("[HiveIAP] PlayStore REQUEST_PURCHASE(Fail log) error: $e")
            }

            // Cleared here, whether or not the fail log could be sent, so a failed purchase never
            // leaves the object busy.
            isPurchasing = false
            isRestoring = false
            IAPV2Impl.MarketInfo.notifyPurchase(result, null, listener)
        }
    }

    @Synchronized
    override fun restore(listener: Market.RestoreListener) {
        // Only in-app items are queried. Subscriptions are not part of this restore.
        val skuType = "inapp"
        LoggerImpl.i("[HiveIAP] PlayStore $skuType restore")

        if (isPurchasing) {
            LoggerImpl.e("[HiveIAP] PlayStore $skuType restore error: now Purchasing!")
            IAPV2Impl.MarketInfo.notifyRestore(ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.IAPInProgressPurchasing, "[HiveIAP] PlayStore restoreSubscription error: now Purchasing!"), null, listener)
            return
        }

        if (isRestoring) {
            LoggerImpl.e("[HiveIAP] PlayStore $skuType restore error: now Restoring!")
            IAPV2Impl.MarketInfo.notifyRestore(ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.IAPInProgressRestoring, "[HiveIAP] PlayStore restoreSubscription error: now Restoring!"), null, listener)
            return
        }

        isRestoring = true

        CoroutineScope(defaultDispatcher).launch {
            try {
                // queryPurchases is called inside the coroutine, so any exception it throws
                // reaches the catch at the end instead of escaping to the caller.
                val queryPurchasesResult = playStoreHelper.queryPurchases(skuType)
                val purchases = queryPurchasesResult.purchasesList

                if (queryPurchasesResult.responseCode == 0 && purchases != null) {
                    LoggerImpl.d("[HiveIAP] PlayStore $skuType restore query was successful.")
                    // Starts as UNKNOWN and is replaced by server responses as the loop runs. This
                    // value is what notifyRestoreResult finally receives.
                    var restoreResult = ResultAPI(ResultAPI.UNKNOWN, ResultAPI.Code.CommonUnknown, "UNKNOWN")

                    val productList = ArrayList<Pair<IAP.IAPProduct, String>>()
                    for (purchase in purchases) {
                        try {
                            val purchaseParams = JSONObject()
                            val receipt = JSONObject()

                            // A purchase whose sku matches no configured product is skipped
                            // silently. It is neither sent nor consumed.
                            val product = getProductInfoByMarketPid(purchase.sku) ?: continue

                            receipt.put(HiveKeys.KEY_purchase_data, purchase.originalJson)
                            receipt.put(HiveKeys.KEY_signature, purchase.signature)
                            purchaseParams.put(HiveKeys.KEY_receipt, receipt)
                            purchaseParams.put(HiveKeys.KEY_pid, product.gamePid)
                            purchaseParams.put(HiveKeys.KEY_price, product.price)
                            purchaseParams.put(HiveKeys.KEY_currency, product.currency)
                            purchaseParams.put(HiveKeys.KEY_market_pid, purchase.sku)
                            purchaseParams.put(HiveKeys.KEY_market_purchase_status, 1)
                            purchaseParams.put(HiveKeys.KEY_request_type, 2)
                            purchaseParams.put(HiveKeys.KEY_server_id, Configuration.getServerId())
                            // Unlike purchase, there is no listener supplying extra info, so an
                            // explicit JSON null is sent.
                            purchaseParams.put(HiveKeys.KEY_additionalinfo, JSONObject.NULL)

                            // network - update
                            IAPV2Network.purchaseSync(purchaseParams) { responseResult, _, iapProduct, transactionId, isTransactionFinish ->
                                LoggerImpl.i("[HiveIAP] PlayStore onRequestNetworkTaskListener REQUEST_PURCHASE: $responseResult")
                                // A confirmed purchase is collected, and its response replaces
                                // restoreResult without any comparison. A confirmation that comes
                                // later therefore overrides an earlier error.
                                if (isTransactionFinish && iapProduct != null && !transactionId.isNullOrBlank()) {
                                    LoggerImpl.i("[HiveIAP] PlayStore Restore synchronizedRequestNetworkTask response isTransactionFinish true")
                                    productList.add(iapProduct to transactionId)
                                    restoreResult = responseResult
                                } else {
                                    // Unconfirmed responses keep whichever result has the larger
                                    // errorCode, so the most severe error seen so far survives
                                    // until a later confirmation replaces it.
                                    if (restoreResult.errorCode < responseResult.errorCode) {
                                        restoreResult = responseResult
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            LoggerImpl.w("[HiveIAP] PlayStore Restore synchronizedRequestNetworkTask Exception: $e")
                        }
                    }

                    // Covers having no owned purchases as well as having every one skipped or
                    // rejected. Any error collected in restoreResult is dropped here in favour of
                    // RESTORE_NOT_OWNED.
                    if (productList.isEmpty()) {
                        LoggerImpl.i("[HiveIAP] PlayStore $skuType restore not owned.")
                        isRestoring = false
                        IAPV2Impl.MarketInfo.notifyRestore(ResultAPI(ResultAPI.RESTORE_NOT_OWNED, ResultAPI.Code.IAPNothingToRestore, "[HiveIAP] PlayStore $skuType restore not owned"), null, listener)
                    } else {
                        LoggerImpl.i("[HiveIAP] PlayStore $skuType restore owned. : " + productList.size)

                        // Consuming happens in a separate coroutine. isRestoring stays set until
                        // that coroutine finishes all consumes and notifies the listener.
                        CoroutineScope(defaultDispatcher).launch {
                            val productInfos = ArrayList<MarketProduct>()
                            val gameProducts = ArrayList<IAP.IAPProduct>()
                            val transactionIds = ArrayList<String>()
                            val consumeMarks = ArrayList<String>()

                            // Each entry is appended to all four lists or to none, which keeps
                            // them aligned by index. An item that fails to consume, or is missing
                            // from the cache, is left out of the report.
                            for (pair in productList) {
                                val pid = pair.first.marketPid
                                val consumeResult = playStoreHelper.awaitConsumePurchase(pid)

                                if (consumeResult.first.responseCode == 0) {
                                    LoggerImpl.i("[HiveIAP] PlayStore restore awaitConsumePurchase successful")
                                    val playStoreProduct = playStoreProducts.get(pair.first.marketPid)
                                    if (playStoreProduct != null) {
                                        // The receipt comes from the consumed purchase and may be
                                        // null. It overwrites the receipt held in the shared cache
                                        // entry.
                                        playStoreProduct.receipt = consumeResult.second?.originalJson
                                        productInfos.add(playStoreProduct)
                                        gameProducts.add(pair.first)
                                        transactionIds.add(pair.second)
                                        // Adds one empty mark per restored item, only to keep this
                                        // list the same length as the other three.
                                        consumeMarks.add("")
                                    }
                                } else {
                                    LoggerImpl.w("[HiveIAP] PlayStore restore transaction consume error")
                                }
                            }

                            LoggerImpl.i("[HiveIAP] PlayStore restore consume end: " + productList.size)

                            isRestoring = false

                            // Called even if every consume failed. In that case the lists are
                            // empty and restoreResult still carries the server's response.
                            IAPV2Impl.MarketInfo.notifyRestoreResult(restoreResult, productInfos, gameProducts, transactionIds, consumeMarks, listener)
                        }
                    }
                } else {
                    // Reached when the response code is not 0 or the purchase list is null. The
                    // message logs the billingResult code and debug message.
                    val msg = "[HiveIAP] PlayStore $skuType restore queryPurchases failed: " + queryPurchasesResult.billingResult.responseCode + " (" + queryPurchasesResult.billingResult.debugMessage + ")"
                    LoggerImpl.w(msg)
                    isRestoring = false
                    IAPV2Impl.MarketInfo.notifyRestore(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPFailRestore, msg), null, listener)
                }
            } catch (e: Throwable) {
                val msg = "[HiveIAP] PlayStore $skuType restore queryPurchases exception: $e"
                LoggerImpl.w(msg)
                isRestoring = false
                IAPV2Impl.MarketInfo.notifyRestore(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPFailRestore, msg), null, listener)
            }
        }
    }

    /**
     * The helper is paused before the base class and resumed after it, so the two steps run in
     * mirror order.
     */
    override fun onPause(activity: Activity) {
        LoggerImpl.v("[HiveIAP] PlayStore pause")
        playStoreHelper.onPause()
        super.onPause(activity)
    }

    override fun onResume(activity: Activity) {
        super.onResume(activity)
        LoggerImpl.v("[HiveIAP] PlayStore resume")
        playStoreHelper.onResume()
    }

    /**
     * Resets isInitialized and both busy flags, so the next initialize does a full setup with a
     * new product query and no operation is considered running.
     */
    override fun onDestroy(activity: Activity) {
        LoggerImpl.v("[HiveIAP] PlayStore destroy")
        isInitialized = false
        isPurchasing = false
        isRestoring = false
        playStoreHelper.onDestroy()
        super.onDestroy(activity)
    }
}

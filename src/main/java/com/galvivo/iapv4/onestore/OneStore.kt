/*
 * Adapts the OneStore billing client to the shared IAPV4 market interface. marketConnect opens the
 * store connection and loads product details into oneStoreProducts, a map keyed by product id.
 * Purchase, subscription change, restore and transaction finish all read that map, so they only
 * find products after a successful marketConnect. The isPurchasing and isRestoring flags act as a
 * gate: while either is set, new purchase and restore calls are refused with an IN_PROGRESS
 * result. Results travel back through IAPV4Impl, or through the listener directly in
 * marketConnect.
 */
package com.galvivo.iapv4.onestore

import android.app.Activity
import com.gaa.sdk.iap.IapResult
import com.gaa.sdk.iap.ProductDetail
import com.gaa.sdk.iap.PurchaseData
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.put
import com.galvivo.HiveActivity
import com.galvivo.IAPV4.IAPV4MarketInfoListener
import com.galvivo.IAPV4.IAPV4ProductInfoListener
import com.galvivo.IAPV4.IAPV4PurchaseListener
import com.galvivo.IAPV4.IAPV4Receipt
import com.galvivo.IAPV4.IAPV4RestoreListener
import com.galvivo.IAPV4.IAPV4TransactionFinishListener
import com.galvivo.IAPV4.IAPV4Type
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.iapv4.BaseMarketAPI
import com.galvivo.iapv4.IAPV4Impl
import com.galvivo.standalone.HiveLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * A single shared instance, so the flags, the product map and the helper are common to every
 * caller in the process.
 */
internal object OneStore: BaseMarketAPI() {
    /**
     * Store queries and purchase setup run on Default; in marketConnect, listener callbacks are
     * moved to Main before they are invoked.
     */
    private val defaultDispatcher = Dispatchers.Default
    private val mainDispatcher = Dispatchers.Main

    /**
     * Set by internalRestore before its query starts. It is cleared on every exit of the restore
     * coroutine, and also by finishPurchase and onDestroy.
     */
    private var isRestoring = false
    /**
     * Set just before a purchase flow starts. It is cleared only by finishPurchase and onDestroy,
     * so a flow that never calls back leaves later purchases and restores refused.
     */
    internal var isPurchasing: Boolean = false

    /**
     * Holds both consumable and subscription details under their product id. A later query
     * overwrites an entry with the same id.
     */
    private var oneStoreProducts = hashMapOf<String, OneStoreProduct>()
    /**
     * Built on first access with whatever activity and license key exist at that moment. Later
     * activity changes do not rebuild it, and market must already hold its values when this first
     * runs.
     */
    private val oneStoreHelper by lazy {
        OneStoreHelper(activity = HiveActivity.recentActivity, licenseKey = market.licenseKey)
    }

    init {
        LoggerImpl.v("[HiveIAP] create OneStore")
    }

    // //////////////////////////////////////////////////////
    // Market Connect
    // //////////////////////////////////////////////////////
    override fun marketConnect(listener: IAPV4MarketInfoListener) {
        LoggerImpl.v("[HiveIAP] OneStore marketConnect")
        val marketTypeList = arrayListOf(IAPV4Type.ONESTORE)

        // Because || short-circuits, marketPidList is not read when the market values are unset.
        // On this path the listener is called on the caller's thread, unlike the later
        // asynchronous results.
        if(isMarketValueInitialized == false || market.marketPidList.isEmpty() ){
            val errorMessage = "[HiveIAP] OneStore market data is nothing."
            LoggerImpl.e(errorMessage)
            isInitialized = false
            listener.onIAPV4MarketInfo(
                ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.IAPV4FailMarketConnect, errorMessage),
                marketTypeList
            )
            return
        }

        market.marketPidList.forEach { pid -> LoggerImpl.i("[HiveIAP] OneStore pid : $pid") }

        // Every listener call below switches to the main dispatcher first.
        CoroutineScope(defaultDispatcher).launch {
            LoggerImpl.i("[HiveIAP] OneStore starting setup")
            // The connection is attempted on every call, including calls made after setup has
            // already succeeded.
            if(oneStoreHelper.awaitStartConnection()==false) {
                val errorMessage = "[HiveIAP] OneStore connection failed"
                LoggerImpl.w(errorMessage)
                isInitialized = false
                withContext(mainDispatcher){
                    listener.onIAPV4MarketInfo(
                        ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4OneStoreError, errorMessage),
                        marketTypeList = marketTypeList)
                }
                return@launch
            }

            // Once setup has finished, the product queries are skipped, but the caller still gets
            // a SUCCESS result.
            if(isInitialized) {
                val errorMessage = "[HiveIAP] OneStore success (skip)"
                LoggerImpl.i("[HiveIAP] OneStore was isInitialized, skip.")
                withContext(mainDispatcher){
                    listener.onIAPV4MarketInfo(
                        ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, errorMessage),
                        marketTypeList = marketTypeList)
                }
                return@launch
            }

            // query - product detail
            val isConsumableProductList: List<ProductDetail>? = oneStoreHelper.awaitQueryConsumableProductDetails(market.marketPidList.toCollection(ArrayList()))
            if(isConsumableProductList == null) {
                val errorMessage = "[HiveIAP] OneStore consumable query product detail error"
                LoggerImpl.w(errorMessage)
                isInitialized = false
                withContext(mainDispatcher){
                    listener.onIAPV4MarketInfo(
                        ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4OneStoreError, errorMessage),
                        marketTypeList = marketTypeList)
                }
                return@launch
            }

            // If the list holds the same productId twice, the last detail wins.
            isConsumableProductList.forEach {
                oneStoreProducts[it.productId] = OneStoreProduct(it)
                LoggerImpl.d("[HiveIAP] OneStore consumable oneStoreProducts[${it.productId}]: $it")
            }
            // Diagnostics only: logs each configured pid that the store did not return, without
            // failing setup.
            market.marketPidList.forEach { marketPid ->
                if(oneStoreProducts.containsKey(marketPid)) {
                    LoggerImpl.v("[HiveIAP] OneStore consumable oneStoreProducts[${marketPid}]: ${oneStoreProducts[marketPid]}")
                } else {
                    LoggerImpl.v("[HiveIAP] OneStore consumable oneStoreProducts[${marketPid}]: does not exist")
                }
            }

            // query - sub product detail
            if(market.marketSubscriptionPidList.isNotEmpty()) {
                val isSubsProductList: List<ProductDetail>? = oneStoreHelper.awaitQuerySubsProductDetails(market.marketSubscriptionPidList.toCollection(ArrayList()))
                // On failure, consumables from the step above stay in the map, but isInitialized
                // stays false, so the next call runs the queries again.
                if(isSubsProductList == null) {
                    val errorMessage = "[HiveIAP] OneStore subs query product detail error"
                    LoggerImpl.w(errorMessage)
                    isInitialized = false
                    withContext(mainDispatcher){
                        listener.onIAPV4MarketInfo(
                            ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4OneStoreError, errorMessage),
                            marketTypeList = marketTypeList)
                    }
                    return@launch
                }

                isSubsProductList.forEach {
                    oneStoreProducts[it.productId] = OneStoreProduct(it)
                    LoggerImpl.d("[HiveIAP] OneStore subs oneStoreProducts[${it.productId}]: $it")
                }
                market.marketSubscriptionPidList.forEach { marketPid ->
                    if(oneStoreProducts.containsKey(marketPid)) {
                        LoggerImpl.v("[HiveIAP] OneStore subs oneStoreProducts[${marketPid}]: ${oneStoreProducts[marketPid]}")
                    } else {
                        LoggerImpl.v("[HiveIAP] OneStore subs oneStoreProducts[${marketPid}]: does not exist")
                    }
                }
            }

            val isSuccessMessage = "[HiveIAP] OneStore success"
            LoggerImpl.i("[HiveIAP] OneStore Query inventory was successful. setup finished.")
            // Set only after every required query has succeeded. Later calls take the skip branch
            // above until onDestroy clears it.
            isInitialized = true
            withContext(mainDispatcher){
                listener.onIAPV4MarketInfo(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, isSuccessMessage), marketTypeList)
            }

        }
    }

    // //////////////////////////////////////////////////////
    // Product Info(hive product)
    // //////////////////////////////////////////////////////
    override fun getProductInfo(listener: IAPV4ProductInfoListener) {
        LoggerImpl.v("[HiveIAP] OneStore getProductInfo")
        // Passes a snapshot of every loaded product, consumable and subscription alike, in a fresh
        // list.
        internalProductInfo(
            iapMarketName = "OneStore",
            productList = ArrayList(oneStoreProducts.values),
            listener = listener
        )
    }

    // //////////////////////////////////////////////////////
    // Product Info(subscription - irregular)
    // //////////////////////////////////////////////////////
    override fun getSubscriptionProductInfo(listener: IAPV4ProductInfoListener) {
        LoggerImpl.v("[HiveIAP] OneStore getSubscriptionProductInfo(subscription)")
        // Receives the same full snapshot as getProductInfo. Any narrowing to subscriptions is
        // left to the callee.
        internalSubscriptionProductInfo(
            iapMarketName = "OneStore",
            productList = ArrayList(oneStoreProducts.values),
            listener = listener)
    }

    // //////////////////////////////////////////////////////
    // Purchase
    // //////////////////////////////////////////////////////
    @Synchronized
    override fun purchase(marketPid: String, additionalInfo: String?, listener: IAPV4PurchaseListener) {
        // @Synchronized makes the flag checks and the setting of isPurchasing below atomic with
        // respect to other synchronized calls on this object.
        LoggerImpl.i("[HiveIAP] OneStore purchase: $marketPid")

        if(isPurchasing) {
            val errorMessage = "[HiveIAP] OneStore purchase error: now Purchasing!"
            LoggerImpl.e(errorMessage)
            IAPV4Impl.onPurchaseFinish(
                ResultAPI(
                    ResultAPI.IN_PROGRESS,
                    ResultAPI.Code.IAPV4InProgressPurchasing,
                    errorMessage
                ),
                null,
                listener
            )
            return
        }

        if(isRestoring) {
            val errorMessage = "[HiveIAP] OneStore purchase error: now Restoring!"
            LoggerImpl.e(errorMessage)
            IAPV4Impl.onPurchaseFinish(
                ResultAPI(
                    ResultAPI.IN_PROGRESS,
                    ResultAPI.Code.IAPV4InProgressRestoring,
                    errorMessage
                ),
                null,
                listener
            )
            return
        }

        // A purchase needs both the shared product info and the OneStore detail. A pid present in
        // only one of them is rejected as an empty pid parameter.
        val product = getProductInfo(marketPid)
        val oneStoreProduct = oneStoreProducts[marketPid]
        val oneStoreProductDetail = oneStoreProduct?.productDetail
        if (marketPid.isBlank() || product == null
            || oneStoreProductDetail == null) {
            val errorMessage = "[HiveIAP] OneStore purchase error: need product info for market pid"
            LoggerImpl.w("$errorMessage: $marketPid")
            IAPV4Impl.onPurchaseFinish(
                ResultAPI(
                    ResultAPI.INVALID_PARAM,
                    ResultAPI.Code.IAPV4EmptyParamMarketPID,
                    errorMessage
                ),
                null,
                listener
            )
            return
        }

        LoggerImpl.i("[HiveIAP] OneStore Purchasing: $marketPid")
        // Set before the flow starts, so a second purchase or restore arriving before the callback
        // is refused.
        isPurchasing = true
        // The payload carries the price plus optional additional info. If building the JSON
        // throws, an empty JSON object is sent instead.
        val jsonPayload = runCatching {
            JSONObject().apply {
                put(HiveKeys.KEY_price, oneStoreProductDetail.price)

                if (additionalInfo != null) {
                    put(HiveKeys.KEY_additionalInfo, additionalInfo)
                }
            }.toString()
        }.getOrElse {
            JSONObject().toString()
        }

        // The callback hands the store result to finishPurchase, which clears the flags and
        // reports to the listener. Passing no old product makes this a plain purchase.
        oneStoreHelper.purchaseFlow(
            activity = HiveActivity.recentActivity,
            productDetail = oneStoreProductDetail,
            oldProductId = null,
            payload = jsonPayload,
            gameUserId = IAPV4Impl.getObfuscatedAccountId(account = HiveLifecycle.account),
        ) { result, purchaseData ->
            finishPurchase(result, purchaseData, listener)
        }
    }

    @Synchronized
    override fun purchaseSubscriptionUpdate(marketPid: String, oldMarketPid: String?, additionalInfo: String?, listener: IAPV4PurchaseListener) {
        LoggerImpl.i("[HiveIAP] OneStore purchaseSubscriptionUpdate: $marketPid / $oldMarketPid")

        if(isPurchasing) {
            val errorMessage = "[HiveIAP] OneStore purchaseSubscriptionUpdate error: now Purchasing!"
            LoggerImpl.e(errorMessage)
            IAPV4Impl.onPurchaseFinish(
                ResultAPI(
                    ResultAPI.IN_PROGRESS,
                    ResultAPI.Code.IAPV4InProgressPurchasing,
                    errorMessage
                ),
                null,
                listener
            )
            return
        }

        if(isRestoring) {
            val errorMessage = "[HiveIAP] OneStore purchaseSubscriptionUpdate error: now Restoring!"
            LoggerImpl.e(errorMessage)
            IAPV4Impl.onPurchaseFinish(
                ResultAPI(
                    ResultAPI.IN_PROGRESS,
                    ResultAPI.Code.IAPV4InProgressRestoring,
                    errorMessage
                ),
                null,
                listener
            )
            return
        }

        // Here the lookup, the flag set and the flow start run on a background coroutine. The
        // synchronized method can return before isPurchasing is set, and validation failures are
        // reported from that background thread.
        CoroutineScope(defaultDispatcher).launch {
            val product = getProductInfo(marketPid)
            val oneStoreProduct = oneStoreProducts[marketPid]
            val oneStoreProductDetail = oneStoreProduct?.productDetail
            if (marketPid.isBlank() || product == null
                || oneStoreProductDetail == null) {
                val errorMessage = "[HiveIAP] OneStore purchaseSubscriptionUpdate error: need product info for market pid"
                LoggerImpl.w("$errorMessage: $marketPid")
                IAPV4Impl.onPurchaseFinish(
                    ResultAPI(
                        ResultAPI.INVALID_PARAM,
                        ResultAPI.Code.IAPV4EmptyParamMarketPID,
                        errorMessage
                    ),
                    null,
                    listener
                )
                return@launch
            }

            LoggerImpl.i("[HiveIAP] OneStore purchaseSubscriptionUpdate")
            isPurchasing = true
            val jsonPayload = runCatching {
                JSONObject().apply {
                    put(HiveKeys.KEY_price, oneStoreProductDetail.price)

                    if (additionalInfo != null) {
                        put(HiveKeys.KEY_additionalInfo, additionalInfo)
                    }
                }.toString()
            }.getOrElse {
                JSONObject().toString()
            }

            // Identical to purchase except that oldMarketPid, which may be null, is passed as the
            // product being replaced.
            oneStoreHelper.purchaseFlow(
                activity = HiveActivity.recentActivity,
                productDetail = oneStoreProductDetail,
                oldProductId = oldMarketPid,
                payload = jsonPayload,
                gameUserId = IAPV4Impl.getObfuscatedAccountId(account = HiveLifecycle.account),
            ) { result, purchaseData ->
                finishPurchase(result, purchaseData, listener)
            }
        }
    }

    // //////////////////////////////////////////////////////
    // Restore
    // //////////////////////////////////////////////////////
    @Synchronized
    override fun restore(listener: IAPV4RestoreListener) {
        // The product type string "inapp" selects which owned purchases the store query returns.
        internalRestore("inapp", listener)
    }

    @Synchronized
    override fun restoreSubscription(listener: IAPV4RestoreListener) {
        // Same restore path, queried with the product type "auto".
        internalRestore("auto", listener)
    }

    /**
     * Runs under the synchronized caller, so the flag checks and setting isRestoring happen
     * atomically. The query and the reporting then continue asynchronously.
     */
    private fun internalRestore(productType: String, listener: IAPV4RestoreListener) {
        LoggerImpl.i("[HiveIAP] OneStore $productType restore")

        if(isPurchasing) {
            LoggerImpl.e("[HiveIAP] OneStore $productType restore error: now Purchasing!")
            IAPV4Impl.onRestoreFinish(
                ResultAPI(
                    ResultAPI.IN_PROGRESS,
                    ResultAPI.Code.IAPV4InProgressPurchasing,
                    "[HiveIAP] OneStore restoreSubscription error: now Purchasing!"
                ),
                null,
                listener
            )
            return
        }

        if(isRestoring) {
            LoggerImpl.e("[HiveIAP] OneStore $productType restore error: now Restoring!")
            IAPV4Impl.onRestoreFinish(
                ResultAPI(
                    ResultAPI.IN_PROGRESS,
                    ResultAPI.Code.IAPV4InProgressRestoring,
                    "[HiveIAP] OneStore restoreSubscription error: now Restoring!"
                ),
                null,
                listener
            )
            return
        }

        // Set before the coroutine starts, so a purchase arriving during the query is refused.
        isRestoring = true

        CoroutineScope(defaultDispatcher).launch {
            // runCatching turns any exception from the query or from receipt building into a
            // FailToRestore result, with isRestoring cleared.
            runCatching {
                val result = oneStoreHelper.awaitQueryPurchases(productType = productType)
                val purchaseList = result.second

                // Success needs both a success result and a non-null list. A success result
                // carrying a null list is treated as a failed query.
                if(result.first.isSuccess && purchaseList != null) {
                    LoggerImpl.d("[HiveIAP] OneStore $productType restore query was successful.")

                    val onwedReceipts = arrayListOf<OneStoreReceipt>()
                    // Purchases whose id is missing from either product source are logged and
                    // skipped. For example, three owned purchases with one unknown id yield two
                    // receipts.
                    purchaseList.forEach { purchase ->
                        val oneStoreProduct = oneStoreProducts[purchase.productId]
                        val product = getProductInfo(purchase.productId)
                        if (oneStoreProduct == null || product == null) {
                            LoggerImpl.e("[HiveIAP] OneStore $productType restored but unknown product: (${purchase.productId})")
                        } else {
                            val receipt = OneStoreReceipt(product = product, purchase = purchase, storeCode = oneStoreHelper.storeCode)
                            onwedReceipts.add(receipt)
                        }
                    }

                    // Reports nothing to restore even when the store returned purchases, if every
                    // one of them was unknown.
                    if (onwedReceipts.isEmpty()) {
                        LoggerImpl.i("[HiveIAP] OneStore $productType restore not owned.")
                        isRestoring = false
                        val errorMessage = "[HiveIAP] OneStore $productType restore not owned"
                        IAPV4Impl.onRestoreFinish(
                            ResultAPI(ResultAPI.RESTORE_NOT_OWNED, ResultAPI.Code.IAPV4NothingToRestore, errorMessage),
                            null,
                            listener
                        )
                    } else {
                        LoggerImpl.i("[HiveIAP] OneStore $productType restore owned. : ${onwedReceipts.size}")
                        // The flag is cleared before the listener runs, so the listener may start
                        // a new purchase or restore.
                        isRestoring = false
                        IAPV4Impl.onRestoreFinish(
                            ResultAPI(),
                            onwedReceipts,
                            listener)
                    }
                } else {
                    val errorMessage = "[HiveIAP] OneStore $productType restore queryPurchases failed: ${result.first.responseCode} (${result.first.message})"
                    LoggerImpl.w(errorMessage)
                    isRestoring = false
                    IAPV4Impl.onRestoreFinish(
                        ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4FailToRestore, errorMessage),
                        null,
                        listener
                    )
                    return@launch
                }
            }.getOrElse {
                val errorMessage = "[HiveIAP] OneStore $productType restore queryPurchases exception: $it"
                LoggerImpl.w(errorMessage)
                isRestoring = false
                IAPV4Impl.onRestoreFinish(
                    ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4FailToRestore, errorMessage),
                    null,
                    listener
                )
                return@launch
            }
        }
    }

    // //////////////////////////////////////////////////////
    // Transaction Consume
    // //////////////////////////////////////////////////////
    @Synchronized
    override fun transactionFinish(marketPid: String, listener: IAPV4TransactionFinishListener) {
        // Unlike purchase and restore, this neither checks nor changes isPurchasing or
        // isRestoring.
        LoggerImpl.v("[HiveIAP] OneStore transactionFinish : $marketPid")

        CoroutineScope(defaultDispatcher).launch {
            val oneStoreProduct = oneStoreProducts[marketPid]
            val product = getProductInfo(marketPid)
            var iapReceipt: IAPV4Receipt? = null

            // An unknown product skips the store call entirely. Its code falls into the else
            // branch below and is reported as a consume failure with code 4.
            val responseCode = if (oneStoreProduct == null || product == null) {
                // unknown product
                4
            } else {
                val consumeResponse =
                    if (oneStoreProduct.productDetail.type != "inapp") {
                        oneStoreHelper.awaitAcknowledgePurchase(marketPid)
                    } else {
                        oneStoreHelper.awaitConsumePurchase(marketPid)
                    }
                val result = consumeResponse.first
                // A receipt is built only when the store reports success and returns purchase
                // data. Otherwise the listener gets a null receipt along with the result code.
                if (result.isSuccess) {
                    consumeResponse.second?.let { purchaseData ->
                        iapReceipt =
                            OneStoreReceipt(
                                product = product,
                                purchase = purchaseData,
                                storeCode = oneStoreHelper.storeCode,
                            )
                    }
                }

                result.responseCode
            }
            // Maps the store code to a result: 0 gives SUCCESS, 8 gives NOT_OWNED, and every other
            // code, including the 4 above, gives RESPONSE_FAIL with the code in the message.
            val resultAPI =
                when (responseCode) {
                    // ok
                    0 -> {
                        val errorMessage = "[HiveIAP] OneStore transactionFinish successful"
                        LoggerImpl.i(errorMessage)
                        ResultAPI(
                            ResultAPI.SUCCESS,
                            ResultAPI.Code.Success,
                            errorMessage,
                        )
                    }

                    // item not owned
                    8 -> {
                        val errorMessage = "[HiveIAP] OneStore transactionFinish - not owned purchase item : $marketPid"
                        LoggerImpl.d(errorMessage)
                        ResultAPI(
                            ResultAPI.NOT_OWNED,
                            ResultAPI.Code.IAPV4OneStoreFinishFail,
                            errorMessage,
                        )
                    }

                    else -> {
                        val errorMessage = "[HiveIAP] OneStore transactionFinish consume failed: $responseCode"
                        LoggerImpl.w(errorMessage)
                        ResultAPI(
                            ResultAPI.RESPONSE_FAIL,
                            ResultAPI.Code.IAPV4OneStoreFinishFail,
                            errorMessage,
                        )
                    }
                }

            // Called from the background coroutine, not the main thread.
            IAPV4Impl.onTransactionFinish(resultAPI, marketPid, iapReceipt, listener)
        }
    }

    /**
     * Shared completion point for purchase and purchaseSubscriptionUpdate, invoked from the
     * helper's purchase callback.
     */
    internal fun finishPurchase(
        result: IapResult,
        purchase: PurchaseData?,
        listener: IAPV4PurchaseListener
    ) {
        LoggerImpl.i("[HiveIAP] OneStore finishPurchase: ${result.responseCode} (${result.message})")
        LoggerImpl.iL("\n    purchaseData: $purchase")

        // Success requires both a success result and purchase data. A success result with null
        // data falls into the when below; for example, a code of 0 would produce "purchase failed:
        // 0".
        val resultAPI = if (result.isSuccess && purchase != null) {
            val message = "[HiveIAP] OneStore purchase successful"
            LoggerImpl.d(message)
            ResultAPI(
                ResultAPI.SUCCESS, ResultAPI.Code.Success,
                message
            )
        } else {
            // Of the codes that reach this when, 7 asks the caller to restore, 1 is a
            // cancellation, and every other code is a payment failure.
            when (result.responseCode) {
                // item already owned
                7 -> {
                    val message = "[HiveIAP] OneStore purchase RESULT_ITEM_ALREADY_OWNED"
                    LoggerImpl.w(message)
                    ResultAPI(ResultAPI.NEED_RESTORE, ResultAPI.Code.IAPV4NeedRestore, message)
                }
                // user canceled
                1 -> {
                    val message = "[HiveIAP] OneStore purchase user canceled"
                    LoggerImpl.w(message)
                    ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.IAPV4CancelPayment, message)
                }
                else -> {
                    val errorMessage =
                        "[HiveIAP] OneStore purchase failed: ${result.responseCode}"
                    LoggerImpl.w(errorMessage)
                    ResultAPI(
                        ResultAPI.RESPONSE_FAIL,
                        ResultAPI.Code.IAPV4FailPayment,
                        errorMessage,
                    )
                }
            }
        }

        var receipt: IAPV4Receipt? = null
        // The receipt also needs the product to be known. If it is not, the listener gets SUCCESS
        // with a null receipt.
        if (resultAPI.isSuccess && purchase != null) {
            getProductInfo(purchase.productId)?.let {
                receipt = OneStoreReceipt(
                    product = it,
                    purchase = purchase,
                    storeCode = oneStoreHelper.storeCode,
                )
            }
        }

        // Both flags are cleared before the listener runs, so the next purchase or restore can
        // start from inside the callback.
        isPurchasing = false
        isRestoring = false

        IAPV4Impl.onPurchaseFinish(resultAPI, receipt, listener)
    }

    // //////////////////////////////////////////////////////
    // life cycle
    // //////////////////////////////////////////////////////
    override fun onDestroy(activity: Activity) {
        // Clearing isInitialized makes the next marketConnect query products again rather than
        // taking the skip branch.
        LoggerImpl.v("[HiveIAP] OneStore destroy")
        isInitialized = false
        isPurchasing = false
        isRestoring = false

        // This goes through the lazy helper, so the helper is created here if it was never used
        // before.
        oneStoreHelper.onDestroy()
        super.onDestroy(activity)
    }

    override fun onPause(activity: Activity) {
        LoggerImpl.v("[HiveIAP] OneStore pause")
        // The helper is paused before the base class and resumed after it, in mirrored order.
        oneStoreHelper.onPause()
        super.onPause(activity)
    }

    override fun onResume(activity: Activity) {
        super.onResume(activity)
        LoggerImpl.v("[HiveIAP] OneStore resume")
        oneStoreHelper.onResume()
    }
}

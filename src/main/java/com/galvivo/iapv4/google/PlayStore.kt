/*
 * Connects the IAPV4 market interface to Google Play Billing through PlayStoreHelper.
 * marketConnect queries SKU details for the configured in-app and subscription pids and caches
 * them in playStoreProducts by sku; purchase, restore and transactionFinish later look products up
 * there. Calls that run before a successful connect find no cached product and fail. The
 * isPurchasing and isRestoring flags let only one purchase or restore run at a time;
 * finishPurchase and the restore coroutine clear them. marketConnect reports through the listener
 * on the main dispatcher, while the other results go out through IAPV4Impl's onPurchaseFinish,
 * onRestoreFinish and onTransactionFinish.
 */
package com.galvivo.iapv4.google

import android.app.Activity

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.galvivo.HiveActivity
import com.galvivo.IAPV4
import com.galvivo.IAPV4.IAPV4MarketInfoListener
import com.galvivo.IAPV4.IAPV4ProductInfoListener
import com.galvivo.IAPV4.IAPV4PurchaseListener
import com.galvivo.IAPV4.IAPV4Receipt
import com.galvivo.IAPV4.IAPV4RestoreListener
import com.galvivo.IAPV4.IAPV4TransactionFinishListener
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl as Logger
import com.galvivo.iapv4.BaseMarketAPI
import com.galvivo.iapv4.IAPV4Impl
import com.galvivo.standalone.HiveLifecycle

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Suppress("RUNTIME_ANNOTATION_NOT_SUPPORTED")
internal object PlayStore : BaseMarketAPI() {

    /**
     * Billing queries and purchase setup run in a new CoroutineScope on this dispatcher for each
     * call. Nothing holds these scopes, so nothing here cancels a launched coroutine.
     */
    @Suppress("EXPERIMENTAL_API_USAGE")
    private val defaultDispatcher: CoroutineDispatcher =
            kotlinx.coroutines.Dispatchers.Default
    /**
     * Only marketConnect switches to this dispatcher before calling its listener.
     * restoreSubscription, restore and transactionFinish report from their background coroutine.
     */
    private val mainDispatcher = kotlinx.coroutines.Dispatchers.Main

    /**
     * Set just before a purchase flow starts. Cleared in finishPurchase and onDestroy. While it is
     * true, purchase, purchaseSubscriptionUpdate and both restores refuse with IN_PROGRESS.
     */
    private var isPurchasing = false
    /**
     * Set by internalRestore before its coroutine starts. Cleared on every exit path of that
     * coroutine, and also in finishPurchase and onDestroy.
     */
    private var isRestoring = false

    /**
     * Keyed by the sku that the SKU details report, with in-app and subscription entries in one
     * map. A sku returned by both queries keeps the later subscription entry. Nothing in this
     * object removes entries.
     */
    private val playStoreProducts: HashMap<String/*marketPid*/, PlayStoreProduct> =
            HashMap()

    /**
     * Built once when the object is first used. It is bound to whichever activity
     * HiveActivity.recentActivity held at that moment.
     */
    private val playStoreHelper: PlayStoreHelper

    init {
        Logger.v("[HiveIAP] create PlayStore")
        // Each time the helper invokes this lambda, HiveLifecycle receives the iapupdated URI.
        playStoreHelper = PlayStoreHelper(HiveActivity.recentActivity, {
            // notify HiveLifecycle that purchases were updated
            HiveLifecycle.onProcessUri("interwork://hive/iapupdated")
        })
    }

    /**
     * Passes a new ArrayList copy of the cached values, so a later marketConnect cannot change the
     * list the base class is working on. The list is empty before any SKU query succeeds.
     */
    override fun getProductInfo(listener: IAPV4ProductInfoListener) {
        Logger.i("[HiveIAP] PlayStore productInfo")
        internalProductInfo("PlayStore",
                ArrayList(playStoreProducts.values), listener)
    }

    /**
     * Hands over the same whole cache, in-app entries included; choosing the subscription entries
     * is left to the base implementation.
     */
    override fun getSubscriptionProductInfo(listener: IAPV4ProductInfoListener) {
        Logger.i("[HiveIAP] PlayStore getSubscriptionProductInfo")
        internalSubscriptionProductInfo("PlayStore",
                ArrayList(playStoreProducts.values), listener)
    }

    /**
     * Runs the connection and SKU queries in order: connect, then skip if already initialized,
     * then consumables, then subscriptions. Any failure stops the sequence, sets isInitialized to
     * false and reports an error code. The listener is called exactly once on every path.
     */
    override fun marketConnect(listener: IAPV4MarketInfoListener) {
        Logger.i("[HiveIAP] PlayStore marketConnect")

        // check pids
        val marketTypes = ArrayList<IAPV4.IAPV4Type>()
                .apply { add(IAPV4.IAPV4Type.GOOGLE_PLAYSTORE) }
        // When both pid lists are empty, the failure is reported synchronously on the caller's
        // thread and the billing client is never touched.
        if (market.marketPidList.isEmpty() && market.marketSubscriptionPidList.isEmpty()) {
            Logger.e("[HiveIAP] PlayStore pids is nothing.")
            isInitialized = false
            listener.onIAPV4MarketInfo(ResultAPI(
                    ResultAPI.NETWORK,
                    ResultAPI.Code.IAPV4FailMarketConnect,
                    "[HiveIAP] PlayStore pids is nothing")
                    , marketTypes)
            return
        } else {
            // Only in-app pids are logged here; subscription pids are not.
            for (pid in market.marketPidList) {
                Logger.i("[HiveIAP] PlayStore pid : $pid")
            }
        }

        // Every listener call below switches to the main dispatcher first.
        CoroutineScope(defaultDispatcher).launch {
            Logger.i("[HiveIAP] PlayStore starting setup")
            // The connection is attempted on every call, even when an earlier call already
            // initialized, so the skip below happens only after a working connection.
            if (!playStoreHelper.awaitStartConnection()) {
                Logger.w("[HiveIAP] PlayStore connection failed")
                isInitialized = false
                withContext(mainDispatcher) {
                    listener.onIAPV4MarketInfo(ResultAPI(
                            ResultAPI.RESPONSE_FAIL,
                            ResultAPI.Code.IAPV4PlayStoreSetupFail,
                            "[HiveIAP] PlayStore connection failed"),
                            marketTypes)
                }
                return@launch
            }

            // products were already loaded by an earlier connection
            if (this@PlayStore.isInitialized) {
                Logger.i("[HiveIAP] PlayStore was isInitialized, skip.")
                withContext(mainDispatcher) {
                    listener.onIAPV4MarketInfo(ResultAPI(
                            ResultAPI.SUCCESS,
                            ResultAPI.Code.Success,
                            "[HiveIAP] PlayStore success (skip)"),
                            marketTypes)
                }
                return@launch
            }

            // Consumable
            val inAppSubsList = ArrayList<String>()
            // Copies the in-app pids into a fresh list that is passed to the helper.
            for (marketPid in market.marketPidList) {
                inAppSubsList.add(marketPid)
            }
            val consumable = playStoreHelper.awaitQueryConsumableSkuDetails(inAppSubsList)
            // apply returns the same list, so querySuccess1 is null only when the helper returned
            // null; an empty list counts as success. For example, pids [a, b] with details only
            // for a put a in the cache, log b as "does not exist", and still continue.
            val querySuccess1 = consumable?.apply {

                for (skuDetail in consumable) {
                    playStoreProducts[skuDetail.sku] = PlayStoreProduct(skuDetail)
                    Logger.d(
                            "[HiveIAP] PlayStore consumable playStoreProducts[${skuDetail.sku}]: $skuDetail")
                }

                // log for check
                for (marketPid in market.marketPidList) {
                    if (playStoreProducts.containsKey(marketPid)) {
                        Logger.v(
                                "[HiveIAP] PlayStore consumable playStoreProducts[$marketPid]: ${playStoreProducts[marketPid]}")
                    } else {
                        Logger.v(
                                "[HiveIAP] PlayStore consumable playStoreProducts[$marketPid]: does not exist")
                    }
                }
            }

            // A null result means the helper's query failed; nothing was cached by this step.
            if (querySuccess1 == null) {
                Logger.w("[HiveIAP] PlayStore consumable query sku detail error")
                isInitialized = false
                withContext(mainDispatcher) {
                    listener.onIAPV4MarketInfo(ResultAPI(
                            ResultAPI.RESPONSE_FAIL,
                            ResultAPI.Code.IAPV4PlayStoreQueryInventoryFail,
                            "[HiveIAP] PlayStore consumable query sku detail error"),
                            marketTypes)
                }
                return@launch
            }

            // Subscription
            val subs = ArrayList<String>()
            // With no subscription pids the subscription query is skipped entirely and counts as
            // success.
            if (market.marketSubscriptionPidList.isNotEmpty()) {

                for (marketPid in market.marketSubscriptionPidList) {
                    subs.add(marketPid)
                }
                // await
                val subscriptionList =
                        playStoreHelper.awaitQuerySubsSkuDetails(subs)
                // Same null-versus-empty rule as the consumable query: an empty result still
                // succeeds.
                val querySuccess2 = subscriptionList?.apply {

                    for (skuDetail in subscriptionList) {
                        playStoreProducts[skuDetail.sku] = PlayStoreProduct(skuDetail)
                        Logger.d(
                                "[HiveIAP] PlayStore subs playStoreProducts[${skuDetail.sku}]: $skuDetail")
                    }

                    // log for check
                    for (marketPid in market.marketSubscriptionPidList) {
                        if (playStoreProducts.containsKey(marketPid)) {
                            Logger.v(
                                    "[HiveIAP] PlayStore subs playStoreProducts[$marketPid]: ${playStoreProducts[marketPid]}")
                        } else {
                            Logger.v(
                                    "[HiveIAP] PlayStore subs playStoreProducts[$marketPid]: does not exist")
                        }
                    }
                }

                // When this branch is taken, the consumable entries from this call remain cached
                // although isInitialized is false; the next connect queries again and overwrites
                // them by sku.
                if (querySuccess2 == null) {
                    Logger.w("[HiveIAP] PlayStore subs query sku detail error")
                    isInitialized = false
                    withContext(mainDispatcher) {
                        listener.onIAPV4MarketInfo(ResultAPI(
                                ResultAPI.RESPONSE_FAIL,
                                ResultAPI.Code.IAPV4PlayStoreQueryInventoryFail,
                                "[HiveIAP] PlayStore subs query sku detail error"),
                                marketTypes)
                    }
                    return@launch
                }
            }

            Logger.i(
                    "[HiveIAP] PlayStore Query inventory was successful. setup finished.")

            // Set before the listener runs, so code reacting to the success callback already sees
            // the market as initialized.
            isInitialized = true
            withContext(mainDispatcher) {
                listener.onIAPV4MarketInfo(ResultAPI(
                        ResultAPI.SUCCESS,
                        ResultAPI.Code.Success,
                        "[HiveIAP] PlayStore success"),
                        marketTypes)
            }
        }
    }

    /**
     * The base class resumes first and the helper second; onPause below uses the reverse order.
     */
    override fun onResume(activity: Activity) {
        super.onResume(activity)
        Logger.v("[HiveIAP] PlayStore resume")
        playStoreHelper.onResume()
    }

    override fun onPause(activity: Activity) {
        Logger.v("[HiveIAP] PlayStore pause")
        playStoreHelper.onPause()
        super.onPause(activity)
    }

    /**
     * Clearing isInitialized makes the next marketConnect query SKU details again. The flags are
     * cleared so that an interrupted purchase or restore cannot block later calls.
     */
    override fun onDestroy(activity: Activity) {
        Logger.v("[HiveIAP] PlayStore destroy")
        isInitialized = false
        isPurchasing = false
        isRestoring = false
        playStoreHelper.onDestroy()
        super.onDestroy(activity)
    }

    @Synchronized
    override fun purchase(marketPid: String, additionalInfo: String?, listener: IAPV4PurchaseListener) {
        Logger.i("[HiveIAP] PlayStore purchase: $marketPid")
        if (isPurchasing) {
            Logger.e("[HiveIAP] PlayStore purchase error: now Purchasing!")
            IAPV4Impl.onPurchaseFinish(
                    ResultAPI(
                            ResultAPI.IN_PROGRESS,
                            ResultAPI.Code.IAPV4InProgressPurchasing,
                            "[HiveIAP] PlayStore purchase error: now Purchasing!"),
                    null,
                    listener
            )
            return
        }

        if (isRestoring) {
            Logger.e("[HiveIAP] PlayStore purchase error: now Restoring!")
            IAPV4Impl.onPurchaseFinish(
                    ResultAPI(
                            ResultAPI.IN_PROGRESS,
                            ResultAPI.Code.IAPV4InProgressRestoring,
                            "[HiveIAP] PlayStore purchase error: now Restoring!"),
                    null,
                    listener
            )
            return
        }

        // Both the base class's product info and the cached SKU details are required. A pid that
        // is not blank but was never returned by marketConnect still fails with
        // IAPV4EmptyParamMarketPID.
        val productInfo = getProductInfo(marketPid)
        val product = playStoreProducts[marketPid]
        val skuDetail = product?.skuDetails
        if (marketPid.isBlank() || productInfo == null || skuDetail == null) {
            Logger.w(
                    "[HiveIAP] PlayStore purchase error: need product info for market pid: $marketPid")
            IAPV4Impl.onPurchaseFinish(
                    ResultAPI(
                            ResultAPI.INVALID_PARAM,
                            ResultAPI.Code.IAPV4EmptyParamMarketPID,
                            "[HiveIAP] PlayStore purchase error: need product info for market pid"),
                    null,
                    listener
            )
            return
        }

        Logger.i("[HiveIAP] PlayStore Purchasing: $marketPid")
        // set purchaseState
        isPurchasing = true

        playStoreHelper.purchaseFlow(HiveActivity.recentActivity,
                skuDetail,
                null,
                IAPV4Impl.getObfuscatedAccountId(HiveLifecycle.account),
                { billingResult, purchase ->
                    finishPurchase(product, billingResult, purchase, listener)
                })

    }

    /**
     * Only the flag checks run under the lock. The product lookup, the owned-subscription query
     * and setting isPurchasing happen later inside the coroutine.
     */
    @Synchronized
    override fun purchaseSubscriptionUpdate(
            marketPid: String, oldMarketPid: String?,
            additionalInfo: String?,
            listener: IAPV4PurchaseListener) {
        Logger.i("[HiveIAP] PlayStore purchaseSubscriptionUpdate: $marketPid / $oldMarketPid")
        if (isPurchasing) {
            Logger.e("[HiveIAP] PlayStore purchaseSubscriptionUpdate error: now Purchasing!")
            IAPV4Impl.onPurchaseFinish(
                    ResultAPI(
                            ResultAPI.IN_PROGRESS,
                            ResultAPI.Code.IAPV4InProgressPurchasing,
                            "[HiveIAP] PlayStore purchaseSubscriptionUpdate error: now Purchasing!"),
                    null,
                    listener
            )
            return
        }

        if (isRestoring) {
            Logger.e("[HiveIAP] PlayStore purchaseSubscriptionUpdate error: now Restoring!")
            IAPV4Impl.onPurchaseFinish(
                    ResultAPI(
                            ResultAPI.IN_PROGRESS,
                            ResultAPI.Code.IAPV4InProgressRestoring,
                            "[HiveIAP] PlayStore purchaseSubscriptionUpdate error: now Restoring!"),
                    null,
                    listener
            )
            return
        }

        CoroutineScope(defaultDispatcher).launch {

            val productInfo = getProductInfo(marketPid)
            val product = playStoreProducts[marketPid]
            val skuDetail = product?.skuDetails
            // oldPurchase is the first owned subscription whose sku equals oldMarketPid. It is
            // null when oldMarketPid is null, when nothing matches, or when the purchases list is
            // null, and the flow then receives null as in a plain purchase.
            val queryPurchaseSubscription = playStoreHelper.queryPurchases(BillingClient.SkuType.SUBS)
            val oldPurchase =
                    queryPurchaseSubscription.purchasesList?.firstOrNull {
                        it.sku == oldMarketPid
                    }


            // Validation runs after the owned-subscription query, so an invalid pid still costs
            // one queryPurchases call.
            if (marketPid.isBlank() || productInfo == null || skuDetail == null) {
                Logger.w(
                        "[HiveIAP] PlayStore purchaseSubscriptionUpdate error: need product info for market pid: $marketPid")
                IAPV4Impl.onPurchaseFinish(
                        ResultAPI(
                                ResultAPI.INVALID_PARAM,
                                ResultAPI.Code.IAPV4EmptyParamMarketPID,
                                "[HiveIAP] PlayStore purchaseSubscriptionUpdate error: need product info for market pid"),
                        null,
                        listener
                )
                return@launch
            }

            Logger.i("[HiveIAP] PlayStore purchaseSubscriptionUpdate")
            // set purchaseState
            isPurchasing = true

            playStoreHelper.purchaseFlow(HiveActivity.recentActivity,
                    skuDetail,
                    oldPurchase,
                    IAPV4Impl.getObfuscatedAccountId(HiveLifecycle.account),
                    { billingResult, purchase2 ->
                        finishPurchase(product, billingResult, purchase2, listener)
                    })
        }
    }

    /**
     * Maps the billing response to a ResultAPI and builds a receipt only for a completed purchase.
     * It then clears both flags and reports through IAPV4Impl.onPurchaseFinish. It is reached only
     * through the helper's purchaseFlow callback.
     */
    private fun finishPurchase(
            product: PlayStoreProduct?,
            billingResult: BillingResult,
            purchase: Purchase?,
            listener: IAPV4PurchaseListener) {

        Logger.i("[HiveIAP] PlayStore finishPurchase: " +
                         "${billingResult.responseCode} " +
                         "(${billingResult.debugMessage})")
        Logger.iL("\n" +
                          "    purchase: $purchase")

        // The mapping is: OK goes by the purchase state; USER_CANCELED gives CANCELED;
        // ITEM_ALREADY_OWNED gives NEED_RESTORE; every other code gives RESPONSE_FAIL with
        // IAPV4FailPayment.
        val resultApi1 = when (billingResult.responseCode) {
            BillingResponseCode.OK -> {
                // An OK response without a Purchase object is still reported as a payment failure.
                if (null == purchase) {
                    val message =
                            "[HiveIAP] PlayStore purchase failed: ${billingResult.responseCode}"
                    Logger.w(message)
                    ResultAPI(ResultAPI.RESPONSE_FAIL,
                            ResultAPI.Code.IAPV4FailPayment,
                            message) // fail
                } else {
                    // on OK the purchase state still has to be checked:
                    // PENDING, PURCHASED or UNSPECIFIED_STATE
                    when (purchase.purchaseState) {
                        // A pending purchase is reported as ITEM_PENDING. Because the receipt
                        // check below requires PURCHASED, no receipt is sent with it.
                        Purchase.PurchaseState.PENDING -> {
                            Logger.d("[HiveIAP] PlayStore purchase PENDING")
                            ResultAPI(ResultAPI.ITEM_PENDING,
                                    ResultAPI.Code.IAPV4PlayStorePending,
                                    "[HiveIAP] PlayStore purchase PENDING")
                        }

                        Purchase.PurchaseState.PURCHASED -> {
                            Logger.d("[HiveIAP] PlayStore purchase successful")
                            ResultAPI(ResultAPI.SUCCESS,
                                    ResultAPI.Code.Success,
                                    "[HiveIAP] PlayStore purchase successful")
                        }
                        else -> {
                            val message =
                                    "[HiveIAP] PlayStore purchase UNSPECIFIED_STATE"
                            Logger.w(message)
                            ResultAPI(ResultAPI.RESPONSE_FAIL,
                                    ResultAPI.Code.IAPV4FailPayment,
                                    message)
                        }
                    }
                }
            }
            BillingResponseCode.USER_CANCELED -> {
                Logger.w("[HiveIAP] PlayStore purchase user canceled")
                ResultAPI(ResultAPI.CANCELED,
                        ResultAPI.Code.IAPV4CancelPayment,
                        "[HiveIAP] PlayStore purchase user canceled")
            }
            // The item is already owned, so the caller is told to restore rather than buy again.
            BillingResponseCode.ITEM_ALREADY_OWNED -> {
                val message =
                        "[HiveIAP] PlayStore purchase BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED"
                Logger.w(message)
                ResultAPI(ResultAPI.NEED_RESTORE,
                        ResultAPI.Code.IAPV4NeedRestore,
                        message)
            }
            else -> {
                val message =
                        "[HiveIAP] PlayStore purchase failed: ${billingResult.responseCode}"
                Logger.w(message)
                ResultAPI(ResultAPI.RESPONSE_FAIL,
                        ResultAPI.Code.IAPV4FailPayment,
                        message) // fail
            }
        }

        // A receipt needs a success result and the PURCHASED state. productInfo is looked up by
        // purchase.sku, but product comes from the caller. If either one is missing, success is
        // reported with a null receipt.
        val receiptIAPV4 = if (resultApi1.isSuccess && purchase != null
                && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            val marketPid = purchase.sku
            val productInfo = getProductInfo(marketPid)
            if (null != productInfo && null != product) {
                PlayStoreReceipt(productInfo, product, purchase)
            } else {
                null
            }
        } else {
            null
        }

        // Both flags are cleared before the listener is reached, so a new purchase started from
        // inside the callback is not refused as in progress.
        isPurchasing = false
        isRestoring = false
        IAPV4Impl.onPurchaseFinish(resultApi1, receiptIAPV4, listener)
    }

    /**
     * Restores in-app purchases; the lock covers internalRestore's flag check and the setting of
     * isRestoring.
     */
    @Synchronized
    override fun restore(listener: IAPV4RestoreListener) {
        internalRestore(BillingClient.SkuType.INAPP, listener)
    }

    /**
     * The same restore, run for the subscription type.
     */
    @Synchronized
    override fun restoreSubscription(listener: IAPV4RestoreListener) {
        internalRestore(BillingClient.SkuType.SUBS, listener)
    }

    /**
     * Checks the flags, marks the restore as running, and then queries owned purchases of the
     * given type in the background. Every path through the coroutine clears isRestoring before
     * reporting.
     */
    private fun internalRestore(type: String,
                                listener: IAPV4RestoreListener) {
        Logger.i("[HiveIAP] PlayStore $type restore")

        // Both refusal messages mention restoreSubscription even when the type is in-app; only the
        // logged text includes the actual type.
        if (isPurchasing) {
            Logger.e(
                    "[HiveIAP] PlayStore $type restore error: now Purchasing!")
            IAPV4Impl.onRestoreFinish(
                    ResultAPI(
                            ResultAPI.IN_PROGRESS,
                            ResultAPI.Code.IAPV4InProgressPurchasing,
                            "[HiveIAP] PlayStore restoreSubscription error: now Purchasing!"),
                    null,
                    listener
            )
            return
        }
        if (isRestoring) {
            Logger.e("[HiveIAP] PlayStore $type restore error: now Restoring!")
            IAPV4Impl.onRestoreFinish(
                    ResultAPI(
                            ResultAPI.IN_PROGRESS,
                            ResultAPI.Code.IAPV4InProgressRestoring,
                            "[HiveIAP] PlayStore restoreSubscription error: now Restoring!"),
                    null,
                    listener
            )
            return
        }

        // set purchaseState
        isRestoring = true

        CoroutineScope(defaultDispatcher).launch {
            try {
                val purchaseResult = playStoreHelper.queryPurchases(type)
                val purchases = purchaseResult.purchasesList
                // A usable result needs both an OK code and a non-null purchases list; anything
                // else goes to the failure branch below.
                if (purchaseResult.responseCode == BillingResponseCode.OK
                        && purchases != null) {
                    Logger.d(
                            "[HiveIAP] PlayStore $type restore query was successful.")
                    val purchasedList = ArrayList<IAPV4Receipt>()

                    // Null entries are skipped, and only PURCHASED entries whose sku is in the
                    // cache and known to the base class become receipts. For example, one known
                    // purchased, one pending and one unknown purchased sku give a list of size 1,
                    // which is reported as success.
                    for (p in purchases) {
                        if (p == null) {
                            continue
                        }
                        if (p.purchaseState == Purchase.PurchaseState.PURCHASED) {
                            val product = playStoreProducts[p.sku]
                            val productInfo = getProductInfo(p.sku)
                            if (product == null || productInfo == null) {
                                Logger.e("[HiveIAP] PlayStore $type restored but unknown product: (${p.sku})")
                                continue
                            } else {
                                purchasedList.add(PlayStoreReceipt(productInfo, product, p))
                            }
                        }
                    }

                    // The list is also empty when every owned purchase was pending or unknown, so
                    // those cases report RESTORE_NOT_OWNED as well.
                    if (purchasedList.isEmpty()) {
                        Logger.i("[HiveIAP] PlayStore $type restore not owned.")

                        isRestoring = false
                        IAPV4Impl.onRestoreFinish(
                                ResultAPI(
                                        ResultAPI.RESTORE_NOT_OWNED,
                                        ResultAPI.Code.IAPV4NothingToRestore,
                                        "[HiveIAP] PlayStore $type restore not owned"),
                                null,
                                listener)
                    } else {
                        Logger.i("[HiveIAP] PlayStore $type restore owned. : ${purchasedList.size}")
                        isRestoring = false
                        // A default-constructed ResultAPI is reported together with the receipts.
                        IAPV4Impl.onRestoreFinish(
                                ResultAPI(),
                                purchasedList,
                                listener)
                    }
                } else {
                    // The logged code and message come from the nested billingResult, while the
                    // branch was chosen by purchaseResult.responseCode.
                    val message =
                            "[HiveIAP] PlayStore $type restore queryPurchases failed: " +
                                    "${purchaseResult.billingResult.responseCode} (${purchaseResult.billingResult.debugMessage})"
                    Logger.w(message)

                    // set purchaseState
                    isRestoring = false
                    IAPV4Impl.onRestoreFinish(
                            ResultAPI(
                                    ResultAPI.RESPONSE_FAIL,
                                    ResultAPI.Code.IAPV4FailToRestore,
                                    message),
                            null,
                            listener)
                }
            } catch (e: Throwable) {
                val message = "[HiveIAP] PlayStore $type restore queryPurchases exception: $e"
                Logger.w(message)

                // set purchaseState
                isRestoring = false
                IAPV4Impl.onRestoreFinish(
                        ResultAPI(ResultAPI.RESPONSE_FAIL,
                                ResultAPI.Code.IAPV4FailToRestore,
                                message),
                        null,
                        listener)
            }
        }
    }

    /**
     * Consumes an in-app item or acknowledges any other purchase for the given market pid,
     * then reports the result to the listener.
     */
    @Synchronized
    override fun transactionFinish(marketPid: String,
                                   listener: IAPV4TransactionFinishListener) {
        // No isPurchasing or isRestoring check is made here, so this can run while a purchase or
        // restore is in progress.
        Logger.v("[HiveIAP] PlayStore transactionFinish : $marketPid")

        CoroutineScope(defaultDispatcher).launch {
            val product = playStoreProducts[marketPid]
            val productInfo = getProductInfo(marketPid)

            val responseCode: Int
            var receiptIAPV4: IAPV4Receipt? = null
            // An uncached or unknown pid makes no billing call. ITEM_UNAVAILABLE then falls into
            // the else branch below and is reported as a RESPONSE_FAIL "consume failed".
            if (product == null || productInfo == null) {
                responseCode = BillingResponseCode.ITEM_UNAVAILABLE
            } else {
                // The choice depends on the cached product's type. Both helper calls look the
                // purchase up by marketPid and return the billing result together with the
                // purchase, if one was found.
                val (billingResult, purchase) = if (product.type != BillingClient.SkuType.INAPP) {
                    playStoreHelper.awaitAcknowledgePurchase(marketPid)
                } else {
                    playStoreHelper.awaitConsumePurchase(marketPid)
                }
                // A receipt is built only when the result is OK and a purchase was returned. An OK
                // result without a purchase still reports success, with a null receipt.
                if (billingResult.responseCode == BillingResponseCode.OK && purchase != null) {
                    receiptIAPV4 = PlayStoreReceipt(productInfo, product, purchase)
                }
                responseCode = billingResult.responseCode
            }

            // OK gives SUCCESS; ITEM_NOT_OWNED gives NOT_OWNED; every other code, including the
            // ITEM_UNAVAILABLE set above, gives RESPONSE_FAIL. The last two share
            // IAPV4PlayStoreFinishFail.
            val resultApi = when (responseCode) {
                BillingResponseCode.OK -> {
                    Logger.i("[HiveIAP] PlayStore transactionFinish successful")
                    ResultAPI(ResultAPI.SUCCESS,
                            ResultAPI.Code.Success,
                            "[HiveIAP] PlayStore transactionFinish successful")
                }
                BillingResponseCode.ITEM_NOT_OWNED -> {
                    val message =
                            "[HiveIAP] PlayStore transactionFinish - not owned purchase item : $marketPid"
                    Logger.d(message)
                    ResultAPI(ResultAPI.NOT_OWNED,
                            ResultAPI.Code.IAPV4PlayStoreFinishFail,
                            message)
                }
                else -> {
                    val message =
                            "[HiveIAP] PlayStore transactionFinish consume failed: $responseCode"
                    Logger.w(message)
                    ResultAPI(ResultAPI.RESPONSE_FAIL,
                            ResultAPI.Code.IAPV4PlayStoreFinishFail,
                            message)
                }
            }

            // Reported from the background coroutine and not switched to the main dispatcher,
            // unlike marketConnect's listener.
            IAPV4Impl.onTransactionFinish(
                    resultApi,
                    marketPid,
                    receiptIAPV4,
                    listener)
        }
    }
}

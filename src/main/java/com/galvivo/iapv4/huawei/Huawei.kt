/*
 * Connects the shared in-app purchase layer to Huawei's store and reports every outcome through
 * IAPV4Impl callbacks or the given listener instead of return values. marketConnect checks the
 * store environment, then loads product details for the configured consumable and subscription ids
 * into a shared map and marks the market initialized. purchase and purchaseSubscriptionUpdate both
 * run internalPurchase, which needs that map filled, blocks overlapping purchases with a flag, and
 * maps the store's order status onto result codes. restore and restoreSubscription list owned
 * purchases of one price type and turn the known ones into receipts. transactionFinish consumes an
 * owned consumable, or reports success at once for a subscription.
 */
package com.galvivo.iapv4.huawei

import android.app.Activity
import android.content.Intent
import com.galvivo.IAPV4
import com.galvivo.IAPV4.IAPV4MarketInfoListener
import com.galvivo.IAPV4.IAPV4ProductInfoListener
import com.galvivo.IAPV4.IAPV4PurchaseListener
import com.galvivo.IAPV4.IAPV4Receipt
import com.galvivo.IAPV4.IAPV4RestoreListener
import com.galvivo.IAPV4.IAPV4TransactionFinishListener
import com.galvivo.IAPV4.IAPV4Type
import com.galvivo.ResultAPI
import com.galvivo.ResultAPI.Code.*
import com.galvivo.ResultAPI.Companion.CANCELED
import com.galvivo.ResultAPI.Companion.INVALID_PARAM
import com.galvivo.ResultAPI.Companion.IN_PROGRESS
import com.galvivo.ResultAPI.Companion.NEED_RESTORE
import com.galvivo.ResultAPI.Companion.NETWORK
import com.galvivo.ResultAPI.Companion.RESPONSE_FAIL
import com.galvivo.ResultAPI.Companion.RESTORE_NOT_OWNED
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.iapv4.BaseMarketAPI
import com.galvivo.iapv4.IAPV4Impl
import com.huawei.hms.iap.IapClient
import com.huawei.hms.iap.entity.InAppPurchaseData
import com.huawei.hms.iap.entity.OrderStatusCode

/**
 * A class handles payments using Huawei IAP.
 */
object Huawei : BaseMarketAPI() {

    /**
     * Single helper through which every store call in this object is made: environment check,
     * product query, purchase intent, owned-purchase query and consumption.
     */
    private val huaweiStoreHelper = HuaweiStoreHelper()

    /**
     * Keyed by store product id and written only by marketConnect; purchase, transactionFinish and
     * both product-info getters read it. Until a connect succeeds it is empty, so purchase answers
     * INVALID_PARAM and transactionFinish answers IAPV4ProductNotExist. A later connect overwrites
     * entries but never removes old ones.
     */
    private val huaweiStoreProducts = mutableMapOf<String, HuaweiStoreProduct>()

    /**
     * True from the moment a purchase intent is requested until its callback runs, so a second
     * purchase started in between is answered with IN_PROGRESS.
     */
    private var isPurchasing = false

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        // Passes every argument to the helper unchanged; nothing is decided here.
        huaweiStoreHelper.onActivityResult(activity = activity,
            requestCode = requestCode,
            resultCode = resultCode,
            data = data)
    }

    override fun purchase(marketPid: String, additionalInfo: String?, listener: IAPV4PurchaseListener) {
        internalPurchase(marketPid, additionalInfo, listener)
    }

    /**
     * oldMarketPid is only logged; the update runs as an ordinary purchase of marketPid with the
     * same path and checks as purchase.
     */
    override fun purchaseSubscriptionUpdate(
        marketPid: String,
        oldMarketPid: String?,
        additionalInfo: String?,
        listener: IAPV4.IAPV4PurchaseListener,
    ) {
        LoggerImpl.vL("[HiveIAP] Huawei purchaseSubscriptionUpdate: $marketPid, old: $oldMarketPid, additionalInfo: $additionalInfo")
        LoggerImpl.vR("[HiveIAP] Huawei purchaseSubscriptionUpdate: $marketPid, old: $oldMarketPid, additionalInfo: ")

        internalPurchase(marketPid, additionalInfo, listener)
    }

    /**
     * Order of steps: reject if a purchase is pending, look up product data, set the busy flag,
     * then hand off to the store and map the order status once its callback arrives.
     */
    private fun internalPurchase(marketPid: String, additionalInfo: String?, listener: IAPV4PurchaseListener) {
        if (isPurchasing) {
            val message = "[HiveIAP] Huawei purchase error: now Purchasing!"

            LoggerImpl.e(message)

            val result = ResultAPI(
                responseCode = IN_PROGRESS,
                errorCode = IAPV4InProgressPurchasing,
                message = message
            )

            IAPV4Impl.onPurchaseFinish(result, null, listener)

            return
        }

        // getProductInfo(marketPid) comes from BaseMarketAPI; the Huawei store product is looked
        // up only when it returns non-null, so both must exist for the purchase to go ahead.
        val product = getProductInfo(marketPid)

        val storeProduct = if (product != null) {
            LoggerImpl.i("[HiveIAP] Huawei purchase marketPid: $marketPid")
            huaweiStoreProducts[marketPid]
        } else {
            null
        }

        // A blank pid, a pid the base class does not know, or one never loaded into
        // huaweiStoreProducts all give INVALID_PARAM with IAPV4EmptyParamMarketPID. isPurchasing
        // is still false at this point.
        if (marketPid.isBlank() || product == null || storeProduct == null) {
            val message = "[HiveIAP] Huawei purchase error: need product info for market pid: $marketPid, $product, $storeProduct"

            LoggerImpl.wL(message)
            LoggerImpl.wR("[HiveIAP] Huawei purchase error: need product info for market pid:")

            val result = ResultAPI(
                responseCode = INVALID_PARAM,
                errorCode = IAPV4EmptyParamMarketPID,
                message = message
            )

            IAPV4Impl.onPurchaseFinish(result, null, listener)

            return
        }

        LoggerImpl.iL("[HiveIAP] Huawei purchase: $marketPid, additionalInfo: $additionalInfo")
        LoggerImpl.iR("[HiveIAP] Huawei purchase: $marketPid, additionalInfo: ")

        // Set only after every check has passed, so an early rejection never blocks a later
        // purchase.
        isPurchasing = true

        // The callback says whether the intent flow itself worked and, if so, carries the store's
        // order result; receipt stays null unless the status is ORDER_STATE_SUCCESS.
        huaweiStoreHelper.createPurchaseIntent(storeProduct.huaweiProduct, additionalInfo) { succeed, error, purchaseResultInfo ->
            var receipt: HuaweiReceipt? = null

            val result = if (succeed && purchaseResultInfo != null) {
                when (purchaseResultInfo.returnCode) {
                    OrderStatusCode.ORDER_STATE_FAILED -> {
                        ResultAPI(
                            responseCode = RESPONSE_FAIL,
                            errorCode = IAPV4FailPayment,
                            message = "[HiveIAP] Huawei purchase failed. ${purchaseResultInfo.errMsg}"
                        )
                    }

                    OrderStatusCode.ORDER_STATE_SUCCESS -> {
                        // The receipt holds the raw purchase data and its signature exactly as the
                        // store returned them, paired with the base product info.
                        receipt = HuaweiReceipt(market.iapType,
                            product,
                            purchaseResultInfo.inAppPurchaseData,
                            purchaseResultInfo.inAppDataSignature)

                        ResultAPI()
                    }

                    OrderStatusCode.ORDER_STATE_CANCEL -> {
                        ResultAPI(
                            responseCode = CANCELED,
                            errorCode = IAPV4CancelPayment,
                            message = "[HiveIAP] Huawei purchase canceled. ${purchaseResultInfo.errMsg}"
                        )
                    }

                    // An already owned product maps to NEED_RESTORE, pointing the caller to a
                    // restore instead of a new purchase.
                    OrderStatusCode.ORDER_PRODUCT_OWNED -> {
                        ResultAPI(
                            responseCode = NEED_RESTORE,
                            errorCode = IAPV4NeedRestore,
                            message = "[HiveIAP] Huawei need restore. ${purchaseResultInfo.errMsg}"
                        )
                    }

                    else -> {
                        // Any other status is reported as a payment failure, with the raw return
                        // code in the message, e.g. "failed.(42): ..." for a code of 42.
                        ResultAPI(
                            responseCode = RESPONSE_FAIL,
                            errorCode = IAPV4FailPayment,
                            message = "[HiveIAP] Huawei purchase failed.(${purchaseResultInfo.returnCode}): ${purchaseResultInfo.errMsg}"
                        )
                    }
                }
            } else {
                // Reached when the helper reports failure or gives no result info; error is
                // whatever the helper passed and may be null in the message.
                val message = "[HiveIAP] Huawei purchase failed: $error"
                LoggerImpl.w(message)

                ResultAPI(
                    responseCode = RESPONSE_FAIL,
                    errorCode = IAPV4FailPayment,
                    message = message
                )
            }

            // Cleared before the listener runs, so a listener that starts another purchase is not
            // rejected as in progress.
            isPurchasing = false

            IAPV4Impl.onPurchaseFinish(result, receipt, listener)
        }
    }

    override fun restore(listener: IAPV4RestoreListener) {
        LoggerImpl.v("[HiveIAP] Huawei restore")

        internalRestore(IapClient.PriceType.IN_APP_CONSUMABLE, listener)
    }

    override fun restoreSubscription(listener: IAPV4RestoreListener) {
        LoggerImpl.v("[HiveIAP] Huawei restoreSubscription")

        internalRestore(IapClient.PriceType.IN_APP_SUBSCRIPTION, listener)
    }

    /**
     * Success with no owned purchases and success where none of the owned ids is known give the
     * same RESTORE_NOT_OWNED result; only a failed query yields RESPONSE_FAIL with null receipts.
     */
    private fun internalRestore(priceType: Int, listener: IAPV4RestoreListener) {
        // Each owned purchase is (productId, inAppPurchaseData, inAppDataSignature)
        huaweiStoreHelper.obtainOwnedPurchases(priceType) { succeed, error, purchases ->
            val result: ResultAPI
            // Null only when the query fails; an empty list on success means nothing could be
            // restored.
            val receipts: ArrayList<IAPV4Receipt>?

            if (succeed) {
                receipts = ArrayList()

                if (purchases.isEmpty()) {
                    result = ResultAPI(
                        responseCode = RESTORE_NOT_OWNED,
                        errorCode = IAPV4NothingToRestore
                    )
                } else {
                    // Owned ids the base class does not know are skipped without a log, e.g. three
                    // owned purchases with one unknown id give two receipts and a success result.
                    for (purchase in purchases) {
                        val product = getProductInfo(purchase.first)

                        if (product != null) {
                            val receipt = HuaweiReceipt(market.iapType,
                                product,
                                purchase.second,
                                purchase.third)

                            receipts.add(receipt)
                        }
                    }

                    // An empty list here means every owned purchase was unknown, which is reported
                    // like owning nothing.
                    result = if (receipts.isEmpty()) {
                        ResultAPI(
                            responseCode = RESTORE_NOT_OWNED,
                            errorCode = IAPV4NothingToRestore
                        )
                    } else {
                        ResultAPI()
                    }
                }
            } else {
                result = ResultAPI(
                    responseCode = RESPONSE_FAIL,
                    errorCode = IAPV4FailToRestore,
                    message = "[HiveIAP] Huawei restore failed. $error"
                )
                receipts = null
            }

            IAPV4Impl.onRestoreFinish(result, receipts, listener)
        }
    }

    /**
     * Subscriptions need no consumption, so they succeed at once without a receipt. Consumables
     * are handled by querying owned purchases of the product's price type again and consuming the
     * first one whose id equals marketPid.
     */
    override fun transactionFinish(marketPid: String, listener: IAPV4TransactionFinishListener) {
        LoggerImpl.v("[HiveIAP] Huawei transactionFinish : $marketPid")

        huaweiStoreProducts[marketPid]?.let { storeProduct ->
            if (storeProduct.huaweiProduct.priceType == IapClient.PriceType.IN_APP_SUBSCRIPTION) {
                LoggerImpl.d("[HiveIAP] Huawei transactionFinish subscription : $marketPid")

                val result = ResultAPI()

                IAPV4Impl.onTransactionFinish(result, marketPid, null, listener)
            } else {
                // The filter runs even when succeed is false; the branch below needs both a
                // successful query and at least one match.
                huaweiStoreHelper.obtainOwnedPurchases(storeProduct.huaweiProduct.priceType) { succeed, message, ownedPurchases ->
                    val consumeList = ownedPurchases.filter { it.first == marketPid }

                    if (succeed && consumeList.isNotEmpty()) {
                        try {
                            // The purchase token is parsed from the raw purchase data; if the
                            // InAppPurchaseData constructor throws on data it cannot parse, the
                            // catch below reports IAPV4ResponseError.
                            val purchaseToken = InAppPurchaseData(consumeList[0].second).purchaseToken

                            huaweiStoreHelper.consumeOwnedPurchase(purchaseToken) { consumed, error ->
                                if (consumed) {
                                    // The receipt is attached only if the base class still knows
                                    // the product; a successful consumption is reported as success
                                    // either way.
                                    val product = getProductInfo(marketPid)

                                    val receipt =
                                        if (product != null) HuaweiReceipt(market.iapType, product, consumeList[0].second, consumeList[0].third)
                                        else null

                                    val result = ResultAPI()
                                    IAPV4Impl.onTransactionFinish(result, marketPid, receipt, listener)
                                } else {
                                    // A consumption the store refuses is reported as
                                    // IAPV4ResponseError, and the purchase stays owned.
                                    val errorMessage = "[HiveIAP] Huawei transactionFinish failed : $error"
                                    LoggerImpl.w(errorMessage)

                                    val result = ResultAPI(
                                        responseCode = RESPONSE_FAIL,
                                        errorCode = IAPV4ResponseError,
                                        message = errorMessage
                                    )

                                    IAPV4Impl.onTransactionFinish(result, marketPid, null, listener)
                                }
                            }
                        } catch (e: Exception) {
                            val errorMessage = "[HiveIAP] Huawei transactionFinish (exception)- $e : $marketPid"
                            LoggerImpl.w(errorMessage)

                            val result = ResultAPI(
                                responseCode = RESPONSE_FAIL,
                                errorCode = IAPV4ResponseError,
                                message = errorMessage
                            )

                            IAPV4Impl.onTransactionFinish(result, marketPid, null, listener)
                        }
                    } else {
                        // Covers both a failed query and a successful one that holds no owned
                        // purchase for marketPid.
                        val errorMessage = "[HiveIAP] Huawei transactionFinish - not owned purchase item : $marketPid, ($message)"
                        LoggerImpl.w(errorMessage)

                        val result = ResultAPI(
                            responseCode = RESPONSE_FAIL,
                            errorCode = IAPV4FinishMarketPidEmpty,
                            message = errorMessage
                        )

                        IAPV4Impl.onTransactionFinish(result, marketPid, null, listener)
                    }
                }
            }
        } ?: kotlin.run {
            // Reached whenever marketPid was not loaded by marketConnect, whatever its price type.
            val message = "[HiveIAP] Huawei transactionFinish - store product missing : $marketPid"

            LoggerImpl.w(message)

            val result = ResultAPI(
                responseCode = RESPONSE_FAIL,
                errorCode = IAPV4ProductNotExist,
                message = message
            )

            IAPV4Impl.onTransactionFinish(result, marketPid, null, listener)
        }
    }

    override fun getProductInfo(listener: IAPV4ProductInfoListener) {
        LoggerImpl.v("[HiveIAP] Huawei getProductInfo")

        // Only consumables from the loaded map are passed on; internalProductInfo in the base
        // class builds the reply for the listener, and this method returns nothing itself.
        val list = ArrayList(huaweiStoreProducts.values.filter {
            it.huaweiProduct.priceType == IapClient.PriceType.IN_APP_CONSUMABLE
        })

        return internalProductInfo("Huawei", list, listener)
    }

    override fun getSubscriptionProductInfo(listener: IAPV4ProductInfoListener) {
        LoggerImpl.v("[HiveIAP] Huawei getSubscriptionProductInfo")

        // Only subscriptions from the loaded map are passed on, so a product never appears in both
        // product lists.
        val list = ArrayList(huaweiStoreProducts.values.filter {
            it.huaweiProduct.priceType == IapClient.PriceType.IN_APP_SUBSCRIPTION
        })

        return internalSubscriptionProductInfo("Huawei", list, listener)
    }

    override fun marketConnect(listener: IAPV4MarketInfoListener) {
        LoggerImpl.v("[Huawei] Huawei marketConnect")

        val iapTypes = ArrayList<IAPV4Type>()
        // The listener always gets a list holding just this market's type, on success and on
        // failure alike.
        iapTypes.add(market.iapType)

        when {
            // With no configured ids of either kind, the method fails before touching the store
            // and uses NETWORK as the response code.
            market.marketPidList.isEmpty() && market.marketSubscriptionPidList.isEmpty() -> {
                val errorMessage = "[HiveIAP] Huawei pids is nothing."

                LoggerImpl.e(errorMessage)
                isInitialized = false

                listener.onIAPV4MarketInfo(
                    ResultAPI(
                        responseCode = NETWORK,
                        errorCode = IAPV4FailMarketConnect,
                        message = errorMessage
                    ),
                    iapTypes
                )
                return
            }
        }

        // Steps: environment check, then one product query covering both id lists. Each failure
        // sets isInitialized to false and reports IAPV4FailMarketConnect.
        huaweiStoreHelper.isHuaweiEnvReady { ready ->
            if (ready) {
                huaweiStoreHelper
                    .obtainProductInfo(market.marketPidList, market.marketSubscriptionPidList) { succeed, consumableProductList, subscriptionProductList ->
                        if (succeed) {
                            try {
                                // Consumables and subscriptions share one map keyed by productId,
                                // so an id returned in both lists keeps the subscription entry,
                                // which is written second.
                                for (product in consumableProductList) {
                                    huaweiStoreProducts[product.productId] = HuaweiStoreProduct(product)
                                        .also {
                                            "[HiveIAP] Huawei consumable StoreProduct:\n $it".run {
                                                LoggerImpl.v(this)
                                            }
                                        }
                                }

                                for (product in subscriptionProductList) {
                                    huaweiStoreProducts[product.productId] = HuaweiStoreProduct(product)
                                        .also {
                                            "[HiveIAP] Huawei subscription StoreProduct:\n $it".run {
                                                LoggerImpl.v(this)
                                            }
                                        }
                                }

                                // Set only after every product has been stored, so an exception
                                // while building entries leaves the market uninitialized even if
                                // some entries were already written.
                                isInitialized = true
                                listener.onIAPV4MarketInfo(ResultAPI(), iapTypes)
                            } catch (e: Exception) {
                                val message = "[HiveIAP] Huawei obtain ProductInfo exception($e)."

                                LoggerImpl.e(message)
                                // Entries written before the exception stay in the map; only
                                // isInitialized records the failure.
                                isInitialized = false

                                listener.onIAPV4MarketInfo(
                                    ResultAPI(
                                        responseCode = RESPONSE_FAIL,
                                        errorCode = IAPV4FailMarketConnect,
                                        message = message
                                    ),
                                    iapTypes
                                )
                            }
                        } else {
                            val message = "[HiveIAP] Huawei obtain ProductInfo failed."
                            LoggerImpl.e(message)
                            isInitialized = false
                            listener.onIAPV4MarketInfo(
                                ResultAPI(
                                    responseCode = RESPONSE_FAIL,
                                    errorCode = IAPV4FailMarketConnect,
                                    message = message
                                ),
                                iapTypes
                            )
                        }
                    }
            } else {
                val message = "[HiveIAP] Huawei env not ready."
                LoggerImpl.e(message)
                // Without a ready environment no product query is made, and the map keeps whatever
                // an earlier connect stored.
                isInitialized = false
                listener.onIAPV4MarketInfo(
                    ResultAPI(
                        responseCode = RESPONSE_FAIL,
                        errorCode = IAPV4FailMarketConnect,
                        message = message
                    ),
                    iapTypes
                )
            }
        }
    }
}

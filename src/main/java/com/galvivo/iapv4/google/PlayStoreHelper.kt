/*
 * Wraps the Play Billing client in suspend calls for connecting, querying product details,
 * finding, acknowledging and consuming purchases, and launching a purchase flow. One BillingClient
 * is built on first access and cached in billingClientField; a failed setup, a dropped connection
 * or onDestroy ends it and clears the field, so the next access builds a new one. Most calls check
 * isReady and isConnected first and reconnect through awaitStartConnection. A launched purchase
 * reports back through purchaseListener, which the client's update listener or the onResume
 * timeout invokes once and clears; updates that arrive with no pending listener go to
 * purchaseUpdateListener instead.
 */
package com.galvivo.iapv4.google

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.galvivo.analytics.logger.LoggerImpl
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * activity is used to build the BillingClient; purchaseUpdateListener is invoked on the main
 * dispatcher for every purchase update that arrives while no purchase flow is waiting, whatever
 * its response code.
 */
internal class PlayStoreHelper(
    private val activity: Activity,
    internal val purchaseUpdateListener: () -> Unit
) {

    private val defaultDispatcher = Dispatchers.Default
    internal val mainDispatcher = Dispatchers.Main
    /**
     * Each read returns the cached client if there is one; otherwise it builds a new client,
     * stores it in billingClientField through apply, and returns it. Setting the field to null is
     * therefore how the rest of the class forces a fresh client.
     */
    private val billingClient: BillingClient
        get() = billingClientField ?: BillingClient.newBuilder(activity)
            .enablePendingPurchases()
            .setListener { billingResult, purchases ->
                CoroutineScope(defaultDispatcher).launch {
                    LoggerImpl.i("[HiveIAP] PlayStoreHelper billingResult: ${billingResult.responseCode} (${billingResult.debugMessage})")

                    val result = billingResult.responseCode
                    // This branch runs only while purchaseFlow has a launch waiting for its
                    // result.
                    purchaseListener?.let {
                        withContext(mainDispatcher) {
                            if (result == BillingResponseCode.OK && purchases != null) {
                                purchases.forEach { purchase ->
                                    LoggerImpl.iL("[HiveIAP] PlayStoreHelper Billing State Updated $purchase")
                                    LoggerImpl.iR("[HiveIAP] PlayStoreHelper Billing State Updated ")
                                }
                                // Only the first purchase is handed on; with two purchases in the
                                // update, both are logged but the listener sees just the first.
                                it(billingResult, purchases.first())
                            } else
                                it(billingResult, null)

                            // Clearing the listener makes it one-shot, and it also makes a pending
                            // onResume timeout find nothing to report.
                            purchaseListener = null
                        }
                    } ?: result.run {
                        if (this == BillingResponseCode.OK && purchases != null) {
                            purchases.forEach { purchase ->
                                LoggerImpl.iL("[HiveIAP] PlayStoreHelper PurchaseUpdated queued interwork://iap/iapupdated : $purchase")
                                LoggerImpl.iR("[HiveIAP] PlayStoreHelper PurchaseUpdated queued interwork://iap/iapupdated")
                            }
                        }

                        withContext(mainDispatcher) {
                            // Called for every such update, including failed response codes or a
                            // null purchase list.
                            purchaseUpdateListener()
                        }
                    }
                }
            }.build().apply {
                // Caches the freshly built client so later reads reuse it until the field is
                // cleared.
                billingClientField = this
            }

    /**
     * Backing store for billingClient; null means the next access builds a new client.
     */
    private var billingClientField: BillingClient? = null
    /**
     * Set by onPause and cleared by onResume; the onResume timeout fires only if no pause occurs
     * during its 5000 ms delay.
     */
    private var isPause = false
    /**
     * Callback for the purchase flow currently in progress; set only when launchBillingFlow
     * returns OK and cleared after its single invocation.
     */
    private var purchaseListener: ((BillingResult, Purchase?) -> Unit)? = null
    /**
     * True only after a setup callback with OK; reset on disconnect, setup failure or a connection
     * exception.
     */
    internal var isConnected = false

    //region Public Methods
    suspend fun awaitAcknowledgePurchase(productId: String): Pair<BillingResult, Purchase?> =
        suspendCancellableCoroutine {
            LoggerImpl.i("[HiveIAP] PlayStoreHelper awaitAcknowledgePurchase: $productId")
            CoroutineScope(defaultDispatcher).launch {
                awaitFindPurchase(productId, BillingClient.SkuType.SUBS).let { purchase ->
                    if (purchase == null) {
                        BillingResult.newBuilder()
                            .setResponseCode(BillingResponseCode.ITEM_NOT_OWNED)
                            .setDebugMessage("PlayStoreHelper awaitAcknowledgePurchase item not owned: $productId")
                            .build().let { billingResult ->
                                if (it.isActive)
                                    // The isActive check skips the resume when the caller's
                                    // coroutine was cancelled while the lookup ran.
                                    it.resume(Pair(billingResult, null))
                            }
                    } else {
                        AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken).build().let { params ->
                                billingClient.acknowledgePurchase(params) { billingResult ->
                                    LoggerImpl.i("[HiveIAP] PlayStoreHelper awaitAcknowledgePurchase Result: ${billingResult.responseCode} (${billingResult.debugMessage})")
                                    if (it.isActive)
                                        it.resume(Pair(billingResult, purchase))
                                }
                            }
                    }
                }
            }
        }

    /**
     * Same shape as awaitAcknowledgePurchase, but it searches one-time products and consumes the
     * purchase instead of acknowledging it.
     */
    suspend fun awaitConsumePurchase(productId: String): Pair<BillingResult, Purchase?> =
        suspendCancellableCoroutine {
            LoggerImpl.i("[HiveIAP] PlayStoreHelper awaitConsumePurchase: $productId")
            CoroutineScope(defaultDispatcher).launch {
                awaitFindPurchase(productId, BillingClient.SkuType.INAPP).let { purchase ->
                    if (purchase == null) {
                        BillingResult.newBuilder()
                            .setResponseCode(BillingResponseCode.ITEM_NOT_OWNED)
                            .setDebugMessage("PlayStoreHelper awaitConsumePurchase item not owned: $productId")
                            .build().let { billingResult ->
                                if (it.isActive)
                                    it.resume(Pair(billingResult, null))
                            }
                    } else {
                        ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken).build().let { params ->
                                billingClient.consumeAsync(params) { billingResult, _ ->
                                    LoggerImpl.i("[HiveIAP] PlayStoreHelper awaitConsumePurchase Result: ${billingResult.responseCode} (${billingResult.debugMessage})")
                                    if (it.isActive)
                                        it.resume(Pair(billingResult, purchase))
                                }
                            }
                    }
                }
            }
        }

    /**
     * Returns null if reconnecting fails or the query throws; otherwise whatever list the details
     * callback delivered.
     */
    suspend fun awaitQueryConsumableSkuDetails(productIdList: ArrayList<String>): List<SkuDetails>? =
        querySkuDetails(productIdList, BillingClient.SkuType.INAPP)

    suspend fun awaitQuerySubsSkuDetails(productIdList: ArrayList<String>): List<SkuDetails>? =
        querySkuDetails(productIdList, BillingClient.SkuType.SUBS)

    /**
     * Resumes true only when setup finishes with OK. Every failure path ends the client and clears
     * the field, so a later call builds a new client rather than reusing a failed one.
     */
    suspend fun awaitStartConnection(): Boolean = suspendCancellableCoroutine {
        LoggerImpl.i("[HiveIAP] PlayStoreHelper awaitStartConnection")
        CoroutineScope(mainDispatcher).launch {
            try {
                billingClient.startConnection(object : BillingClientStateListener {
                    // This can arrive after setup already resumed the caller; by then the
                    // continuation is complete, isActive is false, and only the state reset
                    // happens.
                    override fun onBillingServiceDisconnected() {
                        LoggerImpl.w("[HiveIAP] PlayStoreHelper onBillingServiceDisconnected")
                        isConnected = false
                        billingClientField?.endConnection()
                        billingClientField = null
                        if (it.isActive)
                            it.resume(false)
                    }

                    override fun onBillingSetupFinished(billingResult: BillingResult) {
                        LoggerImpl.d("[HiveIAP] PlayStoreHelper setup Result: ${billingResult.responseCode} (${billingResult.debugMessage})")
                        if (billingResult.responseCode == BillingResponseCode.OK) {
                            // Feature support is only logged; nothing here depends on it.
                            LoggerImpl.d("[HiveIAP] PlayStoreHelper isSupported?\n" +
                                    "    SUBSCRIPTIONS : ${billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).responseCode == BillingResponseCode.OK}\n" +
                                    "    SUBSCRIPTIONS_UPDATE : ${billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS_UPDATE).responseCode == BillingResponseCode.OK}\n" +
                                    "    PRICE_CHANGE_CONFIRMATION : ${billingClient.isFeatureSupported(BillingClient.FeatureType.PRICE_CHANGE_CONFIRMATION).responseCode == BillingResponseCode.OK}"
                            )

                            // isConnected is set before resuming, so code running after
                            // awaitStartConnection returns true sees the connected state.
                            isConnected = true
                            if (it.isActive)
                                it.resume(true)
                        } else {
                            LoggerImpl.e("[HiveIAP] PlayStoreHelper connecting failed")
                            isConnected = false
                            billingClientField?.endConnection()
                            billingClientField = null
                            if (it.isActive)
                                it.resume(false)
                        }
                    }
                })
            } catch (e: Throwable) {
                LoggerImpl.e("[HiveIAP] PlayStoreHelper connecting exception : $e")
                isConnected = false
                billingClientField?.endConnection()
                billingClientField = null
                if (it.isActive)
                    it.resume(false)
            }
        }
    }

    fun onDestroy() {
        // Ending the connection on the main dispatcher keeps it on the same dispatcher that starts
        // connections in awaitStartConnection.
        CoroutineScope(mainDispatcher).launch {
            billingClientField?.endConnection()
            billingClientField = null
        }
    }

    fun onPause() {
        isPause = true
    }

    /**
     * While a purchase flow is pending, returning to the app starts a 5000 ms timer. If the update
     * listener has not reported by then and no pause happened, the caller gets ERROR with a null
     * purchase; for example, resuming at time t with the listener still set at t + 5000 ends the
     * flow as a timeout.
     */
    fun onResume() {
        isPause = false
        if (purchaseListener != null) {
            Handler(Looper.getMainLooper()).postDelayed({
                // A pause during the delay sets isPause again, so this run does nothing; the next
                // onResume starts a new timer.
                if (isPause == false) {
                    purchaseListener?.let {
                        BillingResult.newBuilder()
                            .setResponseCode(BillingResponseCode.ERROR)
                            .setDebugMessage("PlayStoreHelper onResume purchase failed, timeout")
                            .build().let { billingResult ->
                                LoggerImpl.w("[HiveIAP] PlayStoreHelper onResume purchase failed, timeout")
                                it.invoke(billingResult, null)
                                purchaseListener = null
                            }
                    }
                }
            }, 5000)
        }
    }

    /**
     * Reports to listener exactly once: immediately on reconnect failure, a non-OK launch or an
     * exception, or later through purchaseListener when the launch returns OK.
     */
    fun purchaseFlow(activity: Activity, skuDetails: SkuDetails, oldSku: Purchase?, obfuscatedAccountId: String?, listener: ((BillingResult, Purchase?) -> Unit)) {
        LoggerImpl.i("[HiveIAP] PlayStoreHelper purchaseFlow: $skuDetails\n    oldSku: $oldSku")
        CoroutineScope(defaultDispatcher).launch {
            // Reconnects when the client is not ready or the last setup did not succeed; on
            // failure the listener gets SERVICE_UNAVAILABLE and no flow is launched.
            if (billingClient.isReady == false || isConnected == false) {
                if (awaitStartConnection() == false) {
                    LoggerImpl.e("[HiveIAP] PlayStoreHelper purchaseFlow reconnect failed")
                    BillingResult.newBuilder()
                        .setResponseCode(BillingResponseCode.SERVICE_UNAVAILABLE)
                        .setDebugMessage("PlayStoreHelper purchaseFlow reconnect failed")
                        .build().let { billingResult ->
                            listener.invoke(billingResult, null)
                            return@launch
                        }
                }
            }
            BillingFlowParams.newBuilder().let { builder ->
                builder.setSkuDetails(skuDetails)
                // With a current purchase given, the flow replaces that SKU using time proration
                // that takes effect immediately.
                oldSku?.let {
                    builder.setOldSku(it.sku, it.purchaseToken)
                    builder.setReplaceSkusProrationMode(BillingFlowParams.ProrationMode.IMMEDIATE_WITH_TIME_PRORATION)
                }
                obfuscatedAccountId?.let {
                    builder.setObfuscatedAccountId(it)
                }
                builder.build()
            }.let { flowParams ->
                withContext(mainDispatcher) {
                    try {
                        val responseCode = billingClient.launchBillingFlow(activity, flowParams)
                        LoggerImpl.d("HiveIAP] PlayStoreHelper purchaseFlow launchBillingFlow Result: ${responseCode.responseCode} (${responseCode.debugMessage})")
                        when (responseCode.responseCode) {
                            // An OK launch only means the purchase screen opened; the outcome
                            // arrives later through the client's update listener, so the listener
                            // is stored rather than called.
                            BillingResponseCode.OK ->
                                this@PlayStoreHelper.purchaseListener = listener
                            else ->
                                listener.invoke(responseCode, null)
                        }
                    } catch (e: Throwable) {
                        // Any exception from the launch becomes BILLING_UNAVAILABLE for the
                        // caller.
                        LoggerImpl.e("[HiveIAP] PlayStoreHelper purchaseFlow launchBillingFlow exception: $e")
                        BillingResult.newBuilder()
                            .setResponseCode(BillingResponseCode.BILLING_UNAVAILABLE)
                            .setDebugMessage("PlayStoreHelper purchaseFlow launchBillingFlow exception")
                            .build().let {
                                listener.invoke(it, null)
                            }
                    }
                }
            }
        }
    }

    /**
     * Tries to connect first if needed, then returns the query result with its response code for
     * the caller to inspect.
     */
    suspend fun queryPurchases(@BillingClient.SkuType skuType: String): Purchase.PurchasesResult {
        LoggerImpl.i("[HiveIAP] PlayStoreHelper queryPurchases")
        if (billingClient.isReady == false || isConnected == false) {
            withContext(mainDispatcher){
                awaitStartConnection()
            }
        }
        return billingClient.queryPurchases(skuType).apply {
            LoggerImpl.d("[HiveIAP] PlayStoreHelper queryPurchases Result: ${billingResult.responseCode} (${billingResult.debugMessage})")
        }
    }
    //endregion

    //region Private Methods
    private suspend fun querySkuDetails(productIdList: ArrayList<String>, @BillingClient.SkuType skuType: String): List<SkuDetails>? {
        // Returns null when reconnecting fails or the query throws; otherwise it resumes with the
        // callback's list, which may itself be null, and the callback's response code is only
        // logged.
        LoggerImpl.i("[HiveIAP] PlayStoreHelper querySkuDetails SkuType: ($skuType)")
        if (billingClient.isReady == false || isConnected == false){
            if (awaitStartConnection() == false) {
                LoggerImpl.e("[HiveIAP] PlayStoreHelper querySkuDetails reconnect failed")
                return null
            }
        }
        return suspendCancellableCoroutine {
            SkuDetailsParams.newBuilder()
                .setSkusList(productIdList)
                .setType(skuType)
                .build().let { skuDetailParam ->
                    try {
                        // The continuation resumes from the callback, so the caller stays
                        // suspended until the details arrive or its coroutine is cancelled.
                        billingClient.querySkuDetailsAsync(skuDetailParam) { billingResult, skuDetails ->
                            LoggerImpl.d("[HiveIAP] PlayStoreHelper querySkuDetailsAsync Result: ${billingResult.responseCode} (${billingResult.debugMessage})")
                            if (it.isActive)
                                it.resume(skuDetails)
                        }
                    } catch (e: Throwable){
                        // An exception from the query call resumes the caller with null.
                        LoggerImpl.e("[HiveIAP] PlayStoreHelper querySkuDetails exception: $e")
                        if (it.isActive)
                            it.resume(null)
                    }
                }
        }
    }

    /**
     * Searches the current purchases first and falls back to the purchase history, resuming with
     * the first entry whose sku equals productId, or null when neither has one or reconnecting
     * fails.
     */
    private suspend fun awaitFindPurchase(productId: String, @BillingClient.SkuType skuType: String): Purchase? = suspendCancellableCoroutine {
        LoggerImpl.d("[HiveIAP] PlayStoreHelper awaitFindPurchase: $productId")
        CoroutineScope(defaultDispatcher).launch {
            if (billingClient.isReady == false || isConnected == false){
                if (awaitStartConnection() == false) {
                    LoggerImpl.e("[HiveIAP] PlayStoreHelper findPurchase reconnect failed")
                    if (it.isActive)
                        it.resume(null)
                    return@launch
                }
            }
            // An exception here or a missing match falls through to the history search rather than
            // ending the lookup.
            try{
                queryPurchases(skuType).let { result ->
                    if (result.purchasesList != null) {
                        // firstOrNull picks the earliest match, so with duplicate entries for one
                        // productId the first listed wins.
                        result.purchasesList!!.firstOrNull { purchase ->
                            purchase.sku == productId
                        }?.let { purchase ->
                            LoggerImpl.d("[HiveIAP] PlayStoreHelper awaitFindPurchase find on queryPurchases: $productId")
                            if (it.isActive)
                                it.resume(purchase)
                            // Returning here keeps the history search from running and resuming a
                            // second time.
                            return@launch
                        }
                    }
                }
            }catch (e: Throwable){
                // ignored; the purchase history is searched next
            }

            // The history callback resumes with null when the records are null or contain no
            // match.
            try {
                billingClient.queryPurchaseHistoryAsync(skuType) { billingResult, purchaseHistoryRecords ->
                    purchaseHistoryRecords?.firstOrNull { record ->
                        record.sku == productId
                    }.let { record ->
                        LoggerImpl.d("[HiveIAP] PlayStoreHelper awaitFindPurchase queryPurchaseHistoryAsync $skuType type: (${record?.sku})\n    ${record?.originalJson}")
                        if (it.isActive) {
                            /**
                             * A history record is rebuilt into a Purchase from its original JSON
                             * and signature, so fields such as purchaseToken come from that JSON.
                             */
                            val purchase = record?.let {
                                Purchase(it.originalJson, it.signature)
                            }
                            it.resume(purchase)
                        }
                    }
                }
            } catch (e: Throwable) {
                // A failure to start the history query resumes with null, so the caller treats it
                // as item not owned.
                LoggerImpl.w("[HiveIAP] PlayStoreHelper awaitFindPurchase queryPurchaseHistoryAsync exception: $e")

                if (it.isActive)
                    it.resume(null)
            }
        }
    }
    //endregion
}

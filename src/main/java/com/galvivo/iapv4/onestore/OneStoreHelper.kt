/*
 * Wraps the ONE store PurchaseClient so that connecting, querying products and owned purchases,
 * buying, consuming and acknowledging can be used as suspend functions or callbacks. One client is
 * built lazily and cached in purchaseClient, and the connection and store-info state is kept in
 * isConnected and storeCode. Each query or purchase path first reconnects through
 * awaitStartConnection when isConnected is false, then makes the SDK call on the main dispatcher.
 * Purchase outcomes do not come back from launchPurchaseFlow. They arrive through the client-wide
 * listener set in getPurchaseClient, which hands them to the single pending purchaseListener.
 * onPause and onResume add a delayed timeout that fails that pending listener if no result comes.
 * Failure results pass through handleErrorCode, which starts a login flow for code 10 or an
 * update/install flow for code 11.
 */
package com.galvivo.iapv4.onestore

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.gaa.sdk.iap.AcknowledgeListener
import com.gaa.sdk.iap.AcknowledgeParams
import com.gaa.sdk.iap.ConsumeListener
import com.gaa.sdk.iap.ConsumeParams
import com.gaa.sdk.iap.IapResult
import com.gaa.sdk.iap.ProductDetail
import com.gaa.sdk.iap.ProductDetailsListener
import com.gaa.sdk.iap.ProductDetailsParams
import com.gaa.sdk.iap.PurchaseClient
import com.gaa.sdk.iap.PurchaseClientStateListener
import com.gaa.sdk.iap.PurchaseData
import com.gaa.sdk.iap.PurchaseFlowParams
import com.gaa.sdk.iap.PurchasesListener
import com.gaa.sdk.iap.StoreInfoListener
import com.galvivo.analytics.logger.LoggerImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

/**
 * OneStore IAP helper.
 */
class OneStoreHelper constructor(
    val activity: Activity,
    private val licenseKey: String
) {
    /**
     * Stays null until getPurchaseClient builds a client, and is set back to null whenever a
     * connection is ended, so the next call builds a fresh client.
     */
    private var purchaseClient: PurchaseClient? = null
    private val defaultDispatcher = Dispatchers.Default
    private val mainDispatcher = Dispatchers.Main
    /**
     * Written by onPause and onResume; the delayed timeout posted in onResume fails the pending
     * purchase only if this is still false when the delay ends.
     */
    private var isPause: Boolean = false

    /**
     * Set to true only after a successful setup; the query and purchase paths test it to decide
     * whether to call awaitStartConnection first.
     */
    internal var isConnected: Boolean = false
    /**
     * Filled from getStoreInfoAsync after each successful setup; a failed connection leaves the
     * previous value in place.
     */
    internal var storeCode: String? = null
        private set
    /**
     * Callback for the purchase currently in flight. It is stored only after launchPurchaseFlow
     * reports success and is cleared after being invoked by the client listener or by the onResume
     * timeout.
     */
    private var purchaseListener: ((IapResult, PurchaseData?) -> Unit)? = null

    //region About connection, launch flow
    private fun getPurchaseClient(): PurchaseClient {
        // Returns the cached client or builds a new one; the builder's listener is the only path
        // by which purchase-flow results reach callers, and all purchases share it.
        return purchaseClient ?: PurchaseClient.newBuilder(activity)
            .setBase64PublicKey(licenseKey)
            .setListener { iapResult, purchaseDataList ->
                CoroutineScope(defaultDispatcher).launch {
                    LoggerImpl.i("[HiveIAP] OneStoreHelper iapResult: ${iapResult.responseCode} (${iapResult.message})")
                    // Failures such as code 10 (need login) or 11 (need update or install) start
                    // the matching flow; other codes are only logged here.
                    if (iapResult.isFailure) {
                        handleErrorCode(activity, iapResult)
                    }
                    purchaseListener?.let { listener ->
                        withContext(mainDispatcher) {
                            // Only the first PurchaseData is passed on. For example, a successful
                            // result carrying two purchases logs both but gives the listener the
                            // first one; a failure or null list gives the listener null.
                            if (iapResult.isSuccess && purchaseDataList != null) {
                                for (purchaseData in purchaseDataList) {
                                    LoggerImpl.iL("[HiveIAP] OneStoreHelper Purchase State Updated $purchaseData")
                                    LoggerImpl.iR("[HiveIAP] OneStoreHelper Purchase State Updated ")
                                }
                                listener(iapResult, purchaseDataList.firstOrNull())
                            } else {
                                listener(iapResult, null)
                            }
                            // Clearing the listener keeps the onResume timeout from failing a
                            // purchase that already returned, and leaves the slot free for the
                            // next purchaseFlow.
                            purchaseListener = null
                        }
                    }
                }
            }
            .build().also {
                // The new client is cached so later calls reuse the same instance and the same
                // purchase listener.
                purchaseClient = it
            }
    }

    /**
     * Suspends until the SDK reports setup or a disconnect. It resumes true only after setup
     * succeeds and the store info has been fetched. Each resume is guarded by cont.isActive, so a
     * disconnect arriving after the continuation was already resumed does nothing more.
     */
    suspend fun awaitStartConnection(): Boolean = suspendCancellableCoroutine { cont ->
        LoggerImpl.i("[HiveIAP] OneStoreHelper awaitStartConnection")

        try {
            CoroutineScope(mainDispatcher).launch {
                // The client is built if needed and the connection is started on the main
                // dispatcher.
                getPurchaseClient().startConnection(object : PurchaseClientStateListener {
                    override fun onSetupFinished(iapResult: IapResult) {
                        LoggerImpl.d("[HiveIAP] OneStoreHelper setup Result: ${iapResult.responseCode} (${iapResult.message})")

                        CoroutineScope(defaultDispatcher).launch {
                            if (iapResult.isSuccess) {
                                this@OneStoreHelper.isConnected = true
                                // Store info is awaited before resuming, so a caller that gets
                                // true from awaitStartConnection can read storeCode right away.
                                this@OneStoreHelper.storeCode = this@OneStoreHelper.awaitGetStoreInfo()
                                LoggerImpl.e("[HiveIAP] OneStoreHelper storeCode ${this@OneStoreHelper.storeCode}")
                                if (cont.isActive) cont.resume(true)
                            } else {
                                LoggerImpl.e("[HiveIAP] OneStoreHelper connecting failed")
                                isConnected = false

                                // A need-login or need-update code starts its flow. The client is
                                // then ended and dropped, so the next operation builds and
                                // connects a new one.
                                handleErrorCode(activity, iapResult)
                                purchaseClient?.endConnection()
                                purchaseClient = null
                                if (cont.isActive) cont.resume(false)
                            }
                        }
                    }

                    // This can also fire long after a successful setup. It marks the helper
                    // disconnected and drops the client, so the next query or purchase reconnects;
                    // the false resume only matters while a connection attempt is still waiting.
                    override fun onServiceDisconnected() {
                        LoggerImpl.w("[HiveIAP] OneStoreHelper onServiceDisconnected")
                        this@OneStoreHelper.isConnected = false

                        purchaseClient?.endConnection()
                        purchaseClient = null
                        if (cont.isActive) cont.resume(false)
                    }
                })
            }
        }
        catch (error: Throwable) {
            LoggerImpl.e("[HiveIAP] OneStoreHelper connecting exception : $error")
            isConnected = false
            purchaseClient?.endConnection()
            purchaseClient = null
            if (cont.isActive) cont.resume(false)
        }
    }

    /**
     * The login flow runs on the main dispatcher. Its result is only logged, and the operation
     * that hit code 10 is not retried.
     */
    private fun launchLoginFlowAsync(activity: Activity) {
        LoggerImpl.i("[HiveIAP] OneStoreHelper RESULT_NEED_LOGIN, launchLoginFlowAsync")
        CoroutineScope(mainDispatcher).launch {
            getPurchaseClient().launchLoginFlowAsync(activity) { result ->
                LoggerImpl.d("[HiveIAP] OneStoreHelper launchLoginFlowAsync Result: ${result.responseCode} (${result.message})")
            }
        }
    }

    /**
     * Like the login flow, this runs on the main dispatcher and only logs its result; the caller
     * must retry its own operation.
     */
    private fun launchUpdateOrInstallFlow(activity: Activity) {
        LoggerImpl.i("[HiveIAP] OneStoreHelper RESULT_NEED_UPDATE, launchUpdateOrInstallFlow")
        CoroutineScope(mainDispatcher).launch {
            getPurchaseClient().launchUpdateOrInstallFlow(activity) { result ->
                LoggerImpl.d("[HiveIAP] OneStoreHelper launchUpdateOrInstallFlow Result: ${result.responseCode} (${result.message})")
            }
        }
    }

    /**
     * Returns null when reconnecting fails or the SDK call throws. Otherwise it returns the list
     * the SDK delivered, including on a failure result, after handleErrorCode has run.
     */
    private suspend fun queryProductDetails(productIds: ArrayList<String>, productType: String): List<ProductDetail>? {
        LoggerImpl.i("[HiveIAP] OneStoreHelper queryProductDetails ProductType: ($productType)")
        if (!isConnected) {
            val startConnection = awaitStartConnection()
            if (!startConnection) {
                LoggerImpl.e("[HiveIAP] OneStoreHelper queryProductDetails reconnect failed")
                return null
            }
        }

        val productDetailsParams = ProductDetailsParams.newBuilder()
            .setProductIdList(productIds)
            .setProductType(productType)
            .build()

        return suspendCancellableCoroutine { cont ->
            try {
                getPurchaseClient().queryProductDetailsAsync(productDetailsParams, object : ProductDetailsListener {
                    override fun onProductDetailsResponse(result: IapResult, productDetails: List<ProductDetail>?) {
                        LoggerImpl.d("[HiveIAP] OneStoreHelper queryProductDetailsAsync Result: ${result.responseCode} (${result.message})")
                        if (result.isFailure) {
                            handleErrorCode(activity, result)
                            if (cont.isActive) cont.resume(productDetails)
                        } else {
                            if (cont.isActive) cont.resume(productDetails)
                        }
                    }
                })
            } catch (error: Throwable) {
                LoggerImpl.e("[HiveIAP] OneStoreHelper queryProductDetailsAsync exception: $error")
                if (cont.isActive) cont.resume(null)
            }
        }
    }

    /**
     * "inapp" is the same product type string that awaitConsumePurchase uses to look up owned
     * purchases.
     */
    suspend fun awaitQueryConsumableProductDetails(productIds: ArrayList<String>): List<ProductDetail>? {
        return queryProductDetails(productIds, "inapp")
    }

    /**
     * "auto" is the same product type string that awaitAcknowledgePurchase uses to look up owned
     * purchases.
     */
    suspend fun awaitQuerySubsProductDetails(productIds: ArrayList<String>): List<ProductDetail>? {
        return queryProductDetails(productIds, "auto")
    }
    //endregion

    //region About purchase
    fun purchaseFlow(
        activity: Activity,
        productDetail: ProductDetail,
        oldProductId: String?,
        payload: String?,
        gameUserId: String?,
        listener: (IapResult, PurchaseData?) -> Unit
    ) {
        // Returns at once, and the outcome arrives via listener. A failed reconnect gives code 2
        // and a failed or throwing launch gives an immediate failure. A successful launch stores
        // listener, which then receives the client listener's result or the onResume timeout.
        LoggerImpl.i("[HiveIAP] OneStoreHelper purchaseFlow: $productDetail\n    oldProductId: $oldProductId")
        CoroutineScope(defaultDispatcher).launch {
            if (!isConnected) {
                val startConnection = awaitStartConnection()
                if (!startConnection) {
                    LoggerImpl.e("[HiveIAP] OneStoreHelper purchaseFlow reconnect failed")
                    val result = IapResult.newBuilder()
                        .setResponseCode(2)
                        .setMessage("OneStoreHelper purchaseFlow reconnect failed")
                        .build()
                    // This call happens on the default dispatcher, while the other listener calls
                    // in purchaseFlow run on the main dispatcher.
                    listener(result, null)
                    return@launch
                }
            }

            val purchaseFlowParams = with(PurchaseFlowParams.newBuilder()) {
                setProductId(productDetail.productId)
                setProductType(productDetail.type)
                setProductName(productDetail.title)
                payload?.let { setDeveloperPayload(it) }
                gameUserId?.let { setGameUserId(it) }
                // Blank values count as absent, so an empty or whitespace-only oldProductId is
                // never sent to the builder.
                if (!oldProductId.isNullOrBlank()) setOldProductId(oldProductId)
                build()
            }

            withContext(mainDispatcher) {
                try {
                    val result = getPurchaseClient().launchPurchaseFlow(activity, purchaseFlowParams)
                    LoggerImpl.d("HiveIAP] OneStoreHelper purchaseFlow launchPurchaseFlow Result: ${result.responseCode} (${result.message})")
                    if (result.isSuccess) {
                        // Success here only means the purchase screen was launched; the payment
                        // result is delivered later through the client listener.
                        this@OneStoreHelper.purchaseListener = listener
                    } else {
                        this@OneStoreHelper.handleErrorCode(activity, result)
                        listener(result, null)
                    }
                } catch (error: Throwable) {
                    LoggerImpl.e("[HiveIAP] OneStoreHelper purchaseFlow launchPurchaseFlow exception: $error")
                        val result = IapResult.newBuilder()
                            .setResponseCode(3)
                            .setMessage("OneStoreHelper purchaseFlow launchPurchaseFlow exception")
                            .build()
                        // Exceptions from launchPurchaseFlow are reported as code 3 and no
                        // listener is stored.
                        listener(result, null)
                }
            }
        }
    }

    /**
     * Resumes with the SDK result and its purchase list, even on failure. If reconnecting fails,
     * it resumes with a code 2 result and a null list.
     */
    suspend fun awaitQueryPurchases(productType: String): Pair<IapResult, List<PurchaseData>?> =
        suspendCancellableCoroutine { cont ->
            LoggerImpl.i("[HiveIAP] OneStoreHelper queryPurchases")

            CoroutineScope(defaultDispatcher).launch {
                if (!this@OneStoreHelper.isConnected) {
                    val startConnection = awaitStartConnection()
                    if (!startConnection) {
                        LoggerImpl.e("[HiveIAP] OneStoreHelper queryPurchases reconnect failed")
                        val result = IapResult.newBuilder()
                            .setResponseCode(2)
                            .setMessage("OneStoreHelper queryPurchases reconnect failed")
                            .build()
                        if (cont.isActive) cont.resume(Pair(result, null))
                        return@launch
                    }
                }

                // queryPurchasesAsync is called on the main dispatcher, and its callback resumes
                // the waiting caller.
                withContext(mainDispatcher) {
                    this@OneStoreHelper.getPurchaseClient().queryPurchasesAsync(productType, object : PurchasesListener {
                        override fun onPurchasesResponse(result: IapResult, purchases: List<PurchaseData>?) {
                            LoggerImpl.d("[HiveIAP] OneStoreHelper queryPurchases Result: ${result.responseCode} (${result.message})")
                            if (result.isFailure) {
                                this@OneStoreHelper.handleErrorCode(activity, result)
                                if (cont.isActive) cont.resume(Pair(result, purchases))
                            } else {
                                if (cont.isActive) cont.resume(Pair(result, purchases))
                            }
                        }
                    })
                }
            }
        }

    /**
     * Looks up owned "inapp" purchases and consumes the first one whose productId matches. If
     * nothing matches, it resumes with code 8 and an "item not owned" message.
     */
    suspend fun awaitConsumePurchase(productId: String): Pair<IapResult, PurchaseData?> =
        suspendCancellableCoroutine { cont ->
            LoggerImpl.i("[HiveIAP] OneStoreHelper awaitConsumePurchase: $productId")

            CoroutineScope(defaultDispatcher).launch {
                val data = this@OneStoreHelper.awaitQueryPurchases("inapp")
                // A null list, from a failed query or reconnect, also falls to the not-owned
                // branch. For example, a code 2 reconnect failure is reported to the caller as
                // code 8.
                val findData = data.second?.find { it.productId == productId }
                if (findData != null) {
                    LoggerImpl.d("[HiveIAP] OneStoreHelper find PurchaseData inapp type: (${findData.productId})\n    ${findData.originalJson}")
                    
                    withContext(mainDispatcher) {
                        val consumeParams = ConsumeParams.newBuilder()
                            .setPurchaseData(findData)
                            .build()

                        this@OneStoreHelper.getPurchaseClient().consumeAsync(consumeParams, object : ConsumeListener {
                            override fun onConsumeResponse(result: IapResult, purchase: PurchaseData?) {
                                LoggerImpl.i("[HiveIAP] OneStoreHelper awaitConsumePurchase Result: ${result.responseCode} (${result.message})")
                                if (result.isFailure) {
                                    this@OneStoreHelper.handleErrorCode(activity, result)
                                    if (cont.isActive) cont.resume(Pair(result, purchase))
                                } else {
                                    if (cont.isActive) cont.resume(Pair(result, purchase))
                                }
                            }
                        })
                    }
                } else {
                    val result = IapResult.newBuilder()
                        .setResponseCode(8)
                        .setMessage("OneStoreHelper awaitConsumePurchase item not owned: $productId")
                        .build()
                    if (cont.isActive) cont.resume(Pair(result, null))
                }
            }
        }

    /**
     * Works like awaitConsumePurchase but searches "auto" purchases and acknowledges the first
     * match instead of consuming it. A missing match also yields code 8.
     */
    suspend fun awaitAcknowledgePurchase(productId: String): Pair<IapResult, PurchaseData?> =
        suspendCancellableCoroutine { cont ->
            LoggerImpl.i("[HiveIAP] OneStoreHelper awaitAcknowledgePurchase: $productId")

            CoroutineScope(defaultDispatcher).launch {
                val data = this@OneStoreHelper.awaitQueryPurchases("auto")
                // As with consume, a failed or empty purchase query means no match, so the query's
                // own result code is not returned.
                val findData = data.second?.find { it.productId == productId }
                if (findData != null) {
                    LoggerImpl.d("[HiveIAP] OneStoreHelper find PurchaseData auto type: (${findData.productId})\n    ${findData.originalJson}")
                    withContext(mainDispatcher) {
                        val acknowledgeParams = AcknowledgeParams.newBuilder()
                            .setPurchaseData(findData)
                            .build()

                        this@OneStoreHelper.getPurchaseClient().acknowledgeAsync(acknowledgeParams, object : AcknowledgeListener {
                            override fun onAcknowledgeResponse(result: IapResult, purchase: PurchaseData?) {
                                LoggerImpl.i("[HiveIAP] OneStoreHelper awaitAcknowledgePurchase Result: ${result.responseCode} (${result.message})")
                                if (result.isFailure) {
                                    this@OneStoreHelper.handleErrorCode(activity, result)
                                    if (cont.isActive) cont.resume(Pair(result, purchase))
                                } else {
                                    if (cont.isActive) cont.resume(Pair(result, purchase))
                                }
                            }
                        })
                    }
                } else {
                    val result = IapResult.newBuilder()
                        .setResponseCode(8)
                        .setMessage("OneStoreHelper awaitConsumePurchase item not owned: $productId")
                        .build()
                    if (cont.isActive) cont.resume(Pair(result, null))
                }
            }
        }
    //endregion

    suspend fun awaitGetStoreInfo(): String? = suspendCancellableCoroutine { cont ->
        CoroutineScope(mainDispatcher).launch {
            // Called by awaitStartConnection after setup succeeds. It resumes with whatever
            // storeInfo the SDK passes, whatever the result code, so a failure can yield null.
            getPurchaseClient().getStoreInfoAsync(object : StoreInfoListener {
                override fun onStoreInfoResponse(result: IapResult, storeInfo: String?) {
                    LoggerImpl.d("[HiveIAP] OneStoreHelper awaitGetStoreInfo Result: ${result.responseCode} (${result.message})")
                    if (cont.isActive) cont.resume(storeInfo)
                }
            })
        }
    }

    /**
     * While a purchase is pending, this posts a 5000 ms check on the main looper. If the activity
     * is not paused by then and the listener is still set, the listener gets code 1009 (timeout)
     * and is cleared. A pause followed by another resume within 5 s leaves isPause false, so the
     * first posted check still runs.
     */
    fun onResume() {
        isPause = false
        if (purchaseListener != null) {
            //timeout check.
            Handler(Looper.getMainLooper()).postDelayed({
                if (!isPause) {
                    purchaseListener?.let { listener ->
                        val result = IapResult.newBuilder()
                            .setResponseCode(1009)
                            .setMessage("OneStoreHelper onResume purchase failed, timeout")
                            .build()
                        LoggerImpl.w("[HiveIAP] OneStoreHelper onResume purchase failed, timeout")
                        listener(result, null)
                        purchaseListener = null
                    }
                }
            }, 5000)
        }
    }

    /**
     * Marks the activity paused so that a timeout check posted by onResume does not fail the
     * pending purchase.
     */
    fun onPause() {
        isPause = true
    }

    /**
     * The connection is ended on the main dispatcher and the client is dropped, so any later use
     * goes through getPurchaseClient and builds a new instance.
     */
    fun onDestroy() {
        //DO NOT USE PurchaseClient instance after called endConnection
        CoroutineScope(mainDispatcher).launch {
            purchaseClient?.endConnection()
            purchaseClient = null
        }
    }

    /**
     * Only codes 10 and 11 lead to an action, and both flows run asynchronously; any other code is
     * ignored.
     */
    fun handleErrorCode(activity: Activity, iapResult: IapResult) {
        when (iapResult.responseCode) {
            // need login
            10 -> launchLoginFlowAsync(activity)
            // need update or install
            11 -> launchUpdateOrInstallFlow(activity)
            else -> {}
        }
    }
}

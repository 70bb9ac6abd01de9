/*
 * Bridges Amazon PurchasingService callbacks to Kotlin listeners. Creating the helper registers it
 * as the PurchasingListener and immediately asks for user data and purchase updates. Each public
 * request stores a listener in a field, and the matching on...Response callback invokes it.
 * Purchase and update listeners are cleared after one use. Receipts from successful purchases and
 * from updates stay in an inventory map keyed by receipt ID until notifyFulfillment removes them.
 * onPause and onResume track the foreground state, so a purchase still pending after a resume can
 * be failed locally.
 */
package com.galvivo.iapv4.amazon

import android.os.Handler
import android.os.Looper
import com.amazon.a.a.f.a
import com.amazon.device.iap.PurchasingListener
import com.amazon.device.iap.PurchasingService
import com.amazon.device.iap.internal.model.PurchaseResponseBuilder
import com.amazon.device.iap.internal.model.UserDataBuilder
import com.amazon.device.iap.model.FulfillmentResult
import com.amazon.device.iap.model.ProductDataResponse
import com.amazon.device.iap.model.PurchaseResponse
import com.amazon.device.iap.model.PurchaseUpdatesResponse
import com.amazon.device.iap.model.Receipt
import com.amazon.device.iap.model.RequestId
import com.amazon.device.iap.model.UserDataResponse
import com.prilerex.hivecore.HiveCoreInitProvider
import com.galvivo.HiveActivity
import com.galvivo.analytics.logger.LoggerImpl

internal class AmazonStoreHelper : PurchasingListener {
    private var innerGetProductDataListener: ((ProductDataResponse) -> Unit)? = null
    /**
     * Collects product data across the batched requests of getProductData and goes back to null
     * once the caller's listener has run.
     */
    private var innerGetProductResponse: ProductDataResponse? = null
    private var purchaseListener: ((PurchaseResponse) -> Unit)? = null
    private var purchaseUpdateListener: ((PurchaseUpdatesResponse, List<Receipt>) -> Unit)? = null

    var currentAmazonUserId: String? = null
    var currentMarketPlace: String? = null
    /**
     * Receipts not yet fulfilled, keyed by receipt ID; cancelled receipts that arrive in updates
     * are dropped.
     */
    private val inventory = mutableMapOf<String, Receipt>()
    private var isPause = false

    init {
        PurchasingService.registerListener(HiveCoreInitProvider.initContext, this)
        a.a().onActivityStarted(HiveActivity.getRecentActivity())
        a.a().onActivityResumed(HiveActivity.getRecentActivity())
        PurchasingService.getUserData()
        PurchasingService.getPurchaseUpdates(false)
    }

    private fun innerGetProductData(productIds: Set<String>, listener: (ProductDataResponse) -> Unit) {
        this.innerGetProductDataListener = listener
        PurchasingService.getProductData(productIds)
    }

    /**
     * Sends at most 100 SKUs per request. With more, it requests the first 100 and, from that
     * batch's callback, recurses on the rest. For 250 IDs this makes calls of 100, 100 and 50. The
     * first two responses are merged into innerGetProductResponse. The last call passes the merged
     * response to the listener, or the lone response when there was only one batch, and then
     * clears the shared state. Duplicate IDs within a batch collapse in toSet.
     */
    fun getProductData(productIds: List<String>, listener: (ProductDataResponse) -> Unit) {
        if (productIds.size > 100) {
            LoggerImpl.i("[Amazon] more than 100 PID lists.")
            innerGetProductData(
                productIds.filterIndexed { index, _ ->
                    index < 100
                }.toSet()) {
                innerGetProductResponse =
                    innerGetProductResponse?.apply {
                        productData.putAll(it.productData)
                    } ?: it

                getProductData(
                    productIds.filterIndexed { index, _ -> index >= 100 }  ,
                    listener)
            }
        } else {
            LoggerImpl.i("[Amazon] less than 100 PID lists.")
            innerGetProductData(productIds.toSet()) {
                innerGetProductResponse?.apply {
                    productData.putAll(it.productData)
                    listener(this)
                } ?: listener(it)
                innerGetProductDataListener = null
                innerGetProductResponse = null
            }
        }
    }

    fun getPurchaseUpdates(listener: (PurchaseUpdatesResponse, List<Receipt>) -> Unit) {
        purchaseUpdateListener = listener
        PurchasingService.getPurchaseUpdates(false)
    }

    fun notifyFulfillment(receiptId: String) {
        inventory.remove(receiptId)
        PurchasingService.notifyFulfillment(receiptId, FulfillmentResult.FULFILLED)
    }

    fun onPause() {
        isPause = true
    }

    override fun onProductDataResponse(productDataResponse: ProductDataResponse) {
        LoggerImpl.i("[HiveIAP] Amazon onProductDataResponse: $productDataResponse")
        // Only the most recently stored product-data listener receives the response, and it is not
        // cleared here.
        innerGetProductDataListener?.invoke(productDataResponse)
    }

    override fun onPurchaseResponse(purchaseResponse: PurchaseResponse) {
        LoggerImpl.i("[HiveIAP] Amazon onPurchaseResponse: $purchaseResponse")

        if (purchaseResponse.requestStatus == PurchaseResponse.RequestStatus.SUCCESSFUL) {
            inventory[purchaseResponse.receipt.receiptId] = purchaseResponse.receipt
        }
        // The listener fires once per purchase call and is then cleared, which also keeps the
        // delayed fallback in onResume from reporting the same purchase again.
        purchaseListener?.let {
            it(purchaseResponse)
            purchaseListener = null
        }
    }

    override fun onPurchaseUpdatesResponse(updatesResponse: PurchaseUpdatesResponse) {
        LoggerImpl.i("[HiveIAP] Amazon onPurchaseUpdatesResponse: $updatesResponse")

        if (updatesResponse.requestStatus == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
            if (updatesResponse.receipts?.isNotEmpty() == true) {
                updatesResponse.receipts.forEach {
                    if (it.isCanceled) {
                        inventory.remove(it.receiptId)
                    } else {
                        inventory[it.receiptId] = it
                    }
                }
            }
        }

        // Results arrive in pages. While the store reports more, another page is requested and the
        // listener waits. When the last page arrives, it receives the whole inventory, not just
        // that page.
        if (updatesResponse.hasMore()) {
            PurchasingService.getPurchaseUpdates(false)
        } else {
            purchaseUpdateListener?.let {
                it(updatesResponse, inventory.values.toList())
                purchaseUpdateListener = null
            }
        }

    }

    fun onResume() {
        isPause = false
        PurchasingService.getUserData()
        PurchasingService.getPurchaseUpdates(false)

        if (purchaseListener != null) {
            // A purchase still pending 5 seconds after resuming is reported as failed
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                // If the app was paused again before the delay ran out, nothing is reported. The
                // made-up failure carries a fresh RequestId and the last known user ID and
                // marketplace, which are null if onUserDataResponse has never succeeded.
                if (!isPause) {
                    purchaseListener?.let {
                        it(PurchaseResponseBuilder().apply {
                            requestId = RequestId()
                            requestStatus = PurchaseResponse.RequestStatus.FAILED
                            userData = UserDataBuilder().apply {
                                userId = currentAmazonUserId
                                marketplace = currentMarketPlace
                            }.build()
                        }.build())
                        purchaseListener = null
                    }
                }
            }, 5000L)
        }
    }

    override fun onUserDataResponse(userDataResponse: UserDataResponse) {
        // Only a successful response updates the cached user ID and marketplace; a failure keeps
        // the earlier values.
        when (userDataResponse.requestStatus) {
            UserDataResponse.RequestStatus.SUCCESSFUL -> {
                currentAmazonUserId = userDataResponse.userData.userId
                currentMarketPlace = userDataResponse.userData.marketplace
                LoggerImpl.i("[HiveIAP] Amazon onUserDataResponse - \n" +
                        "user id: $currentAmazonUserId\n" +
                        "market place: $currentMarketPlace")
            }
            else -> LoggerImpl.w("[HiveIAP] Amazon onUserDataResponse failed. statue code: ${userDataResponse.requestStatus}")
        }
    }

    /**
     * A second purchase before the first one answers replaces the stored listener, so only the
     * newer caller is notified.
     */
    fun purchase(sku: String, listener: (PurchaseResponse) -> Unit) {
        purchaseListener = listener
        PurchasingService.purchase(sku)
    }
}

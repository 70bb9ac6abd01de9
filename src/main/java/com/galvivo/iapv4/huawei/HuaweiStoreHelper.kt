/*
 * Wraps the Huawei IAP client for five tasks: the environment check, product lookup, listing owned
 * purchases, starting a purchase and consuming one. Each public call gets a client from
 * HiveActivity.recentActivity and sends an async request, and the companion's success and failure
 * handlers turn the outcome into a call to the caller's listener. Two flows, the environment
 * resolution and the payment screen, launch an activity instead of answering at once. They store
 * their listener in a field, and the host activity must pass its onActivityResult on to this class
 * so that the matching request code can deliver the result. Owned purchases collect in one shared
 * list across paginated requests.
 */
package com.galvivo.iapv4.huawei

import android.app.Activity
import android.content.Intent
import android.content.IntentSender

import com.galvivo.HiveActivity
import com.galvivo.analytics.logger.LoggerImpl
import com.huawei.hms.iap.Iap
import com.huawei.hms.iap.IapApiException
import com.huawei.hms.iap.IapClient
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult
import com.huawei.hms.iap.entity.IsEnvReadyResult
import com.huawei.hms.iap.entity.OrderStatusCode
import com.huawei.hms.iap.entity.OwnedPurchasesReq
import com.huawei.hms.iap.entity.OwnedPurchasesResult
import com.huawei.hms.iap.entity.ProductInfo
import com.huawei.hms.iap.entity.ProductInfoReq
import com.huawei.hms.iap.entity.ProductInfoResult
import com.huawei.hms.iap.entity.PurchaseIntentReq
import com.huawei.hms.iap.entity.PurchaseIntentResult
import com.huawei.hms.iap.entity.PurchaseResultInfo
import com.huawei.hms.iap.util.IapClientHelper

import java.security.SecureRandom

class HuaweiStoreHelper {

    // Random request codes used to recognise the results in onActivityResult
    private val envReadyRequestCode by lazy { SecureRandom().nextInt(65500).let { if (it < 0) -it else it } }
    /**
     * Each code is drawn once per instance on first use, in the range 0..65499, and stays fixed
     * after that, so onActivityResult can compare incoming codes against it.
     */
    private val purchaseRequestCode by lazy { SecureRandom().nextInt(65500).let { if (it < 0) -it else it } }

    /**
     * Set only when a resolution activity is actually launched, and never cleared afterwards, so
     * it holds the most recent caller's listener.
     */
    private var envReadyListener: ((Boolean) -> Unit)? = null
    /**
     * Set only when the payment screen is launched, and like envReadyListener it keeps the most
     * recent caller's listener.
     */
    private var purchaseListener: ((Boolean, String, PurchaseResultInfo?) -> Unit)? = null

    /**
     * Each triple holds the item, the purchase data and the signature taken from the same index of
     * one result page. The listener receives this same list rather than a copy, so a later
     * obtainOwnedPurchases call clears the list that an earlier caller is holding.
     */
    private val ownedPurchases: MutableList<Triple<String, String, String>> = mutableListOf()

    /**
     * Results whose request code matches neither stored code are ignored, so the host can forward
     * every activity result here.
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == envReadyRequestCode) {
            val code = IapClientHelper.parseRespCodeFromIntent(data)
            val message = IapClientHelper.parseRespMessageFromIntent(data)
            LoggerImpl.i("isHuaweiEnvReady - resolution result: $code(${code == 0}): $message")
            // A response code of 0 is the only value reported as ready.
            envReadyListener?.invoke(code == 0)
        } else if (requestCode == purchaseRequestCode) {
            // Any non-null intent is passed on with success true, whatever resultCode was. The
            // caller must read the parsed PurchaseResultInfo to learn the real purchase outcome.
            if (data != null) {
                val purchaseResultInfo: PurchaseResultInfo =
                    Iap.getIapClient(HiveActivity.recentActivity).parsePurchaseResultInfoFromIntent(data)
                purchaseListener?.invoke(true, purchaseResultInfo.errMsg, purchaseResultInfo)
            } else {
                purchaseListener?.invoke(false, "purchase result data invalid.($resultCode)", null)
            }
        }
    }

    fun isHuaweiEnvReady(listener: (Boolean) -> Unit) {
        LoggerImpl.v("[Huawei] isHuaweiEnvReady")
        // Success answers true at once. A failure may instead defer the answer until
        // onActivityResult, through onEnvReadyError.
        Iap.getIapClient(HiveActivity.recentActivity).isEnvReady()
            .addOnSuccessListener { onEnvReadyResult(listener, it) }
            .addOnFailureListener { onEnvReadyError(this, listener, it) }
    }

    fun obtainProductInfo(
        consumableProductIdList: List<String>,
        subscriptionProductIdList: List<String>,
        listener: (Boolean, List<ProductInfo>, List<ProductInfo>) -> Unit
    ) {
        val cReq = ProductInfoReq().apply {
            priceType = IapClient.PriceType.IN_APP_CONSUMABLE
            productIds = consumableProductIdList
        }
        val sReq = ProductInfoReq().apply {
            priceType = IapClient.PriceType.IN_APP_SUBSCRIPTION
            productIds = subscriptionProductIdList
        }
        // The subscription request is sent only after the consumable request has finished, whether
        // it succeeded or failed. The overall flag is the OR of the two, and a failed side gives
        // an empty list. Example: if the consumable lookup fails and the subscription lookup
        // returns 2 products, the listener gets (true, [], 2 items).
        internalObtainProductInfo(cReq) { cRet, cList ->
            internalObtainProductInfo(sReq) { sRet, sList ->
                listener.invoke(cRet || sRet, cList, sList)
            }
        }
    }

    fun obtainOwnedPurchases(priceType: Int, listener: (Boolean, String, List<Triple<String, String, String>>) -> Unit) {
        // The list is emptied before the first page so that results from earlier calls don't mix
        // in.
        ownedPurchases.clear()
        val req = OwnedPurchasesReq().apply {
            this.priceType = priceType
        }
        internalObtainOwnedPurchases(req, listener)
    }

    fun createPurchaseIntent(
        product: ProductInfo,
        developerPayload: String?,
        listener: (Boolean, String, PurchaseResultInfo?) -> Unit
    ) {
        LoggerImpl.v("[Huawei] createPurchaseIntent")
        val req = PurchaseIntentReq().apply {
            productId = product.productId
            priceType = product.priceType
            // The payload is assigned only when it is non-null, so the request keeps its own
            // default otherwise.
            developerPayload?.also { this.developerPayload = it }
        }
        Iap.getIapClient(HiveActivity.recentActivity).createPurchaseIntent(req)
            .addOnSuccessListener { onCreatePurchaseIntentResult(this, listener, it) }
            .addOnFailureListener { onCreatePurchaseIntentError(listener, it) }
    }

    /**
     * The listener gets true only when the returned code equals ORDER_STATE_SUCCESS (see
     * onConsumeOwnedPurchaseResult).
     */
    fun consumeOwnedPurchase(purchaseToken: String, listener: (Boolean, String) -> Unit) {
        LoggerImpl.v("[Huawei] consumeOwnedPurchase")
        val req = ConsumeOwnedPurchaseReq().apply {
            this.purchaseToken = purchaseToken
        }
        Iap.getIapClient(HiveActivity.recentActivity).consumeOwnedPurchase(req)
            .addOnSuccessListener { onConsumeOwnedPurchaseResult(listener, it) }
            .addOnFailureListener { onConsumeOwnedPurchaseError(listener, it) }
    }

    /**
     * Called again from onOwnedPurchasesResult for each further page, reusing the same req object
     * with its continuation token updated.
     */
    private fun internalObtainOwnedPurchases(
        req: OwnedPurchasesReq,
        listener: (Boolean, String, List<Triple<String, String, String>>) -> Unit
    ) {
        LoggerImpl.v("[Huawei] obtainOwnedPurchases")
        Iap.getIapClient(HiveActivity.recentActivity).obtainOwnedPurchases(req)
            .addOnSuccessListener { onOwnedPurchasesResult(listener, this, req, it) }
            .addOnFailureListener { onOwnedPurchasesError(listener, this, it) }
    }

    private fun internalObtainProductInfo(req: ProductInfoReq, listener: (Boolean, List<ProductInfo>) -> Unit) {
        LoggerImpl.v("[Huawei] ObtainProductInfo")
        Iap.getIapClient(HiveActivity.recentActivity).obtainProductInfo(req)
            .addOnSuccessListener { onProductInfoResult(listener, it) }
            .addOnFailureListener { onProductInfoError(listener, it) }
    }

    companion object {

        /**
         * The result's contents are not examined, so any successful response counts as ready.
         */
        private fun onEnvReadyResult(listener: (Boolean) -> Unit, result: IsEnvReadyResult) {
            LoggerImpl.d("[Huawei] isHuaweiEnvReady - success")
            listener.invoke(true)
        }

        private fun onEnvReadyError(helper: HuaweiStoreHelper, listener: (Boolean) -> Unit, e: Exception) {
            if (e is IapApiException) {
                // Only an IapApiException with this status code and an available resolution
                // launches the resolution screen. Every other failure falls through and reports
                // false.
                if (e.statusCode == 60050 && e.status.hasResolution()) {
                    try {
                        LoggerImpl.d("[Huawei] isHuaweiEnvReady - failure(resolution):\n ${e.status}")
                        // The listener must be stored before the screen starts, because it is
                        // invoked later from onActivityResult, not here.
                        helper.envReadyListener = listener
                        e.status.startResolutionForResult(HiveActivity.recentActivity, helper.envReadyRequestCode)
                        // Returning here skips the false callback below, so the listener fires
                        // only once, from onActivityResult.
                        return
                    } catch (e1: IntentSender.SendIntentException) {
                        LoggerImpl.w("[Huawei] isHuaweiEnvReady - failure(exception):\n $e1")
                    }
                }
                LoggerImpl.w("[Huawei] isHuaweiEnvReady - failed(IapApiException):\n ${e.status}")
            } else {
                LoggerImpl.w("[Huawei] isHuaweiEnvReady - failed(unknown):\n $e")
            }
            listener.invoke(false)
        }

        private fun onProductInfoResult(listener: (Boolean, List<ProductInfo>) -> Unit, result: ProductInfoResult) {
            listener.invoke(true, result.productInfoList)
        }

        private fun onProductInfoError(listener: (Boolean, List<ProductInfo>) -> Unit, e: Exception) {
            if (e is IapApiException) {
                LoggerImpl.w("[Huawei] isHuaweiEnvReady - failed(IapApiException):\n ${e.status}")
            } else {
                LoggerImpl.w("[Huawei] isHuaweiEnvReady - failed(unknown):\n $e")
            }
            // An empty list instead of null lets obtainProductInfo combine both sides without null
            // checks.
            listener.invoke(false, mutableListOf())
        }

        private fun onOwnedPurchasesResult(
            listener: (Boolean, String, List<Triple<String, String, String>>) -> Unit,
            helper: HuaweiStoreHelper,
            req: OwnedPurchasesReq,
            result: OwnedPurchasesResult
        ) {
            // A null data list adds nothing. The loop indexes itemList and inAppSignature by the
            // positions of inAppPurchaseDataList, so those lists must be at least as long.
            result.inAppPurchaseDataList?.apply {
                for (i in indices) {
                    helper.ownedPurchases.add(
                        Triple(
                            result.itemList[i],
                            result.inAppPurchaseDataList[i],
                            result.inAppSignature[i]
                        )
                    )
                }
            }
            // A null or blank token ends paging. Example: pages of 3 and then 2 purchases call the
            // listener once, with 5 triples.
            if (result.continuationToken.isNullOrBlank()) {
                listener.invoke(true, "success", helper.ownedPurchases)
            } else {
                // The shared req is changed in place before the next page is requested.
                req.continuationToken = result.continuationToken
                helper.internalObtainOwnedPurchases(req, listener)
            }
        }

        private fun onOwnedPurchasesError(
            listener: (Boolean, String, List<Triple<String, String, String>>) -> Unit,
            helper: HuaweiStoreHelper,
            e: Exception
        ) {
            val message = if (e is IapApiException) {
                "obtainOwnedPurchases - failed(IapApiException):\n ${e.status}".also { LoggerImpl.w(it) }
            } else {
                "obtainOwnedPurchases - failed(unknown):\n $e".also { LoggerImpl.w(it) }
            }
            // A failure still passes along the triples gathered from earlier pages. Example: page
            // 1 yields 3 and page 2 fails, so the listener gets false with those 3 triples.
            listener.invoke(false, message, helper.ownedPurchases)
        }

        private fun onCreatePurchaseIntentResult(
            helper: HuaweiStoreHelper,
            listener: (Boolean, String, PurchaseResultInfo?) -> Unit,
            result: PurchaseIntentResult
        ) {
            // Without a resolution there is no payment screen to show, so the caller is told of
            // failure right away. With one, the result arrives later through onActivityResult
            // using purchaseRequestCode.
            if (result.status.hasResolution()) {
                helper.purchaseListener = listener
                result.status.startResolutionForResult(HiveActivity.recentActivity, helper.purchaseRequestCode)
            } else {
                val message = "createPurchaseIntent success but invalid status. ${result.status}"
                LoggerImpl.w(message)
                listener.invoke(false, message, null)
            }
        }

        private fun onCreatePurchaseIntentError(
            listener: (Boolean, String, PurchaseResultInfo?) -> Unit,
            e: Exception
        ) {
            val message = if (e is IapApiException) {
                "obtainOwnedPurchases - failed(IapApiException):\n ${e.status}".also { LoggerImpl.w(it) }
            } else {
                "obtainOwnedPurchases - failed(unknown):\n $e".also { LoggerImpl.w(it) }
            }
            listener.invoke(false, message, null)
        }

        private fun onConsumeOwnedPurchaseResult(listener: (Boolean, String) -> Unit, result: ConsumeOwnedPurchaseResult) {
            if (result.returnCode == OrderStatusCode.ORDER_STATE_SUCCESS) {
                listener.invoke(true, "success")
            } else {
                listener.invoke(
                    false,
                    "consumeOwnedPurchase - failed.\n ${result.errMsg}\n ${result.status}"
                )
            }
        }

        private fun onConsumeOwnedPurchaseError(listener: (Boolean, String) -> Unit, e: Exception) {
            val message = if (e is IapApiException) {
                "consumeOwnedPurchase - failed(IapApiException):\n ${e.status}".also { LoggerImpl.w(it) }
            } else {
                "consumeOwnedPurchase - failed(unknown):\n $e".also { LoggerImpl.w(it) }
            }
            listener.invoke(false, message)
        }
    }

}

package com.galvivo.iapv4.amazon

import android.app.Activity
import com.amazon.device.iap.model.ProductDataResponse
import com.amazon.device.iap.model.ProductType
import com.amazon.device.iap.model.PurchaseResponse
import com.amazon.device.iap.model.PurchaseUpdatesResponse
import com.galvivo.IAPV4
import com.galvivo.IAPV4.IAPV4MarketInfoListener
import com.galvivo.IAPV4.IAPV4ProductInfoListener
import com.galvivo.IAPV4.IAPV4PurchaseListener
import com.galvivo.IAPV4.IAPV4Receipt
import com.galvivo.IAPV4.IAPV4RestoreListener
import com.galvivo.IAPV4.IAPV4TransactionFinishListener
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.iapv4.BaseMarketAPI
import com.galvivo.iapv4.IAPV4Impl

/**
 * Amazon Appstore through [AmazonStoreHelper]: the store's products of the market's pids (an id the store doesn't
 * know is kept as a bare product), purchases, the unfulfilled receipts for restore, and fulfilment to finish.
 */
internal object Amazon : BaseMarketAPI() {
    private val amazonStoreHelper by lazy { AmazonStoreHelper() }
    private val amazonStoreProducts = HashMap<String, AmazonStoreProduct>()
    private var isPurchasing = false

    override fun marketConnect(listener: IAPV4MarketInfoListener) {
        LoggerImpl.v("[HiveIAP] Amazon marketConnect")
        val marketTypeList = arrayListOf(IAPV4.IAPV4Type.AMAZON_APPSTORE)
        val pids = market.marketPidList + market.marketSubscriptionPidList
        if (pids.isEmpty()) {
            isInitialized = false
            return listener.onIAPV4MarketInfo(ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.IAPV4FailMarketConnect,
                "[HiveIAP] Amazon pids is nothing"), marketTypeList)
        }
        amazonStoreHelper.getProductData(pids) { response ->
            if (response.requestStatus != ProductDataResponse.RequestStatus.SUCCESSFUL) {
                isInitialized = false
                return@getProductData listener.onIAPV4MarketInfo(ResultAPI(ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.IAPV4FailMarketConnect, "[HiveIAP] Amazon products: ${response.requestStatus}"), marketTypeList)
            }
            response.productData.values.forEach { amazonStoreProducts[it.sku] = AmazonStoreProduct(it) }
            response.unavailableSkus.forEach { amazonStoreProducts[it] = AmazonStoreProduct(it) }
            isInitialized = true
            listener.onIAPV4MarketInfo(ResultAPI(), marketTypeList)
        }
    }

    private fun products(subscription: Boolean) =
        amazonStoreProducts.values.filter { (it.amazonProduct.productType == ProductType.SUBSCRIPTION) == subscription }

    override fun getProductInfo(listener: IAPV4ProductInfoListener) = internalProductInfo("Amazon", products(false), listener)

    override fun getSubscriptionProductInfo(listener: IAPV4ProductInfoListener) =
        internalSubscriptionProductInfo("Amazon", products(true), listener)

    @Synchronized
    override fun purchase(marketPid: String, additionalInfo: String?, listener: IAPV4PurchaseListener) {
        LoggerImpl.i("[HiveIAP] Amazon purchase: $marketPid")
        if (isPurchasing)
            return IAPV4Impl.onPurchaseFinish(ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.IAPV4InProgressPurchasing,
                "[HiveIAP] Amazon purchase error: now Purchasing!"), null, listener)
        val product = getProductInfo(marketPid)
            ?: return IAPV4Impl.onPurchaseFinish(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.IAPV4EmptyParamMarketPID,
                "[HiveIAP] Amazon purchase error: need product info for market pid: $marketPid"), null, listener)
        isPurchasing = true
        amazonStoreHelper.purchase(marketPid) { response ->
            isPurchasing = false
            // The store answers FAILED as well when the player closes its purchase screen.
            val result = when (response.requestStatus) {
                PurchaseResponse.RequestStatus.SUCCESSFUL -> ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, "[HiveIAP] Amazon purchase successful")
                PurchaseResponse.RequestStatus.FAILED -> ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.IAPV4CancelPayment, "[HiveIAP] Amazon purchase failed or canceled")
                PurchaseResponse.RequestStatus.ALREADY_PURCHASED -> ResultAPI(ResultAPI.NEED_RESTORE, ResultAPI.Code.IAPV4NeedRestore, "[HiveIAP] Amazon already purchased")
                else -> ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4FailPayment, "[HiveIAP] Amazon purchase: ${response.requestStatus}")
            }
            val receipt = if (result.isSuccess) AmazonReceipt(product, additionalInfo, response.userData, response.receipt) else null
            IAPV4Impl.onPurchaseFinish(result, receipt, listener)
        }
    }

    /** The receipts the store holds that are not fulfilled yet, of consumables or of subscriptions. */
    private fun owned(subscription: Boolean, listener: (ResultAPI, List<IAPV4Receipt>) -> Unit) =
        amazonStoreHelper.getPurchaseUpdates { response, receipts ->
            if (response.requestStatus != PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL)
                return@getPurchaseUpdates listener(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4FailToRestore,
                    "[HiveIAP] Amazon purchase updates: ${response.requestStatus}"), emptyList())
            listener(ResultAPI(), receipts.filter { (it.productType == ProductType.SUBSCRIPTION) == subscription }.mapNotNull { receipt ->
                getProductInfo(receipt.sku)?.let { AmazonReceipt(it, null, response.userData, receipt) }
            })
        }

    override fun restore(listener: IAPV4RestoreListener) = restore(false, listener)

    override fun restoreSubscription(listener: IAPV4RestoreListener) = restore(true, listener)

    private fun restore(subscription: Boolean, listener: IAPV4RestoreListener) = owned(subscription) { result, receipts ->
        when {
            !result.isSuccess -> IAPV4Impl.onRestoreFinish(result, null, listener)
            receipts.isEmpty() -> IAPV4Impl.onRestoreFinish(ResultAPI(ResultAPI.RESTORE_NOT_OWNED,
                ResultAPI.Code.IAPV4NothingToRestore, "[HiveIAP] Amazon restore not owned"), null, listener)
            else -> IAPV4Impl.onRestoreFinish(result, receipts, listener)
        }
    }

    /** A purchase is finished by telling the store it was fulfilled. */
    override fun transactionFinish(marketPid: String, listener: IAPV4TransactionFinishListener) {
        LoggerImpl.v("[HiveIAP] Amazon transactionFinish : $marketPid")
        val subscription = amazonStoreProducts[marketPid]?.amazonProduct?.productType == ProductType.SUBSCRIPTION
        owned(subscription) { _, receipts ->
            val receipt = receipts.firstOrNull { it.product.marketPid == marketPid } as AmazonReceipt?
                ?: return@owned IAPV4Impl.onTransactionFinish(ResultAPI(ResultAPI.NOT_OWNED, ResultAPI.Code.IAPV4FinishMarketPidEmpty,
                    "[HiveIAP] Amazon transactionFinish - not owned purchase item : $marketPid"), marketPid, null, listener)
            amazonStoreHelper.notifyFulfillment(receipt.receiptId)
            IAPV4Impl.onTransactionFinish(ResultAPI(), marketPid, receipt, listener)
        }
    }

    override fun onPause(activity: Activity) {
        if (isInitialized) amazonStoreHelper.onPause()
    }

    override fun onResume(activity: Activity) {
        if (isInitialized) amazonStoreHelper.onResume()
    }
}

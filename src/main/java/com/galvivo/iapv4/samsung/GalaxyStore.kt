package com.galvivo.iapv4.samsung

import android.app.Activity
import com.galvivo.HiveActivity
import com.galvivo.IAPV4
import com.galvivo.IAPV4.IAPV4MarketInfoListener
import com.galvivo.IAPV4.IAPV4ProductInfoListener
import com.galvivo.IAPV4.IAPV4PurchaseListener
import com.galvivo.IAPV4.IAPV4RestoreListener
import com.galvivo.IAPV4.IAPV4TransactionFinishListener
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.iapv4.BaseMarketAPI
import com.galvivo.iapv4.IAPV4Impl
import com.samsung.android.sdk.iap.lib.vo.ErrorVo
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo

/**
 * Galaxy Store through [GalaxyStoreHelper]: the store's products of the market's pids, payments (the game's
 * additional info rides along as the pass-through parameter), the owned products for restore, and consumption to
 * finish. The store's error codes: 0 none, 1 canceled by the player, -1003 already purchased.
 */
internal object GalaxyStore : BaseMarketAPI() {
    private val galaxyStoreHelper by lazy { GalaxyStoreHelper(HiveActivity.recentActivity) }
    private val galaxyStoreProducts = HashMap<String, GalaxyStoreProduct>()
    private var isPurchasing = false

    override fun marketConnect(listener: IAPV4MarketInfoListener) {
        LoggerImpl.v("[HiveIAP] GalaxyStore marketConnect")
        val marketTypeList = arrayListOf(IAPV4.IAPV4Type.SAMSUNG_GALAXYSTORE)
        val pids = market.marketPidList + market.marketSubscriptionPidList
        if (pids.isEmpty()) {
            isInitialized = false
            return listener.onIAPV4MarketInfo(ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.IAPV4FailMarketConnect,
                "[HiveIAP] GalaxyStore pids is nothing"), marketTypeList)
        }
        galaxyStoreHelper.getProductsDetails(pids.joinToString(",")) { errorVo, productList ->
            if (errorVo?.errorCode != 0 || productList == null) {
                isInitialized = false
                return@getProductsDetails listener.onIAPV4MarketInfo(ResultAPI(ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.IAPV4FailMarketConnect, "[HiveIAP] GalaxyStore products: ${errorVo?.errorString}"), marketTypeList)
            }
            productList.forEach { galaxyStoreProducts[it.itemId] = GalaxyStoreProduct(it) }
            isInitialized = true
            listener.onIAPV4MarketInfo(ResultAPI(), marketTypeList)
        }
    }

    private fun products(subscription: Boolean) =
        galaxyStoreProducts.values.filter { (it.galaxyProduct.type == "subscription") == subscription }

    override fun getProductInfo(listener: IAPV4ProductInfoListener) = internalProductInfo("GalaxyStore", products(false), listener)

    override fun getSubscriptionProductInfo(listener: IAPV4ProductInfoListener) =
        internalSubscriptionProductInfo("GalaxyStore", products(true), listener)

    @Synchronized
    override fun purchase(marketPid: String, additionalInfo: String?, listener: IAPV4PurchaseListener) {
        LoggerImpl.i("[HiveIAP] GalaxyStore purchase: $marketPid")
        if (isPurchasing)
            return IAPV4Impl.onPurchaseFinish(ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.IAPV4InProgressPurchasing,
                "[HiveIAP] GalaxyStore purchase error: now Purchasing!"), null, listener)
        val product = getProductInfo(marketPid)
        if (product == null || !galaxyStoreProducts.containsKey(marketPid))
            return IAPV4Impl.onPurchaseFinish(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.IAPV4EmptyParamMarketPID,
                "[HiveIAP] GalaxyStore purchase error: need product info for market pid: $marketPid"), null, listener)
        isPurchasing = true
        galaxyStoreHelper.purchaseItem(marketPid, additionalInfo ?: "") { errorVo, purchaseVo ->
            isPurchasing = false
            val result = when (errorVo?.errorCode) {
                0 -> ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, "[HiveIAP] GalaxyStore purchase successful")
                1 -> ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.IAPV4CancelPayment, "[HiveIAP] GalaxyStore purchase canceled")
                -1003 -> ResultAPI(ResultAPI.NEED_RESTORE, ResultAPI.Code.IAPV4NeedRestore, "[HiveIAP] GalaxyStore already purchased")
                else -> ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4FailPayment, "[HiveIAP] GalaxyStore purchase failed: $errorVo")
            }
            IAPV4Impl.onPurchaseFinish(result, purchaseVo?.takeIf { result.isSuccess }?.let { GalaxyStoreReceipt(product, it) }, listener)
        }
    }

    override fun restore(listener: IAPV4RestoreListener) = galaxyStoreHelper.getConsumableOwnedList { errorVo, owned -> onRestore(errorVo, owned, listener) }

    override fun restoreSubscription(listener: IAPV4RestoreListener) =
        galaxyStoreHelper.getSubscriptionOwnedList { errorVo, owned -> onRestore(errorVo, owned, listener) }

    private fun onRestore(errorVo: ErrorVo?, owned: ArrayList<OwnedProductVo>?, listener: IAPV4RestoreListener) {
        if (errorVo?.errorCode != 0 || owned == null)
            return IAPV4Impl.onRestoreFinish(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4FailToRestore,
                "[HiveIAP] GalaxyStore restore failed: $errorVo"), null, listener)
        val receipts = owned.mapNotNull { item -> getProductInfo(item.itemId)?.let { GalaxyStoreReceipt(it, PurchaseVo(item.jsonString)) } }
        if (receipts.isEmpty())
            return IAPV4Impl.onRestoreFinish(ResultAPI(ResultAPI.RESTORE_NOT_OWNED, ResultAPI.Code.IAPV4NothingToRestore,
                "[HiveIAP] GalaxyStore restore not owned"), null, listener)
        IAPV4Impl.onRestoreFinish(ResultAPI(), receipts, listener)
    }

    /** A consumable is consumed; a subscription is only reported finished. */
    override fun transactionFinish(marketPid: String, listener: IAPV4TransactionFinishListener) {
        LoggerImpl.v("[HiveIAP] GalaxyStore transactionFinish : $marketPid")
        galaxyStoreHelper.consumeItem(marketPid) { errorVo, owned ->
            val product = getProductInfo(marketPid)
            if (errorVo?.errorCode == 0 && owned != null && product != null)
                IAPV4Impl.onTransactionFinish(ResultAPI(), marketPid, GalaxyStoreReceipt(product, PurchaseVo(owned.jsonString)), listener)
            else
                IAPV4Impl.onTransactionFinish(ResultAPI(ResultAPI.NOT_OWNED, ResultAPI.Code.IAPV4FinishMarketPidEmpty,
                    "[HiveIAP] GalaxyStore transactionFinish - not owned purchase item : $marketPid"), marketPid, null, listener)
        }
    }

    override fun onDestroy(activity: Activity) {
        isInitialized = false
        isPurchasing = false
        galaxyStoreHelper.disposeIapHelper()
    }
}

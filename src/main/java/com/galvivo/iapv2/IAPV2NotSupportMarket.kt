/*
 * Supplies a market backend whose every store operation fails at once. Each override logs a
 * warning and calls its listener synchronously, on the caller's thread, with a NOT_SUPPORTED
 * result, the code IAPNotSupportedMarket and empty payloads. Lifecycle hooks, the shop map and the
 * product lookups come unchanged from IAPV2BaseMarketAPI.
 */
package com.galvivo.iapv2

import com.galvivo.IAP.IAPBalanceInfoListener
import com.galvivo.IAP.IAPMarketInfoListener
import com.galvivo.IAP.IAPShopInfoListener
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl

/**
 * A single shared instance. Nothing here adds to shopHashMap, so product lookups find nothing
 * unless other code fills it.
 */
object IAPV2NotSupportMarket : IAPV2BaseMarketAPI() {
    override fun getBalanceInfo(listener: IAPBalanceInfoListener) {
        LoggerImpl.w("[HiveIAP] NotSupportMarket balance")
        // The balance is reported as 0 alongside the failure.
        listener.onIAPBalance(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.IAPNotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"), 0)
    }

    override fun getShopInfo(locationCode: String, listener: IAPShopInfoListener) {
        LoggerImpl.w("[HiveIAP] NotSupportMarket shopInfo")
        // Unlike internalShopInfo, nothing is posted to the main thread, so the listener runs
        // before getShopInfo returns.
        listener.onIAPShopInfo(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.IAPNotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"), null, 0)
    }

    override fun initialize(listener: IAPMarketInfoListener) {
        LoggerImpl.w("[HiveIAP] NotSupportMarket initialize")
        // No market info is passed, so listeners must accept a null second argument.
        listener.onIAPMarketInfo(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.IAPNotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"), null)
    }

    override fun purchase(pid: String, listener: Market.PurchaseListener) {
        LoggerImpl.w("[HiveIAP] NotSupportMarket purchase")
        // Both purchase payload arguments are null.
        listener.onIAPPurchase(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.IAPNotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"), null,null)
    }

    override fun restore(listener: Market.RestoreListener) {
        LoggerImpl.w("[HiveIAP] NotSupportMarket restore")
        // Restore reports null for all four payload arguments.
        listener.onIAPRestore(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.IAPNotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"), null,null,null, null)
    }

    override fun showCharge(listener: IAPBalanceInfoListener) {
        LoggerImpl.w("[HiveIAP] NotSupportMarket showCharge")
        listener.onIAPBalance(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.IAPNotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"), 0)
    }

    override fun showMarketSelection(listener: IAPMarketInfoListener) {
        // Logged under the name showPayment.
        LoggerImpl.w("[HiveIAP] NotSupportMarket showPayment")
        listener.onIAPMarketInfo(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.IAPNotSupportedMarket, "[HiveIAP] HIVEIAP_NOT_SUPPORTED"), null)
    }
}

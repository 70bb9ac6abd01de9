/*
 * Provides the shared part of an in-app purchase market backend. Subclasses implement the abstract
 * store operations. This base keeps an initialized flag, the chosen market, and a map of loaded
 * shops keyed by location code. internalShopInfo fills that map from a network shop request, and
 * the product lookups then search whatever shops it has stored.
 */
package com.galvivo.iapv2

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.galvivo.IAP
import com.galvivo.IAP.IAPBalanceInfoListener
import com.galvivo.IAP.IAPMarketInfoListener
import com.galvivo.IAP.IAPProduct
import com.galvivo.IAP.IAPShop
import com.galvivo.IAP.IAPShopInfoListener
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.iapv4.MarketProduct
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

abstract class IAPV2BaseMarketAPI {
    internal var isInitialized = false
    /**
     * Assigned outside this class; check isMarketValueInitialized first, since reading a lateinit
     * property before assignment throws.
     */
    internal lateinit var market: IAPV2Impl.MarketInfo

    /**
     * A later shop with the same location key replaces the earlier one.
     */
    internal var shopHashMap: HashMap<String, IAPShop> = HashMap()

    open fun getShop(): HashMap<String, IAPShop> {
        return shopHashMap
    }

    /**
     * Serialises the products with the location code into a shop request. On success it reports
     * the shop with a balance; on any failure it reports a null shop with balance 0.
     */
    fun <T : MarketProduct> internalShopInfo(subLogTag: String, baseStoreProducts: ArrayList<T>, locationCode: String, listener: IAP.IAPShopInfoListener) {
        LoggerImpl.v("[HiveIAP] internal ${subLogTag} shopInfo")

        // Every listener call below goes through this handler, so callers get the answer on the
        // main thread whichever thread the network callback uses.
        val handler = Handler(Looper.getMainLooper())

        val jsonRootObject = JSONObject()
        val jsonProducts = JSONArray()

        try {
            for (product in baseStoreProducts) {
                jsonProducts.put(product.toJSONObject())
            }

            jsonRootObject.put("location_code", locationCode)
            jsonRootObject.put("market_product_list", jsonProducts)
        } catch (e: JSONException) {
            LoggerImpl.w("[HiveIAP] ${subLogTag} shopInfo Error : $e")
            handler.post {
                listener.onIAPShopInfo(
                        ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.IAPShopInfoParamJsonException, "[HiveIAP] ${subLogTag} shopInfo Error : $e"),
                        null, 0)
            }
            return
        }

        IAPV2Network.shop(jsonRootObject) { resultApi, shopResult, shop ->

            LoggerImpl.iL("[HiveIAP] " + "onRequestNetworkTaskListener " + "REQUEST_SHOP" + ": " + shopResult.response)
            LoggerImpl.iR("[HiveIAP] " + "onRequestNetworkTaskListener " + "REQUEST_SHOP" + ": " + shopResult.response.result)

            // A successful response that carries no shop still takes the error branch.
            if (shopResult.response.isSuccess && shop != null) {
                LoggerImpl.d("[HiveIAP] $subLogTag ShopInfo " + "REQUEST_SHOP was successful.")
                // A reported code "kr" becomes the key "KR". If the shop has no code, the
                // requested locationCode is used as given, without uppercasing.
                val shopLocationCode: String = shop.locationCode?.uppercase(Locale.US) ?: locationCode
                shopHashMap[shopLocationCode] = shop
                // The shop is stored before the balance query, so lookups can already find it. The
                // listener then gets the shop request's result, not the balance call's result.
                IAPV2Impl.MarketInfo.getBalanceInfo(object : IAP.IAPBalanceInfoListener {
                    override fun onIAPBalance(result: ResultAPI, balanceInfo: Int) {
                        handler.post {
                            listener.onIAPShopInfo(resultApi, shop, balanceInfo)
                        }
                    }
                })
            } else {
                LoggerImpl.w("[HiveIAP] $subLogTag " + "REQUEST_SHOP error: " + resultApi)
                handler.post { listener.onIAPShopInfo(resultApi, null, 0) }
            }
        }
    }


    internal fun isMarketValueInitialized(): Boolean {
        return this::market.isInitialized
    }

    fun setInitialized(initialized: Boolean) { isInitialized = initialized }

    open fun isInitialized():Boolean{
        return isInitialized
    }

    open fun onResume(activity: Activity)    {
    }

    open fun onPause(activity: Activity)    {

    }
    open fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?)    {

    }
    /**
     * Clears only the flag; stored shops and the market are kept.
     */
    open fun onDestroy(activity: Activity) {
        isInitialized = false
    }

    /**
     * Skips shops with no product list and returns the first match, or null. HashMap order is
     * unspecified, so if two shops share a gamePid either product may be returned.
     */
    open fun getProductInfo(gamePid: String): IAPProduct? {
        LoggerImpl.v("[HiveIAP] getProductInfo (gamePid) :" + gamePid)
        for (shop in shopHashMap.values) {
            val products: List<IAPProduct> = shop.productList ?: continue
            for (product in products) {
                if (product.gamePid == gamePid) {
                    return product
                }
            }
        }
        return null
    }

    /**
     * Same search as getProductInfo, matched on marketPid instead.
     */
    open fun getProductInfoByMarketPid(marketPid: String): IAPProduct? {
        LoggerImpl.v("[HiveIAP] getProductInfoByMarketPid (marketPid) :$marketPid")

        for (shop in shopHashMap.values) {
            val productList = shop.productList ?: continue

            for (iapProduct in productList) {
                if (iapProduct.marketPid == marketPid) {
                    return iapProduct
                }
            }
        }

        return null
    }

    abstract fun getShopInfo(locationCode: String, listener: IAPShopInfoListener)
    abstract fun getBalanceInfo(listener: IAPBalanceInfoListener)
    abstract fun showCharge(listener: IAPBalanceInfoListener)
    abstract fun showMarketSelection(listener: IAPMarketInfoListener)
    abstract fun initialize(listener: IAPMarketInfoListener)
    abstract fun purchase(productPid: String, listener: Market.PurchaseListener)
    abstract fun restore(listener: Market.RestoreListener)
}

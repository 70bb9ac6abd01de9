/*
 * Follows the same flow as the consumable product-info listener, but for subscriptions. A
 * successful market connection leads to the selected store's getSubscriptionProductInfo on the
 * handler thread, and a failure is posted to the caller with a null list and balance 0.
 */
package com.galvivo.iapv4

import android.os.Handler
import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl

class SubscriptionProductInfoMarketListener(private val handler: Handler, private val listener: IAPV4.IAPV4ProductInfoListener) : IAPV4.IAPV4MarketInfoListener {
    override fun onIAPV4MarketInfo(result: ResultAPI, iapV4TypeList: ArrayList<IAPV4.IAPV4Type>?) {
        if (result.isSuccess) {
            handler.post {
                IAPV4Impl.markets[IAPV4Impl.selectedMarket]!!.getSubscriptionProductInfo(listener)
            }
        } else {
            LoggerImpl.e("[HiveIAP] getProductInfo showPayment failed")
            handler.post {
                listener.onIAPV4ProductInfo(result, null, 0)
            }
        }
    }
}

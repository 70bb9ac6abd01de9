/*
 * Continues a product-info request once the market connection finishes. On success it asks the
 * store registered under the selected market for product info with the caller's listener;
 * otherwise it posts the failure with a null list and balance 0.
 */
package com.galvivo.iapv4

import android.os.Handler
import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl

class ProductInfoMarketListener(private val handler: Handler, private val listener: IAPV4.IAPV4ProductInfoListener) : IAPV4.IAPV4MarketInfoListener {
    override fun onIAPV4MarketInfo(result: ResultAPI, iapV4TypeList: ArrayList<IAPV4.IAPV4Type>?) {
        if (result.isSuccess){
            handler.post {
                IAPV4Impl.markets[IAPV4Impl.selectedMarket]!!.getProductInfo(listener)
            }
        }else{
            LoggerImpl.e("[HiveIAP] getProductInfo showPayment failed")
            handler.post {
                listener.onIAPV4ProductInfo(result, null, 0)
            }
        }
    }
}

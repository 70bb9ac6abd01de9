/*
 * Runs a restore after an internal product-info fetch. A successful fetch hands the caller's
 * restore listener to the selected store's restore, while a failed one finishes through
 * IAPV4Impl.onRestoreFinish with an empty-product-list failure that embeds the original result.
 */
package com.galvivo.iapv4

import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl

/**
 * restore 작업을 진행하기 위해서는 [getProductInfo] 가 1회 이상 실행된 이후에 진행되어야 정상 작동
 */
class RestoreProductInfoListener(private val listener: IAPV4.IAPV4RestoreListener) : IAPV4.IAPV4ProductInfoListener{
    override fun onIAPV4ProductInfo(result: ResultAPI, iapV4ProductList: ArrayList<IAPV4.IAPV4Product>?, balance: Int) {
        if(result.isSuccess ){
            LoggerImpl.w("[HiveIAP] restore internal getProductInfo() success. try restore.")
            // Requires a store registered under selectedMarket; the !! throws otherwise.
            IAPV4Impl.markets[IAPV4Impl.selectedMarket]!!.restore(listener)
        }else{
            LoggerImpl.w("[HiveIAP] restore product list is empty. plz try getProductInfo() first. : $result")
            IAPV4Impl.onRestoreFinish( ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4EmptyProductList, "[HiveIAP] restore product list is empty. plz try getProductInfo() first. : $result"), null, listener)
        }
    }
}

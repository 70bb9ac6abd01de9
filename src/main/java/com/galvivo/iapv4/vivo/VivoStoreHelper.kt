/*
 * Wraps the vivo union SDK for the purchase flow. It checks whether the SDK classes are present,
 * builds a pay request from the order fields plus the configured open id, and reports a finished
 * order by its transaction number. The calls share no state, so they can be made in any order.
 * Reporting is skipped when the transaction number is empty.
 */
package com.galvivo.iapv4.vivo

import android.text.TextUtils
import com.prilerex.hivecore.Configuration
import com.vivo.unionsdk.open.OrderResultInfo
import com.vivo.unionsdk.open.VivoPayInfo
import com.vivo.unionsdk.open.VivoUnionSDK

class VivoStoreHelper
{
    /**
     * Vivo 결제 인터페이스
     * 결제 정보 설정
     */

    private var restoreListener: ((List<OrderResultInfo>?) -> Unit)? = null

    // Probes by class name instead of calling the SDK, so a build without the vivo library gets
    // false rather than an error on first use.
    internal fun checkVivoSDKAvailable(): Boolean
    {
        try
        {
            Class.forName("com.vivo.unionsdk.open.VivoUnionSDK")
        } catch (cause: Exception)
        {
            return false
        }

        return true
    }

    // Each argument goes into the builder as given; only the external user id comes from
    // Configuration, so whatever it holds at call time is sent.
    internal fun createPayInfo(vivoAppId: String, cpOrderNumber: String, productName: String, productDesc: String
                               , price: String, notifyUrl: String, extInfo: String, signature: String): VivoPayInfo =
        VivoPayInfo.Builder()
            .setAppId(vivoAppId)
            .setCpOrderNo(cpOrderNumber)
            .setProductName(productName)
            .setProductDesc(productDesc)
            .setOrderAmount(price)
            .setNotifyUrl(notifyUrl)
            .setExtInfo(extInfo)
            .setVivoSignature(signature)
            .setExtUid(Configuration.chinaMarketVivoOpenId)
            .build()

    fun reportOrderComplete(transNo: String, success: Boolean)
    {
        /**
         * 구매를 완료하면, 결제 완료를 알려준다.
         */

        if(TextUtils.isEmpty(transNo))
            return

        // The SDK call takes a list, so the single number is wrapped in a one-element list;
        // success is passed through unchanged.
        val transNoList = ArrayList<String>()

        transNoList.add(transNo)

        VivoUnionSDK.reportOrderComplete(transNoList, success)
    }
}

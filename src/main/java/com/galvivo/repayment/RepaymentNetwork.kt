/*
 * Sends two server requests for refund repayment: one fetches refund information for an account,
 * and one checks a purchase receipt used to repay a refund. Each method fills a typed Protocol
 * with parameters from the account, the global Configuration and the device. Verification also
 * adds parameters from the receipt and the repayment item. Each method then calls request() and
 * returns only the typed response body. The object keeps no state, and both methods are suspend
 * functions, so callers need a coroutine.
 */
package com.galvivo.repayment

import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Platform
import com.prilerex.hiveprotocol.Protocol
import com.prilerex.hiveprotocol.iapv4.RefundInfo
import com.prilerex.hiveprotocol.iapv4verify.VerifyRepayment
import com.galvivo.IAPV4
import com.galvivo.base.Android
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.repayment.model.RepaymentItem

object RepaymentNetwork {
    /**
     * 返金情報取得 (refundInfo)
     */
    suspend fun refundInfo(
        account: HiveLifecycle.HiveAccount
    ): RefundInfo.RefundInfoResponse {
        // All parameters are set inside apply, so request() sends a protocol that is already fully
        // configured.
        val response = Protocol<RefundInfo>().apply {
            setParam(HiveKeys.KEY_appid, Configuration.appId)
            setParam(HiveKeys.KEY_vid_type, account.vidType)
            setParam(HiveKeys.KEY_uid, account.uid)
            setParam(HiveKeys.KEY_vid, account.vid)
            setParam(HiveKeys.KEY_game_language, Configuration.gameLanguage)
            // This method takes the language from Platform, while verifyRepayment takes it from
            // Android.
            setParam(HiveKeys.KEY_language, Platform.getLanguage())
        }.request()
        // The Protocol wrapper is dropped here, and only its response body goes back to the
        // caller.
        return response.response
    }

    /**
     * 返済レシート検証 (verifyRepayment)
     */
    suspend fun verifyRepayment(
        account: HiveLifecycle.HiveAccount,
        repaymentItem: RepaymentItem,
        iapV4Receipt: IAPV4.IAPV4Receipt,
        isRetry: Boolean,
    ): VerifyRepayment.VerifyRepaymentResponse {
        val response = Protocol<VerifyRepayment>().apply {
            // The market id is the value of the receipt's type.
            setParam(HiveKeys.KEY_market_id, iapV4Receipt.type.value)
            setParam(HiveKeys.KEY_appid, Configuration.appId)
            setParam(HiveKeys.KEY_appversion, Android.getAppVersion())
            setParam(HiveKeys.KEY_did, account.did)
            setParam(HiveKeys.KEY_hive_country, Configuration.hiveCountry)
            setParam(HiveKeys.KEY_country, Android.getCountry())
            setParam(HiveKeys.KEY_language, Android.getLanguage())
            setParam(HiveKeys.KEY_game_language, Configuration.gameLanguage)
            setParam(HiveKeys.KEY_vid, account.vid)
            setParam(HiveKeys.KEY_vid_type, account.vidType)
            setParam(HiveKeys.KEY_uid, account.uid)
            setParam(HiveKeys.KEY_server_id, Configuration.serverId)
            setParam(HiveKeys.KEY_device_model, Android.getDeviceModel())
            setParam(HiveKeys.KEY_os_version, Android.getOSVersion())
            setParam(HiveKeys.KEY_os_api_level, Android.getOSVersionCode())
            setParam(HiveKeys.KEY_sdk_version, Configuration.sdkVersion)
            // Price, original price, currency and market product id all come from the receipt's
            // product.
            setParam(HiveKeys.KEY_price, iapV4Receipt.product.price)
            setParam(HiveKeys.KEY_original_price, iapV4Receipt.product.originalPrice)
            setParam(HiveKeys.KEY_currency, iapV4Receipt.product.currency)
            setParam(HiveKeys.KEY_market_pid, iapV4Receipt.product.marketPid)
            setParam(HiveKeys.KEY_hiveiap_receipt, iapV4Receipt.hiveiapReceipt)
            setParam(HiveKeys.KEY_receipt_level, iapV4Receipt.receiptLevel)
            setParam(HiveKeys.KEY_hive_timezone, Configuration.timezone)
            // The request type tells the server whether this is a retry: 2 for a retry and 1 for a
            // first attempt, so isRetry=false sends 1.
            setParam(HiveKeys.KEY_request_type, if (isRetry) 2 else 1)
            // The item's refundIndex tells the server which refund this receipt repays.
            setParam(HiveKeys.KEY_refund_idx, repaymentItem.refundIndex)
        }.request()
        return response.response
    }
}

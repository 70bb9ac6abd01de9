/*
 * Builds and sends the coupon-consume request with language, app, server, coupon, user and
 * additional-info parameters, then passes the finished ConsumeCoupon protocol to the callback.
 */
package com.galvivo.userengagement

import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Platform
import com.prilerex.hiveprotocol.Protocol
import com.prilerex.hiveprotocol.userengagement.ConsumeCoupon
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.promotion.PromotionImpl
import com.galvivo.standalone.HiveLifecycle

object UserEngagementNetwork {

    fun consumeCoupon(couponCode: String, callback: (protocol: ConsumeCoupon) -> Unit) {
        Protocol.invoke<ConsumeCoupon>().apply {
            try {
                // A missing or non-numeric vid is sent as user 0.
                val userId = HiveLifecycle.account.vid?.toLongOrNull() ?: 0L
                setParam(HiveKeys.KEY_language, Platform.language)
                setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                setParam(HiveKeys.KEY_server_id, Configuration.serverId)
                setParam(HiveKeys.KEY_coupon, couponCode)
                setParam(HiveKeys.KEY_user, userId)
                setParam(HiveKeys.KEY_additionalinfo, PromotionImpl.additionalInfo)
            } catch (ex: Exception) {
                Logger.w(
                    """
                    Failed consumeCoupon()
                    message: ${ex.message}
                    """.trimIndent()
                )
            }
        }.request {
            callback(it)
        }
    }
}

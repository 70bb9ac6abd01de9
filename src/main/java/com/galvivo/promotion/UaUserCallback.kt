/*
 * Wraps a UaUser request callback. On HTTP success the whole response JSON, as a string, becomes a
 * Promotion.AppInvitationData. On failure, or if building that data throws, the callback receives
 * null.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.UaUser
import com.galvivo.Promotion
import com.galvivo.analytics.logger.LoggerImpl

internal class UaUserCallback(private val callback: (UaUser, Promotion.AppInvitationData?) -> Unit) :
    Function1<UaUser, Unit> {

    override fun invoke(reqUaUser: UaUser) {
        if (reqUaUser.response.isSuccess) {
            var invitationData: Promotion.AppInvitationData? = null
            try {
                val jsonObject = reqUaUser.response.contentJSONObject
                invitationData = Promotion.AppInvitationData(jsonObject.toString())
            } catch (e: Exception) {
                e.printStackTrace()
                LoggerImpl.w(Promotion.TAG, "[PromotionNetwork] uaUser Exception: $e")
            }

            // Also reached after a caught exception, so callers must handle null data even when
            // the response succeeded.
            callback(reqUaUser, invitationData)
        } else {
            // Http 에러 처리
            callback(reqUaUser, null)
        }
    }
}

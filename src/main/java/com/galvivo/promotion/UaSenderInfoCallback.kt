/*
 * Turns a finished UaSenderInfo request into a Promotion.AppInvitationSenderInfo and passes both
 * to the wrapped callback, exactly once per invoke. A failed HTTP response and an unparsable body
 * both end in a sender built with code -1.
 */
package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.UaSenderInfo
import com.galvivo.Promotion
import com.galvivo.analytics.logger.LoggerImpl

internal class UaSenderInfoCallback(private val callback: (UaSenderInfo, Promotion.AppInvitationSenderInfo) -> Unit) :
    Function1<UaSenderInfo, Unit> {
    override fun invoke(reqUaSenderInfo: UaSenderInfo) {

        if (reqUaSenderInfo.response.isSuccess) {
            var sender: Promotion.AppInvitationSenderInfo
            try {
                // The sender is built from result_code, plus sender_vid when a result object is
                // present; for example, a body holding only result_code 0 gives a sender built
                // from 0 alone.
                sender = if (reqUaSenderInfo.response.contentJSONObject.has("result")) {
                    Promotion.AppInvitationSenderInfo(
                        reqUaSenderInfo.response.contentJSONObject.getInt(
                            "result_code"
                        ),
                        reqUaSenderInfo.response.contentJSONObject.getJSONObject("result")
                            .getString("sender_vid")
                    )
                } else {
                    Promotion.AppInvitationSenderInfo(
                        reqUaSenderInfo.response.contentJSONObject.getInt(
                            "result_code"
                        )
                    )
                }
            } catch (e: Exception) {
                LoggerImpl.w(Promotion.TAG, "[PromotionNetwork] uaSenderInfo Exception: $e")
                // Any parse failure, such as a missing result_code, or a missing sender_vid inside
                // result, falls back to -1, so the callback still fires.
                sender = Promotion.AppInvitationSenderInfo(-1)
            }
            callback(reqUaSenderInfo, sender)
        } else {
            // Http 에러 처리
            callback(reqUaSenderInfo, Promotion.AppInvitationSenderInfo(-1))
        }
    }
}

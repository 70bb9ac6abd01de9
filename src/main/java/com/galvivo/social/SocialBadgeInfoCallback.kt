/*
 * Callback for a badge-info request that passes the SocialBadge to a SocialBadgeListener on
 * success, and otherwise reports SocialHIVEResponseFailGetBadgeInfo with an empty message.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialfriendapi.MessageNotiCount
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

internal class SocialBadgeInfoCallback(private val listener: SocialHive.SocialBadgeListener) : Function3<ResultAPI, MessageNotiCount, SocialHive.SocialBadge, Unit> {
    override fun invoke(resultApi: ResultAPI, messageNotiCount: MessageNotiCount, badge: SocialHive.SocialBadge) {
        if (resultApi.isSuccess) {
            listener.onSocialBadge(resultApi, badge)
        } else {
            // Any failure code is replaced by this one, and the badge is sent as null.
            val resultFail = ResultAPI(ResultAPI.Code.SocialHIVEResponseFailGetBadgeInfo, "")
            listener.onSocialBadge(resultFail, null)
        }
    }
}

package com.galvivo.social

import com.prilerex.hiveprotocol.socialfriendapi.MessageNotiCount
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

/* Builds a badge from the message count and hands it to the callback. */
class HiveGraphMessageNotiCount1(val callback: (ResultAPI, MessageNotiCount, SocialHive.SocialBadge) -> Unit) :
    (com.prilerex.hiveprotocol.socialfriendapi.MessageNotiCount) -> Unit {
    override operator fun invoke(it: com.prilerex.hiveprotocol.socialfriendapi.MessageNotiCount) {
        // A new badge is built on each call, so callers never share one instance.
        val badge = SocialHive.SocialBadge()
        // Only messageCount is copied; every other badge field keeps its constructor value.
        badge.messageCount = it.response.messageCount
        callback(
            HiveGraph.toResultAPI(it.response), it, badge
        )
    }
}

/*
 * Forwards a finished SocialConnect reply to the caller's callback, paired with the ResultAPI that
 * HiveGraph.toResultAPI makes from the reply's response.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.SocialConnect
import com.galvivo.ResultAPI

/**
 *    HiveGraphSocialConnectCallback
 *    <p> Hive Graph SocialConnect CallBack</p>
 */
internal class HiveGraphSocialConnectCallback(private val callback: (ResultAPI, SocialConnect) -> Unit) :
        (SocialConnect) -> Unit {
    override fun invoke(it: SocialConnect) {
        callback.invoke(HiveGraph.toResultAPI(it.response), it)
    }
}

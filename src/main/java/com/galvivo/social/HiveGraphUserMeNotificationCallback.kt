/*
 * Forwards a finished UserMeNotification reply to the caller's callback, paired with the ResultAPI
 * that HiveGraph.toResultAPI makes from the reply's response.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.UserMeNotification
import com.galvivo.ResultAPI

/**
 *    HiveGraphUserMeNotificationCallback
 *    <p> Hive Graph UserMeNotification CallBack</p>
 */

internal class HiveGraphUserMeNotificationCallback(private val callback: (ResultAPI, UserMeNotification) -> Unit) :
        (UserMeNotification) -> Unit {
    /**
     * Unlike the UserMe callbacks, this one parses no profile and hands the reply over as it is.
     */
    override fun invoke(it: UserMeNotification) {
        callback.invoke(HiveGraph.toResultAPI(it.response), it)
    }
}

/*
 * Forwards a finished GuestLogin reply to the caller's callback, paired with the ResultAPI that
 * HiveGraph.toResultAPI makes from the reply's response.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.GuestLogin
import com.galvivo.ResultAPI

/**
 *    HiveGraphGuestLoginCallback
 *    <p> Hive Graph GuestLoginCallBack</p>
 */
internal class HiveGraphGuestLoginCallback(private val callback: (ResultAPI, GuestLogin) -> Unit) :
        (GuestLogin) -> Unit {
    override fun invoke(it: GuestLogin) {
        callback.invoke(HiveGraph.toResultAPI(it.response), it)
    }
}

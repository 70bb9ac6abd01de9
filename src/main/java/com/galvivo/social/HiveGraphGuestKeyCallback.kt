/*
 * Forwards a finished GuestKey reply to the caller's callback, paired with the ResultAPI that
 * HiveGraph.toResultAPI makes from its response.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.GuestKey
import com.galvivo.ResultAPI

/**
 *    HiveGraphGuestKeyCallback
 *    <p> Hive Graph GuestKeyCallBack</p>
 */
internal class HiveGraphGuestKeyCallback(private val callback: (ResultAPI, GuestKey) -> Unit) :
        (GuestKey) -> Unit {
    override fun invoke(it: GuestKey) {

        callback.invoke(HiveGraph.toResultAPI(it.response), it)
    }
}

/*
 * Hands a finished GuestGenerate reply to the caller's callback, together with a ResultAPI made by
 * HiveGraph.toResultAPI from that reply's response.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.GuestGenerate
import com.galvivo.ResultAPI

/**
 *    HiveGraphGuestGenerateCallback
 *    <p> Hive Graph GuestGenerateCallBack</p>
 */
internal class HiveGraphGuestGenerateCallback(private val callback: (ResultAPI, GuestGenerate) -> Unit) :
        (GuestGenerate) -> Unit {
    /**
     * Runs once per finished reply and forwards that same reply object.
     */
    override fun invoke(it: GuestGenerate) {

        callback.invoke(HiveGraph.toResultAPI(it.response), it)
    }
}

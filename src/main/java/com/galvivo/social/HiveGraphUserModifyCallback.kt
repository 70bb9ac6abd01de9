/*
 * Forwards a finished UserModify reply to the caller's callback, paired with the ResultAPI that
 * HiveGraph.toResultAPI makes from the reply's response.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.UserModify
import com.galvivo.ResultAPI

/**
 *    HiveGraphUserModifyCallback
 *    <p> Hive Graph User  Modify CallBack</p>
 */
internal class HiveGraphUserModifyCallback(private val callback: (ResultAPI, UserModify) -> Unit) :
        (UserModify) -> Unit {
    override fun invoke(it: UserModify) {
        callback.invoke(HiveGraph.toResultAPI(it.response), it)
    }
}

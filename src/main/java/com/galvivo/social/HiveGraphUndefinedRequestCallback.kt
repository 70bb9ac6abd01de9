/*
 * Forwards an UndefinedRequest reply to the caller's callback, with the ResultAPI that
 * HiveGraph.toResultAPI makes from its response.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.UndefinedRequest
import com.galvivo.ResultAPI

internal class HiveGraphUndefinedRequestCallback(private val callback: (ResultAPI, UndefinedRequest) -> Unit) :
        (UndefinedRequest) -> Unit {
    override fun invoke(it: UndefinedRequest) {
        callback.invoke(HiveGraph.toResultAPI(it.response), it)
    }
}

/*
 * Singleton callback for an agreement log request. It logs a failed request, records
 * AuthImpl.loginedVid as agreed when the reply succeeds, and always clears loginedVid afterwards.
 */
package com.galvivo.auth

import com.prilerex.hiveprotocol.activeuser.Agreement
import com.galvivo.Auth
import com.galvivo.analytics.logger.LoggerImpl

object SendAgreementLogWithVidCallback : (Agreement) -> Unit {
    override fun invoke(it: Agreement) {
        if (it.response.result.isFailure) {
            LoggerImpl.w(
                Auth.TAG,
                "[Agreement] request failed : ${it.response.result}"
            )
        }
        if (it.response.isSuccess) {
            // This must run before the clear below, because it reads the shared loginedVid.
            AuthImpl.setAgreementVidInfo(AuthImpl.loginedVid)
        }
        AuthImpl.loginedVid = ""
    }
}

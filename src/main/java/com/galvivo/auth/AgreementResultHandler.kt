/*
 * Handles the agreement server reply, saving completion on success, and signals the listener to go
 * on with PGS login.
 */
package com.galvivo.auth

import com.prilerex.hiveprotocol.activeuser.Agreement
import com.galvivo.base.Property

class AgreementResultHandler(
    val listener: AuthImpl.AgreementUIFinishListener?): (Agreement)->Unit {

    override fun invoke(it: Agreement) {
        when {
            it.response.isSuccess -> {
                Property.INSTANCE.setValue(AuthKeys.AGREEMENT_PRIVACY_STATE, AuthKeys.AGREEMENT_PRIVACY_VALUE_COMPLETED)
                Property.INSTANCE.setValue(AuthKeys.AGREEMENT_LOG_PROPERTY, AuthKeys.AGREEMENT_LOG_VALUE_COMPLETED)
                Property.INSTANCE.writeProperties()
                AuthImpl.requestPromotionDownloadInfo()
                // On success the listener gets two calls: first the promotion-download code, then
                // the PGS-login code below. On failure it gets only the PGS-login code.
                listener?.onFinish(AuthImpl.ON_AGREEMENT_UI_FINISH_REQUEST_PROMOTION_DOWNLOAD_INFO)
            }
        }

        listener?.onFinish(AuthImpl.ON_AGREEMENT_UI_FINISH_DO_PGS_LOGIN_PROC)
    }
}

/*
 * Caches a non-blank agreement review URL from the reply in persistent properties, then always
 * hands the full reply to the listener. A blank URL leaves any previously stored URL unchanged.
 */
package com.galvivo.auth

import com.prilerex.hiveprotocol.activeuser.GetAgreement
import com.galvivo.base.Property

class RequestGetAgreementCallback(
    private val listener: AuthImpl.GetAgreementListener
) : (GetAgreement) -> Unit {
    override fun invoke(it: GetAgreement) {
        if (!it.response.agreement_review_url.isBlank()) {
            Property.INSTANCE.setValue(
                AuthKeys.AGREEMENT_REVIEW_URL,
                it.response.agreement_review_url
            )
            Property.INSTANCE.writeProperties()
        }
        listener.onFinish(1, it.response)
    }
}

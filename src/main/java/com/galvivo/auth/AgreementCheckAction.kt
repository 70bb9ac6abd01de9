/*
 * Sends the agreement request only when the stored log property is not yet marked completed;
 * otherwise it goes straight to the listener with the PGS-login code.
 */
package com.galvivo.auth

import com.galvivo.base.Property

class AgreementCheckAction(
    val listener: AuthImpl.AgreementUIFinishListener?): ()->Unit {

    override fun invoke() {
        when (AuthKeys.AGREEMENT_LOG_VALUE_COMPLETED != Property.INSTANCE.getValue(AuthKeys.AGREEMENT_LOG_PROPERTY)) {
            true -> AuthNetwork.ActiveUser.agreement().request(AgreementResultHandler(listener))
            else -> listener?.onFinish(AuthImpl.ON_AGREEMENT_UI_FINISH_DO_PGS_LOGIN_PROC)
        }
    }
}

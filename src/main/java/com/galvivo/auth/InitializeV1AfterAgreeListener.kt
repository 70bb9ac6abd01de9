/*
 * Continues version-1 initialization after the agreement step. The agreement outcome is passed to
 * onAgreementUIFinish, and initialization completes only when that call reports
 * ON_AGREEMENT_UI_FINISH_DO_PGS_LOGIN_PROC. In that case the stored DID is wrapped in the init
 * result. When notice popups are enabled, a maintenance check with UI runs first, and success is
 * reported from its callback.
 */
package com.galvivo.auth

import com.galvivo.Auth
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Property

internal class InitializeV1AfterAgreeListener : AuthImpl.AfterAgreementListener {
    override fun onFinish(resultCode: Int, isAgreementSuccess: Boolean) {
        LoggerImpl.i(Auth.TAG, "initializeV1, afterAgreeListener listener onFinish, resultCode : $resultCode, isAgreementSuccess : $isAgreementSuccess")
        AuthImpl.onAgreementUIFinish(isAgreementSuccess, object: AuthImpl.AgreementUIFinishListener {
            override fun onFinish(resultCode: Int) {
                LoggerImpl.i(Auth.TAG, "initializeV1, onAgreementUIFinish listener onFinish")
                // This resultCode comes from onAgreementUIFinish, not from the agreement's own
                // resultCode parameter, which is only logged.
                when (resultCode) {
                    AuthImpl.ON_AGREEMENT_UI_FINISH_DO_PGS_LOGIN_PROC -> {
                        val did = Property.INSTANCE.getValue(AuthKeys.DID)
                        val initResult = Auth.AuthInitResult(did)
                        LoggerImpl.i(Auth.TAG, "initializeV1, call checkMaintenance")
                        if (AuthImpl.showsNoticePopup) {
                            // Passing true lets the maintenance check show any notice dialog
                            // before initialization is reported.
                            AuthImpl.checkMaintenance(true, object : Auth.AuthMaintenanceListener {
                                override fun onAuthMaintenance(
                                    result: ResultAPI,
                                    authMaintenanceInfo: Auth.AuthMaintenanceInfo?
                                ) {
                                    LoggerImpl.i(Auth.TAG, "initializeV1, call onAuthMaintenance ")
                                    // The maintenance result and info are not inspected, so
                                    // success is reported whatever the check returned.
                                    AuthImpl.onInitializeSuccess(initResult, true)
                                }
                            })
                        } else {
                            AuthImpl.onInitializeSuccess(initResult, true)
                        }
                    }
                    else -> {}
                }
            }
        })
    }
}

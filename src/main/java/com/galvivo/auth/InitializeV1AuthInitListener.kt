/*
 * Continues initializeV1 once AuthImpl's init step finishes: it requests the agreement data, hands
 * it to processAgreement, registers an InitializeV1AfterAgreeListener, and then shows the
 * agreement UI, skips it, or proceeds with no local agreement shown, depending on the processing
 * result. The calls are nested callbacks, so each step starts only when the one before it reports
 * finish, and the after-agreement listener is registered before any of the three branches runs.
 */
package com.galvivo.auth

import com.prilerex.hiveprotocol.activeuser.GetAgreement
import com.galvivo.Auth
import com.galvivo.analytics.logger.LoggerImpl

/**
 * initializeV1 의 모든 절차가 완료된 후 수행되어야 할 동작들이 이 곳에 반영되어야 함
 */
class InitializeV1AuthInitListener : AuthImpl.AuthInitListener {

    /**
     * The incoming resultCode is not examined, so the agreement request starts whatever the init
     * outcome was.
     */
    override fun onFinish(resultCode:Int) {
        LoggerImpl.i(Auth.TAG, "initializeV1, initialize listener onFinish")

        // GetAgreement 호출
        AuthImpl.requestGetAgreement(object: AuthImpl.GetAgreementListener {
            override fun onFinish(resultCode: Int, responseGetAgreementData: GetAgreement.GetAgreementResponse) {
                LoggerImpl.i(Auth.TAG, "initializeV1, requestGetAgreement listener onFinish")
                // GetAgreement 결과 처리
                AuthImpl.processAgreement(responseGetAgreementData, object: AuthImpl.ProcessAgreementListener {
                    // This resultCode shadows the outer ones and holds the processAgreement
                    // outcome; needToSave is used only by the ignore branch.
                    override fun onFinish(resultCode:Int, responseGetAgreementData: GetAgreement.GetAgreementResponse, needToSave:Boolean) {
                        LoggerImpl.i(Auth.TAG, "initializeV1, processAgreement listener onFinish")
                        // 내부 약관 확인 리스너 등록
                        val afterAgreeListener = InitializeV1AfterAgreeListener()
                        // Registered before the when, so it is in place whichever branch runs; the
                        // same instance is also passed directly to the ignore and no-op branches.
                        AuthImpl.setInternalAfterAgreementListener(afterAgreeListener)

                        // GetAgreement 결과에 따라 대응
                        when(resultCode) {
                            AuthImpl.PROCESS_AGREEMENT_SHOW_AGREEMENT -> {
                                LoggerImpl.i(Auth.TAG, "initializeV1 processAgreement PROCESS_AGREEMENT_SHOW_AGREEMENT")
                                // 약관동의 UI 노출
                                AuthImpl.needAgreementShowing(responseGetAgreementData)
                            }
                            AuthImpl.PROCESS_AGREEMENT_IGNORE_SHOW_AGREEMENT -> {
                                LoggerImpl.i(Auth.TAG, "initializeV1 processAgreement PROCESS_AGREEMENT_IGNORE_SHOW_AGREEMENT")
                                // 약관동의 무시 처리
                                AuthImpl.ignoreAgreementShowing(responseGetAgreementData, needToSave, afterAgreeListener)
                            }
                            AuthImpl.PROCESS_AGREEMENT_NOT_TO_DO_ANYTHING -> {
                                LoggerImpl.i(Auth.TAG, "initializeV1 processAgreement PROCESS_AGREEMENT_NOT_TO_DO_ANYTHING")
                                // 아무것도 할 필요 없음
                                AuthImpl.withoutLocalAgreeShow(afterAgreeListener)
                            }
                        }
                    }
                })
            }
        })
    }

}

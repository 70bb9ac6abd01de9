/*
 * Runs the agreement sequence that follows initializeV4's init step: request the agreement data,
 * process it, register an after-agreement listener, then show, skip or bypass the agreement UI
 * according to the processing result. The after-agreement step is an inline object that passes the
 * agreement outcome to onAgreementUIFinish. Depending on the code that call returns, it then
 * starts either the PGS login process or the promotion download-info request. Every step waits for
 * the callback of the one before it.
 */
package com.galvivo.auth

import com.prilerex.hiveprotocol.activeuser.GetAgreement

/**
 * initializeV4 의 모든 절차가 완료된 후 수행되어야 할 동작들이 이 곳에 반영되어야 함
 */
class InitializeV4AuthInitListener : AuthImpl.AuthInitListener {

    /**
     * The init resultCode is ignored, so the agreement request starts regardless of it.
     */
    override fun onFinish(resultCode:Int) {
        // GetAgreement 호출
        AuthImpl.requestGetAgreement(object: AuthImpl.GetAgreementListener {
            override fun onFinish(resultCode: Int, responseGetAgreementData: GetAgreement.GetAgreementResponse) {
                // GetAgreement 결과 처리
                AuthImpl.processAgreement(responseGetAgreementData, object: AuthImpl.ProcessAgreementListener {
                    override fun onFinish(resultCode:Int, responseGetAgreementData: GetAgreement.GetAgreementResponse, needToSave:Boolean) {
                        // 내부 약관 확인 리스너 등록
                        val afterAgreeListener = object : AuthImpl.AfterAgreementListener {
                            override fun onFinish(resultCode:Int, isAgreementSuccess:Boolean) {
                                AuthImpl.onAgreementUIFinish(isAgreementSuccess, object: AuthImpl.AgreementUIFinishListener {
                                    override fun onFinish(resultCode: Int) {
                                        // Codes other than these two end the flow here with
                                        // nothing started.
                                        when (resultCode) {
                                            AuthImpl.ON_AGREEMENT_UI_FINISH_DO_PGS_LOGIN_PROC -> {
                                                AuthImpl.pgsLoginProc()
                                            }
                                            AuthImpl.ON_AGREEMENT_UI_FINISH_REQUEST_PROMOTION_DOWNLOAD_INFO -> {
                                                AuthImpl.requestPromotionDownloadInfo()
                                            }
                                        }
                                    }
                                })
                            }
                        }

                        // Set before the when, so it is registered whichever branch runs; the same
                        // object is also handed directly to two of the branches.
                        AuthImpl.setInternalAfterAgreementListener(afterAgreeListener)

                        // GetAgreement 결과에 따라 대응
                        when(resultCode) {
                            AuthImpl.PROCESS_AGREEMENT_SHOW_AGREEMENT -> {
                                // 약관동의 UI 노출
                                AuthImpl.needAgreementShowing(responseGetAgreementData)
                            }
                            AuthImpl.PROCESS_AGREEMENT_IGNORE_SHOW_AGREEMENT -> {
                                // 약관동의 무시 처리
                                AuthImpl.ignoreAgreementShowing(responseGetAgreementData, needToSave, afterAgreeListener)
                            }
                            AuthImpl.PROCESS_AGREEMENT_NOT_TO_DO_ANYTHING -> {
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

/*
 * Handles the result of a session request made before showing the inquiry page. A failure is
 * posted to the main looper, logged, and passed to the listener. A success with a non-blank hive
 * session stores both session strings in Property and writes them before calling
 * AuthV4Impl.internalShowInquiry. Any other result calls internalShowInquiry without storing
 * anything.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.membership.GetSession
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Property

/**
 * AuthV4 : ShowInquiry 콜백
 */
class ShowInquiryCallback (private val fApiName:String, private val listener:AuthV4.AuthV4ShowInquiryListener) :(ResultAPI, GetSession, String, String)->Unit {
    override fun invoke(resultApi: ResultAPI, getSession: GetSession, hiveSession: String, memberSession: String) {
        if (resultApi.isFailure()) {
            AuthV4Impl.mainLooperHandler.post {
                LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, resultApi.toString())
                listener.onAuthV4ShowInquiry(resultApi)
            }
        }
        else if(resultApi.isSuccess() && !hiveSession.isBlank()) {
            Property.INSTANCE.setValue(AuthV4Keys.HIVE_SESSION, hiveSession)
            Property.INSTANCE.setValue(AuthV4Keys.HIVE_MEMBER_SESSION, memberSession)
            Property.INSTANCE.writeProperties()
            AuthV4Impl.internalShowInquiry(fApiName, listener)
        }
        else {
            AuthV4Impl.internalShowInquiry(fApiName, listener)
        }
    }
}

/*
 * Handles the session result for the my-inquiry page. Sessions are saved only when the call
 * succeeded and both strings are non-blank. Only then does AuthV4Impl.internalShowMyInquiry run.
 * Every other case, including success with a blank session, is posted to the main looper and
 * passed to the listener as is.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.membership.GetSession
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Property

/**
 * AuthV4 : ShowMyInquiry 콜백
 */
class ShowMyInquiryCallback (private val fApiName:String, private val listener:AuthV4.AuthV4ShowMyInquiryListener) :(ResultAPI, GetSession, String, String)->Unit {
    override fun invoke(resultApi: ResultAPI, getSession: GetSession, hiveSession: String, memberSession: String) {
        // For example, a success result with hiveSession "h" and memberSession "" skips saving and
        // reaches the listener directly instead of opening the page.
        if (resultApi.isSuccess() && !hiveSession.isBlank() && !memberSession.isBlank()) {
            Property.INSTANCE.setValue(AuthV4Keys.HIVE_SESSION, hiveSession)
            Property.INSTANCE.setValue(AuthV4Keys.HIVE_MEMBER_SESSION, memberSession)
            Property.INSTANCE.writeProperties()
            AuthV4Impl.internalShowMyInquiry(fApiName, listener)
        }
        else {
            AuthV4Impl.mainLooperHandler.post {
                LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, resultApi.toString())
                listener.onAuthV4ShowMyInquiry(resultApi)
            }
        }
    }
}

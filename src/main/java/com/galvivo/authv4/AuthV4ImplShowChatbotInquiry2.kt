/*
 * Four-argument callback that handles a session request result before showing the chatbot inquiry.
 * A failure is reported to the listener on the main thread and ends the flow. A success with a
 * non-blank session stores both session values and then shows the inquiry. Every other case shows
 * the inquiry without storing anything.
 */
package com.galvivo.authv4

import com.prilerex.hiveprotocol.membership.GetSession
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Property
import kotlin.jvm.internal.Lambda

internal class AuthV4ImplShowChatbotInquiry2(private val apiName: String, private val additionalInfo: String?, private val listener: AuthV4.AuthV4ShowChatbotInquiryListener) : Lambda<Unit>(4), (ResultAPI, GetSession, String, String) -> Unit {
    override fun invoke(result: ResultAPI, getSession: GetSession, hiveSession: String, memberSession: String) {
        when {
            // The failure check comes first, so a failed result never reaches the session-storing
            // branch.
            result.isFailure() -> {
                AuthV4Impl.mainLooperHandler.post {
                    LoggerImpl.apiCallbackLog(AuthV4.TAG, apiName, result.toString())
                    listener.onAuthV4ShowChatbotInquiry(result)
                }
            }

            // A success with a blank hive session falls through to the else branch and leaves the
            // stored sessions unchanged.
            result.isSuccess() && hiveSession.isNotBlank() -> {
                Property.INSTANCE.setValue(AuthV4Keys.HIVE_SESSION, hiveSession)
                Property.INSTANCE.setValue(AuthV4Keys.HIVE_MEMBER_SESSION, memberSession)
                // Both values are persisted before the inquiry is shown, so they are already
                // written when it starts.
                Property.INSTANCE.writeProperties()

                AuthV4Impl.internalShowChatbotInquiry(apiName, additionalInfo, listener)
            }

            else -> {
                AuthV4Impl.internalShowChatbotInquiry(apiName, additionalInfo, listener)
            }
        }
    }
}

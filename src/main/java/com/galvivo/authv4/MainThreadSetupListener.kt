/*
 * Wraps a setup listener so the setup result is delivered on the main looper. The in-progress flag
 * is cleared at once on the calling thread. A posted task then logs the callback and forwards all
 * four arguments unchanged.
 */
package com.galvivo.authv4

import android.os.Handler
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import java.util.ArrayList

/**
 * 콜백 메인 쓰레드 전환 리스너
 */
internal class MainThreadSetupListener(
        private val fApiName: String,
        private val setupListener: AuthV4.AuthV4SetupListener?
) : AuthV4.AuthV4SetupListener {

    override fun onAuthV4Setup(
            result: ResultAPI,
            isAutoSignIn: Boolean,
            did: String?,
            providerTypeList: ArrayList<AuthV4.ProviderType>?
    ) {
        // Cleared before posting, so the flag is already reset even before the wrapped listener
        // runs.
        AuthV4Impl.isInProgressSetup = false

        val handler: Handler = AuthV4Impl.mainLooperHandler
        val apiName = fApiName
        val listener = setupListener

        // The callback is logged even when the wrapped listener is null.
        handler.post {
            //개발사 로깅 처리
            LoggerImpl.apiCallbackLog(AuthV4.TAG, apiName, result.toString())
            listener?.onAuthV4Setup(result, isAutoSignIn, did, providerTypeList)
        }
    }
}

/*
 * Wraps a caller's initialize listener so that both in-progress flags are cleared when a result
 * arrives, and then logs the result and forwards it on the main thread.
 */
package com.galvivo.auth

import android.os.Handler
import android.os.Looper
import com.galvivo.Auth
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl

internal class AuthInitializeCallback(
    private val fApiName: String,
    private val initializeListener: Auth.AuthInitializeListener?
) : Auth.AuthInitializeListener {
    override fun onAuthInitialize(result: ResultAPI, authInitResult: Auth.AuthInitResult?) {
        // The flags are cleared on the calling thread before the posted block runs, so a new
        // initialize can start even before the caller hears back.
        AuthImpl.isInProgressInitialize = false
        AuthImpl.isInProgressInitializeV1 = false
        Handler(Looper.getMainLooper()).post {
            LoggerImpl.apiCallbackLog(Auth.TAG, fApiName, result.toString())
            initializeListener?.onAuthInitialize(result, authInitResult)
        }
    }
}

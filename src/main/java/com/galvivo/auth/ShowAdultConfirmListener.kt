/*
 * Logs the adult-confirmation result, forwards it to the optional listener, and then finishes the
 * hosting activity, so the activity closes even when no listener was given.
 */
package com.galvivo.auth

import android.app.Activity

import com.galvivo.Auth
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl

class ShowAdultConfirmListener(
    private val fApiName: String,
    private val listener: Auth.AuthAdultConfirmListener?,
    private val activity: Activity
) : Auth.AuthAdultConfirmListener {

    override fun onAuthAdultConfirm(result: ResultAPI) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, "$result")
        listener?.onAuthAdultConfirm(result)
        activity.finish()
    }

}

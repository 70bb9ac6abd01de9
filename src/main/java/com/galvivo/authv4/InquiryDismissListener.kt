/*
 * Ends an inquiry: logs the dialog result, notifies the caller's inquiry listener, then finishes
 * the activity that hosted the dialog.
 */
package com.galvivo.authv4

import android.app.Activity
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.social.AuthV4SocialDialog

class InquiryDismissListener(
    private val fApiName: String,
    private val listener: AuthV4.AuthV4ShowInquiryListener,
    private val activity: Activity
) : AuthV4SocialDialog.DismissListener {

    override fun onDismiss(result: ResultAPI) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        // 콜백 완료
        listener.onAuthV4ShowInquiry(ResultAPI())
        activity.finish()
    }
}

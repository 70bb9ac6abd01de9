/*
 * Ends a my-inquiry view: logs the dialog result, notifies the caller's listener, then finishes
 * the activity that hosted the dialog.
 */
package com.galvivo.authv4

import android.app.Activity
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.social.AuthV4SocialDialog

class MyInquiryDismissListener(
    private val fApiName: String,
    private val listener: AuthV4.AuthV4ShowMyInquiryListener,
    private val activity: Activity
) : AuthV4SocialDialog.DismissListener {
    override fun onDismiss(result: ResultAPI) {
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
        // The listener gets a newly built ResultAPI; the dismiss result reaches only the log.
        listener.onAuthV4ShowMyInquiry(ResultAPI())
        activity.finish()
    }
}

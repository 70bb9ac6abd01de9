/*
 * Ties the my-inquiry dialog to an activity's lifecycle: onCreate builds it with a dismiss
 * listener that reports back and finishes the activity, then shows it; onDestroy dismisses it
 * unless isCalledFinish is set.
 */
package com.galvivo.authv4

import android.app.Activity
import android.os.Bundle
import com.galvivo.AuthV4
import com.galvivo.social.AuthV4SocialDialog
import com.galvivo.ui.OnActivityLifecycle

class MyInquiryLifecycle(
    private val fApiName: String,
    private val listener: AuthV4.AuthV4ShowMyInquiryListener
) : OnActivityLifecycle() {
    /**
     * Assigned in onCreate; onDestroy before onCreate would throw
     * UninitializedPropertyAccessException.
     */
    lateinit var authV4SocialDialog: AuthV4SocialDialog

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        authV4SocialDialog = AuthV4SocialDialog(
            context = activity,
            type = AuthV4SocialDialog.DialogType.MYINQUIRY,
            dismissListener = MyInquiryDismissListener(fApiName, listener, activity)
        )

        authV4SocialDialog.show()
    }

    override fun onDestroy(activity: Activity) {
        if (!isCalledFinish) {
            authV4SocialDialog.dismiss()
        }
        super.onDestroy(activity)
    }
}

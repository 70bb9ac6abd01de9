/*
 * Ties the chatbot inquiry dialog to an activity's lifecycle: onCreate builds the dialog with the
 * extra info and a dismiss listener that reports back and finishes the activity, then shows it;
 * onDestroy dismisses it unless isCalledFinish is set.
 */
package com.galvivo.authv4

import android.app.Activity
import android.os.Bundle
import com.galvivo.AuthV4
import com.galvivo.social.AuthV4SocialDialog
import com.galvivo.ui.OnActivityLifecycle

class ChatbotInquiryLifecycle(
    private val additionalInfo: String,
    private val fApiName: String,
    private val listener: AuthV4.AuthV4ShowChatbotInquiryListener
) : OnActivityLifecycle() {
    /**
     * Assigned in onCreate; reaching onDestroy without a prior onCreate would throw
     * UninitializedPropertyAccessException.
     */
    lateinit var authV4SocialDialog: AuthV4SocialDialog

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        authV4SocialDialog = AuthV4SocialDialog(
            context = activity,
            type = AuthV4SocialDialog.DialogType.CHATBOT,
            additionalInfo = additionalInfo,
            dismissListener = ChatbotInquiryDismissListener(fApiName, listener, activity)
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

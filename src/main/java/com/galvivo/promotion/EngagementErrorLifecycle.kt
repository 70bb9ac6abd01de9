/*
 * Shows an EngagementErrorDialog for the life of its host activity. Closing the dialog finishes
 * the activity, and destruction without isCalledFinish set dismisses the dialog directly.
 */
package com.galvivo.promotion

import android.app.Activity
import android.os.Bundle
import com.galvivo.ui.OnActivityLifecycle

internal class EngagementErrorLifecycle : OnActivityLifecycle() {
    /**
     * Assigned in onCreate and read in onDestroy, so onCreate must run first.
     */
    lateinit var dialog: EngagementErrorDialog

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        dialog = EngagementErrorDialog(activity,
            object : EngagementErrorDialog.EngagementErrorDialogListener {
                override fun onClose() {
                    activity.finish()
                }
            })
        dialog.show()
    }

    override fun onDestroy(activity: Activity) {
        // 명시적으로 종료한게 아닐때
        if (!isCalledFinish) {
            dialog.dismiss()
        }

        super.onDestroy(activity)
    }
}

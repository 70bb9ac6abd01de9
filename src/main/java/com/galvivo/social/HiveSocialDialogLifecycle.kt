/*
 * Runs a SocialDialog inside the hosting activity's lifecycle, built with the third argument true,
 * where GuestApiDialogLifecycle passes false.
 */
package com.galvivo.social

import android.app.Activity
import android.os.Bundle
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.ui.OnActivityLifecycle
import org.json.JSONObject

class HiveSocialDialogLifecycle(_url : String?, _listener: SocialHive.ShowHiveDialogDataListener) : OnActivityLifecycle() {
    lateinit var dialog: SocialDialog
    private val url = _url
    private val listener = _listener
    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        // The inner listener reshapes the raw JSON through
        // SocialHiveImpl.getSocialDialogResultJson before forwarding, then finishes the activity.
        dialog = SocialDialog(activity, url, true, object : SocialHive.ShowHiveDialogDataListener {
            override fun onShowHiveDialogWithData(result: ResultAPI, jsonData: JSONObject?) {
                listener.onShowHiveDialogWithData(result, SocialHiveImpl.getSocialDialogResultJson(result, jsonData))
                activity.finish()
            }
        })
        dialog.show()
    }

    override fun onDestroy(activity: Activity) {
        // Dismisses only when isCalledFinish is false; dialog is lateinit, so onCreate must have
        // assigned it first.
        if (!isCalledFinish) {
            dialog.dismiss()
        }

        super.onDestroy(activity)
    }
}

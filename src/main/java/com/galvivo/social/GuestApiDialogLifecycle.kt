/*
 * Hosts a SocialDialog inside the hosting activity's lifecycle, built with the third argument
 * false. When the dialog reports, the result JSON is reshaped by
 * SocialHiveImpl.getSocialDialogResultJson, forwarded to the caller's listener, and the activity
 * is finished.
 */
package com.galvivo.social

import android.app.Activity
import android.os.Bundle
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.ui.OnActivityLifecycle
import org.json.JSONObject

class GuestApiDialogLifecycle(_url : String?, _listener: SocialHive.ShowHiveDialogDataListener) : OnActivityLifecycle() {
    lateinit var dialog: SocialDialog
    private val url = _url
    private val listener = _listener
    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        dialog = SocialDialog(activity, url, false, object : SocialHive.ShowHiveDialogDataListener {
            override fun onShowHiveDialogWithData(result: ResultAPI, jsonData: JSONObject?) {
                listener.onShowHiveDialogWithData(result, SocialHiveImpl.getSocialDialogResultJson(result, jsonData))
                activity.finish()
            }
        })
        dialog.show()
    }

    override fun onDestroy(activity: Activity) {
        // Dismisses only when isCalledFinish is false; dialog is lateinit, so this assumes
        // onCreate already ran and assigned it.
        if (!isCalledFinish) {
            dialog.dismiss()
        }

        super.onDestroy(activity)
    }
}

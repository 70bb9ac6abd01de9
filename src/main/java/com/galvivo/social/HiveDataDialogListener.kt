/*
 * Wraps a data-dialog listener so each result and JSON payload is forwarded unchanged and the
 * hosting activity is then finished.
 */
package com.galvivo.social

import android.app.Activity
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import org.json.JSONObject

class HiveDataDialogListener(_listener: SocialHive.ShowHiveDialogDataListener, _activity: Activity): SocialHive.ShowHiveDialogDataListener {
    private val listener = _listener
    private val activity: Activity = _activity
    override fun onShowHiveDialogWithData(result: ResultAPI, jsonData: JSONObject?) {
        listener.onShowHiveDialogWithData(result, jsonData)
        // Finishing comes after the forward, so the caller is notified before the activity closes.
        activity.finish()
    }
}

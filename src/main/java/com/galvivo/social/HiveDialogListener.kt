/*
 * Adapts a result-only ShowHiveDialogListener to the data-listener interface: the JSON payload is
 * dropped, only the ResultAPI is forwarded, then the activity is finished.
 */
package com.galvivo.social

import android.app.Activity
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import org.json.JSONObject

class HiveDialogListener(_listener: SocialHive.ShowHiveDialogListener, _activity: Activity): SocialHive.ShowHiveDialogDataListener {
    private val listener = _listener
    private val activity: Activity = _activity
    override fun onShowHiveDialogWithData(result: ResultAPI, jsonData: JSONObject?) {
        listener.onShowHiveDialog(result)
        activity.finish()
    }
}

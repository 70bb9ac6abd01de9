/*
 * Activity lifecycle hook that opens the login dialog in onCreate and reports its outcome to a
 * ShowPeppermintDialogListener. When the dialog returns, the result JSON comes from
 * SocialHiveImpl.getSocialDialogResultJson, the shared isAuthHubInProgress flag is cleared and the
 * host activity finishes.
 */
package com.galvivo.social

import android.app.Activity
import android.os.Bundle
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.ui.OnActivityLifecycle
import org.json.JSONObject

internal class AuthHubLifecycle(private val listener: SocialHive.ShowPeppermintDialogListener) : OnActivityLifecycle() {
    /**
     * Assigned in onCreate, so reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var socialDialog: SocialDialog

    override fun onCreate(activity: Activity, savedInstance: Bundle?) {
        super.onCreate(activity, savedInstance)
        socialDialog = SocialDialog.loginHive(activity, object : SocialHive.ShowHiveDialogDataListener {
            override fun onShowHiveDialogWithData(result: ResultAPI, jsonData: JSONObject?) {
                (jsonData ?: JSONObject()).put("type", "auth")
                // When jsonData is null, a fresh object holding only type auth is passed instead.
                listener.onPeppermintDialog(result, SocialHiveImpl.getSocialDialogResultJson(result, jsonData ?: JSONObject("{\"type\":\"auth\"}")))
                // The flag is cleared after the listener runs and before the activity finishes.
                SocialHiveImpl.isAuthHubInProgress = false
                activity.finish()
            }
        })
        socialDialog.show()
    }
}

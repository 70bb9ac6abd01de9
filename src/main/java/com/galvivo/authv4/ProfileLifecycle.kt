/*
 * Shows a player's profile web page in a dialog tied to an activity's lifecycle. onCreate posts
 * postData to the profile URL and routes the page's error and finish events to
 * ProfileWebViewListener, which reports to the caller and finishes the activity; onDestroy
 * dismisses the dialog unless isCalledFinish is set.
 */
package com.galvivo.authv4

import android.app.Activity
import android.os.Bundle
import com.prilerex.hiveprotocol.UrlManager
import com.galvivo.AuthV4
import com.galvivo.ui.OnActivityLifecycle

class ProfileLifecycle(
    private val targetPlayerId: Long,
    private val postData: String,
    private val playerInfo: AuthV4.PlayerInfo,
    private val fApiName: String,
    private val listener: AuthV4.AuthV4ShowProfileListener
) : OnActivityLifecycle() {
    /**
     * Assigned in onCreate; onDestroy before onCreate would throw
     * UninitializedPropertyAccessException.
     */
    lateinit var dialog: AuthV4WebViewDialog
    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        // The URL is the profile view base plus the target id, e.g. id 42 gives the base followed
        // by /42.
        dialog = AuthV4WebViewDialog(
            context = activity,
            url = "${UrlManager.ProfileWeb.view}/$targetPlayerId",
            postData = postData,
            userAgent = "",
            affix = "",
            closeButtonType = AuthV4WebViewDialog.CloseButtonType.TYPE_THEME,
            listener = ProfileWebViewListener(
                playerInfo = playerInfo,
                targetPlayerId = targetPlayerId,
                activity = activity,
                fApiName = fApiName,
                listener = listener
            )
        )

        dialog.show()
    }

    override fun onDestroy(activity: Activity) {
        if (!isCalledFinish) {
            dialog.dismiss()
        }
        super.onDestroy(activity)
    }
}

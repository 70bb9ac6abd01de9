package com.galvivo.authv4.provider

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4MembershipDialog
import com.galvivo.authv4.AuthV4WebViewDialog
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import org.json.JSONObject

/**
 * The platform's own account (membership): its login page signs the member in and gives back
 * hive://login?user_id=...&token=...; closing the page cancels.
 */
internal object AuthV4ProviderHive : AuthV4ProviderAdapter(AuthV4.ProviderType.HIVE) {

    override fun isProvisionalKey() = true

    override fun login(listener: ProviderLoginListener) {
        if (isLogIn) {
            toMainThread(ResultAPI(), listener)
            return
        }
        HiveUiActivity.launch(HiveActivity.recentActivity, object : OnActivityLifecycle() {
            lateinit var dialog: AuthV4MembershipDialog

            override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                super.onCreate(activity, savedInstanceState)
                val postData = JSONObject().put("appid", ConfigurationImpl.appId).toString()
                dialog = AuthV4MembershipDialog(activity, postData, object : AuthV4WebViewDialog.AuthV4WebViewDialogListener {
                    override fun onWebViewFinish(scheme: String?) {
                        val uri = scheme?.let { Uri.parse(it) }
                        val userId = uri?.getQueryParameter("user_id")
                        if (userId.isNullOrBlank()) {
                            toMainThread(ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.AuthV4HIVEDialogCancel, "membership login closed"), listener)
                        } else {
                            myProviderInfo.providerUserId = userId
                            userToken = uri.getQueryParameter("token")
                            isLogIn = true
                            toMainThread(ResultAPI(), listener)
                        }
                        activity.finish()
                    }

                    override fun onReceivedError(errorCode: Int, description: String?, failingUrl: String?) {
                        toMainThread(ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.AuthV4WebviewDialogError, "$errorCode $description"), listener)
                        activity.finish()
                    }
                })
                dialog.show()
            }

            override fun onDestroy(activity: Activity) {
                if (!isCalledFinish) dialog.dismiss()
                super.onDestroy(activity)
            }
        })
    }

    override fun logout(logoutListener: ProviderLogoutListener) {
        myProviderInfo.providerUserId = ""
        userToken = null
        isLogIn = false
        toMainThread(ResultAPI(), logoutListener)
    }

    override fun logout(logoutListener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) = logout(logoutListener)

    override fun getFriends(listener: ProviderFriendsListener) {
        mainThreadHandler.post {
            listener.onProviderFriendsListener(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.AuthV4ProviderNotSupportGetFriends, "HIVE has no friends list."), null)
        }
    }
}

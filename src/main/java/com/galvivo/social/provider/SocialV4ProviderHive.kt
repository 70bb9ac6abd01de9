/*
 * Implements the Hive provider, whose only real action is opening the community web view for the
 * signed-in player. showCommunity checks for player info and serializes app, device and player
 * fields into a post-data string. It then launches HiveUiActivity, whose lifecycle callback builds
 * a SocialV4CommunityDialog in onCreate and forwards pause, resume and destroy to it. Either web
 * view outcome reports to the listener and finishes the hosting activity.
 */
package com.galvivo.social.provider

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Platform
import com.prilerex.hivecore.put
import com.prilerex.hivecore.putCI
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.SocialV4
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.authv4.AuthV4WebViewDialog
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.socialv4.SocialV4CommunityDialog
import com.galvivo.socialv4.SocialV4Impl
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle

import org.json.JSONObject

object SocialV4ProviderHive : SocialV4ProviderAdapter(SocialV4.ProviderType.HIVE) {
    init {
        providerMap[providerType] = this
    }

    override fun getServiceName(): String = providerType.name
    /**
     * Connection state is fixed: always connected, disconnect does nothing, and isAuthorized
     * returns 0 without ever invoking its listener.
     */
    override fun isConnected(): Boolean = true
    override fun disconnect() { }
    override fun isAuthorized(listener: SocialV4RequestListener): Int = 0

    override fun showCommunity(listener: ShowCommunityListener) {
        val playerInfo = AuthV4Impl.getPlayerInfo()
        // Without a signed-in player the call ends early with CANCELED / SocialNeedSignIn, and no
        // activity is launched.
        if (playerInfo == null) {
            LoggerImpl.d("[SocialV4ProviderHive] PlayerInfo is null. Need signIn")
            listener.onShowCommunity(ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.SocialNeedSignIn))
            return
        }

        val jsonPostData = putCI(JSONObject())
        val did = Property.INSTANCE.getValue("authv4.did")
        // Any exception while filling these fields is reported as INVALID_PARAM and stops before
        // the activity launch.
        try {
            put(jsonPostData, HiveKeys.KEY_appid, ConfigurationImpl.appId)
            put(jsonPostData, HiveKeys.KEY_did, did)
            put(jsonPostData, HiveKeys.KEY_sdk_version, "4.15.6")
            put(jsonPostData, HiveKeys.KEY_os_version, Android.getOSVersion())
            put(jsonPostData, HiveKeys.KEY_os_api_level, Android.getOSVersionCode().toString())
            put(jsonPostData, HiveKeys.KEY_os, Platform.platform)
            put(jsonPostData, HiveKeys.KEY_device_model, Android.deviceModel)
            put(jsonPostData, HiveKeys.KEY_country, Android.country)
            put(jsonPostData, HiveKeys.KEY_game_language, ConfigurationImpl.getHiveLanguage())
            put(jsonPostData, HiveKeys.KEY_player_id, playerInfo.playerId)
            put(jsonPostData, HiveKeys.KEY_player_token, playerInfo.playerToken)
        } catch (e: Exception) {
            LoggerImpl.d(SocialV4Impl.TAG, "showCommunity() Invalid post data. ${e.message}")
            listener.onShowCommunity(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.SocialInvalidParam))
            return
        }

        // Serialized once here, so the dialog created later receives a fixed string captured by
        // the lifecycle object.
        val postData = jsonPostData.toString()

        val intent = Intent().apply {
            putExtra("hive_ui_clear_background", true)
        }

        HiveUiActivity.launch(HiveActivity.getRecentActivity(), intent, object : OnActivityLifecycle() {
            // Assigned only in onCreate, so onPause, onResume and onDestroy depend on onCreate
            // having run first.
            lateinit var dialog: SocialV4CommunityDialog

            override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                super.onCreate(activity, savedInstanceState)
                dialog = SocialV4CommunityDialog(activity, postData, object : AuthV4WebViewDialog.AuthV4WebViewDialogListener {
                    override fun onReceivedError(errorCode: Int, description: String?, failingUrl: String?) {
                        LoggerImpl.d(SocialV4Impl.TAG,
                                "showCommunity receivedError " +
                                        "\n errorCode: $errorCode, desription: $description, failingUrl: $failingUrl")
                        // A load error is reported as NETWORK status paired with the
                        // SocialInvalidParam code, and then the host activity is closed.
                        listener.onShowCommunity(ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.SocialInvalidParam))
                        activity.finish()
                    }

                    override fun onWebViewFinish(scheme: String?) {
                        // Every normal close of the web view reports a default ResultAPI, whatever
                        // scheme was passed.
                        listener.onShowCommunity(ResultAPI())
                        activity.finish()
                    }
                })
                dialog.show()
            }

            override fun onDestroy(activity: Activity) {
                // The dialog is dismissed here only when isCalledFinish is false.
                if (!isCalledFinish) {
                    dialog.dismiss()
                }
                super.onDestroy(activity)
            }

            override fun onPause(activity: Activity) {
                // The dialog is paused before the activity's own pause handling; in onResume it is
                // resumed after it.
                dialog.onPause()
                super.onPause(activity)
            }

            override fun onResume(activity: Activity) {
                super.onResume(activity)
                dialog.onResume()
            }
        })
    }
}

package com.galvivo.push

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.galvivo.Configuration
import com.galvivo.Push
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.push.PushImpl.RemotePushType
import com.galvivo.push.fcm.FCM
import com.galvivo.standalone.HiveLifecycle

/**
 * A remote push service (FCM, ADM): it gets the device's token and sends it, with the user's agreement and
 * account, to the push server; a token the server didn't take is sent again when the game next asks.
 */
internal abstract class BaseRemotePush(protected val context: Context, val remotePushType: RemotePushType) {

    /** Whether the last sending of the token failed, so that it is to be sent again. */
    var isRequireSendToken = false

    abstract fun initialize(senderIDs: Array<String>?, cachedAccount: HiveLifecycle.HiveAccount?)

    /** Sends the token with [remotePush] (null: the stored agreement); [method] names the cause in the server's log. */
    fun registerToken(remotePush: Push.RemotePush?, method: String) = sendToken(null, remotePush, method)

    protected fun sendToken(account: HiveLifecycle.HiveAccount?, remotePush: Push.RemotePush?, method: String) {
        val sending = PushNetwork.tokens(account, remotePush, remotePushType, method) {
            isRequireSendToken = !it.response.isSuccess
            LoggerImpl.i(Push.TAG, "[$remotePushType] tokens ($method): ${it.response.resultCode} ${it.response.resultMsg}")
        }
        if (!sending) LoggerImpl.i(Push.TAG, "[$remotePushType] no token or account to send yet ($method)")
    }

    open fun onCreate(activity: Activity, savedInstanceState: Bundle?) {}
    open fun onNewIntent(activity: Activity, intent: Intent?) {}
    open fun onDestroy() {}
    open fun onStart(activity: Activity) {}
    open fun onStop(activity: Activity) {}

    open fun onResume(activity: Activity) {
        PushConfig.isForeground = true
    }

    open fun onPause(activity: Activity) {
        PushConfig.isForeground = false
    }

    /** The account changed: the server learns which account this device's token now belongs to. */
    fun onLogin() = registerToken(null, "login")

    fun onLogout() = registerToken(null, "logout")

    companion object {
        /** The service of [remotePushType], where its SDK is in the game; null where it isn't. */
        fun getInstance(remotePushType: RemotePushType): BaseRemotePush? = when (remotePushType) {
            RemotePushType.FCM -> runCatching {
                Class.forName("com.google.firebase.messaging.FirebaseMessaging")
                FCM(Configuration.context.applicationContext, remotePushType)
            }.getOrNull()
            RemotePushType.ADM -> null
        }
    }
}

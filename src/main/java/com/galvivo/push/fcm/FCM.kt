package com.galvivo.push.fcm

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.galvivo.Push
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Property
import com.galvivo.push.BaseRemotePush
import com.galvivo.push.PushConfig
import com.galvivo.push.PushImpl.RemotePushType
import com.galvivo.push.PushKeys
import com.galvivo.push.PushNetwork
import com.galvivo.standalone.HiveLifecycle
import com.google.firebase.messaging.FirebaseMessaging

/**
 * Firebase Cloud Messaging: the sender ids (the game's, else the push server's), the device's token from
 * Firebase, and the report to the push server when the game is opened from one of its pushes.
 */
internal class FCM(context: Context, remotePushType: RemotePushType) : BaseRemotePush(context, remotePushType) {

    override fun initialize(senderIDs: Array<String>?, cachedAccount: HiveLifecycle.HiveAccount?) {
        if (senderIDs != null) {
            PushConfig.saveSenderIDs(senderIDs.toList())
            requestToken(cachedAccount)
        } else {
            PushNetwork.senderId { response, ids ->
                if (response.response.isSuccess) PushConfig.saveSenderIDs(ids)
                requestToken(cachedAccount)
            }
        }
    }

    private fun requestToken(cachedAccount: HiveLifecycle.HiveAccount?) {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful && !task.result.isNullOrBlank()) {
                Property.INSTANCE.setValue(PushKeys.REGID_FCM, task.result)
                Property.INSTANCE.writeProperties()
                sendToken(cachedAccount, null, "initialize")
            } else {
                LoggerImpl.w(Push.TAG, "[FCM] token failed: ${task.exception}")
            }
        }
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) = opened(activity.intent)

    override fun onNewIntent(activity: Activity, intent: Intent?) = opened(intent)

    /** The game was opened from a remote push: the push server counts it, once. */
    private fun opened(intent: Intent?) {
        val data = intent?.extras ?: return
        if (!data.getBoolean("isGCMPush")) return
        intent.removeExtra("isGCMPush")
        PushNetwork.opens(data) {
            LoggerImpl.i(Push.TAG, "[FCM] opens: ${it.response.resultCode} ${it.response.resultMsg}")
        }
    }
}

/*
 * Takes an install referrer string delivered by intent, stores it under "auth.referrer" and sends
 * it to a server request built from the stored settings. onHandleIntent saves and persists the
 * value first, then calls sendToReferrer, whose request reads the referrer back out of Property
 * rather than taking it as an argument. A successful response records "auth.is_sent_referrer" as
 * "true". On Android O and later, onCreate starts the service in the foreground with a
 * minimum-priority notification.
 */
package com.galvivo.installreferrer

import android.app.IntentService
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import com.prilerex.hivecommon.ProtocolKey
import com.prilerex.hiveprotocol.Protocol
import com.prilerex.hiveprotocol.activeuser.Referrer
import com.galvivo.base.Configuration
import com.galvivo.base.Property
import com.galvivo.core.logger.Logger

class ReferrerService : IntentService("HiveReferrerService") {
    companion object {
        fun createRequest(): Protocol<Referrer> {
            val result = Protocol { Referrer::class.java.newInstance() }
            // Reads whatever was last stored, so callers must set "auth.referrer" before building
            // the request.
            val referrer = Property.getInstance().getValue("auth.referrer")
            // Any exception from put is only logged; the request is still returned with the keys
            // added before the failure.
            try {
                result.put(ProtocolKey.KEY_api, "referrer")
                result.put(ProtocolKey.KEY_appid, Configuration.getAppId() ?: "")
                result.put(ProtocolKey.KEY_appversion, Configuration.getAppVersion())
                result.put(ProtocolKey.KEY_referrer, referrer)
            } catch (e: Exception) {
                Logger.w("[ReferrerService Network] referrer Exception: $e")
            }
            return result
        }

        fun sendToReferrer(context: Context) {
            Log.i("Hive", "request Send Referrer")
            // Only a successful response persists the sent flag; on failure nothing is written, so
            // the flag keeps its previous value.
            createRequest().request { result ->
                if (result.getResponse().isSuccess()) {
                    Property.getInstance().setValue("auth.is_sent_referrer", "true")
                    Property.getInstance().writeProperties()
                    Log.i("Hive", "Send Referrer success")
                } else {
                    Log.w("Hive", "Send Referrer failed")
                }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()

        // Below API 26 no channel is created and the service does not run in the foreground.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return

        val channelId = "HIVE_SERVICE"
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_NONE))

        val resources = applicationContext.resources
        // getIdentifier returns 0 when the drawable is absent, which drives the fallback chain
        // below.
        var id = resources.getIdentifier("ic_c2s_notification_small_icon", "drawable", applicationContext.packageName)
        if (id == 0) {
            id = resources.getIdentifier("ic_stat_ic_notification", "drawable", applicationContext.packageName)
        }
        // No notification icon resource found: fall back to the app icon, then the system default
        if (id == 0) {
            id = if (applicationContext.applicationInfo.icon == 0) android.R.drawable.sym_def_app_icon else applicationContext.applicationInfo.icon
        }

        // The notification id comes from the class's simple name hash, so it is the same on every
        // start.
        startForeground(javaClass.simpleName.hashCode(),
                NotificationCompat.Builder(this, channelId)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setAutoCancel(true)
                .setSmallIcon(id)
                .build())
    }

    override fun onHandleIntent(intent: Intent?) {
        Log.i("Hive", "ReferrerService onHandleIntent")

        val referrer = intent?.getStringExtra("referrer")
        // A null intent, a missing extra or a blank string ends here with nothing stored or sent.
        if (referrer.isNullOrBlank()) {
            Log.w("Hive", "ReferrerService - referrer is empty")
            return
        }

        val context = applicationContext
        // Storing and writing must come before sendToReferrer, because createRequest reads this
        // value from Property.
        Property.getInstance().setValue("auth.referrer", referrer)
        Property.getInstance().writeProperties()
        sendToReferrer(context)
    }
}

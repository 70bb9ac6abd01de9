package com.galvivo.push

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Property
import org.json.JSONArray

/**
 * What remote (FCM) and local pushes share once they reach the device: whether one is shown, showing it in the
 * notification bar, the sender ids, the badge, and the pushes received since the game last asked.
 */
internal object PushConfig {
    const val TAG = "HivePush"

    private const val SENDER_IDS = "push.sender_ids"
    private const val CHANNEL_ID = "hive_push"

    /** Whether the game is in the foreground (its activity resumed). */
    @Volatile
    var isForeground = false

    /** The pushes shown since sendReceivedPushWithCallback last ran: notice id and whether it was remote. */
    private val received = ArrayList<Pair<Int, Boolean>>()

    @JvmStatic
    fun LogI(msg: String) = LoggerImpl.i(TAG, msg)

    fun saveSenderIDs(senderIDs: List<String>) {
        Property.INSTANCE.setValue(SENDER_IDS, JSONArray(senderIDs).toString())
        Property.INSTANCE.writeProperties()
    }

    fun loadSenderIDs(context: Context): List<String>? {
        val saved = Property.INSTANCE.getValue(SENDER_IDS)?.takeIf { it.isNotBlank() } ?: return null
        val array = JSONArray(saved)
        return (0 until array.length()).map { array.getString(it) }
    }

    /** Clears the count that the launcher shows on the game's icon. */
    fun clearBadge(activity: Activity) {
        val launcher = activity.packageManager.getLaunchIntentForPackage(activity.packageName)?.component ?: return
        activity.sendBroadcast(Intent("android.intent.action.BADGE_COUNT_UPDATE")
            .putExtra("badge_count", 0)
            .putExtra("badge_count_package_name", launcher.packageName)
            .putExtra("badge_count_class_name", launcher.className))
    }

    /** Hands each push received since the last call to [pushCallback], with how many are still to come. */
    fun sendReceivedPushWithCallback(pushCallback: PushImpl.PushCallback?) {
        pushCallback ?: return
        val pushes = synchronized(received) { ArrayList(received).also { received.clear() } }
        pushes.forEachIndexed { index, (noticeID, isRemote) ->
            val remain = pushes.size - index - 1
            if (isRemote) pushCallback.onReceivedGCMPush(noticeID, remain) else pushCallback.onReceivedLocalPush(noticeID, remain)
        }
    }

    /**
     * The push in [intent] as it is to be handled, or null when the user turned pushes off. While the game is in
     * the foreground, "isGCMOperation" says whether this kind of push (remote or local) shows then.
     */
    @JvmStatic
    fun setReceiveData(context: Context, intent: Intent): Intent? {
        if (PushImpl.getPush() != 1) {
            LogI("[setReceiveData] push is off")
            return null
        }
        val isRemote = intent.getBooleanExtra("isGCMPush", false)
        val operation = !isForeground ||
            (if (isRemote) PushImpl.getOperationRemotePushOnRunning() else PushImpl.getOperationLocalPushOnRunning()) == 1
        return intent.putExtra("isGCMOperation", operation)
    }

    /** Shows the push in [intent] in the notification bar; tapping it opens the game with the push's data. */
    @JvmStatic
    fun setPushType(context: Context, intent: Intent) {
        val noticeID = intent.getIntExtra("noticeID", 0)
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT))
            Notification.Builder(context, CHANNEL_ID)
        } else {
            @Suppress("DEPRECATION") Notification.Builder(context)
        }
        val title = intent.getStringExtra("title").takeUnless { it.isNullOrBlank() }
            ?: context.applicationInfo.loadLabel(context.packageManager).toString()
        val msg = intent.getStringExtra("msg") ?: ""
        builder.setSmallIcon(smallIcon(context, intent.getStringExtra("icon")))
            .setContentTitle(title)
            .setContentText(msg)
            .setTicker(intent.getStringExtra("ticker").takeUnless { it.isNullOrBlank() } ?: msg)
            .setAutoCancel(true)
        intent.getStringExtra("bigmsg")?.takeIf { it.isNotBlank() }?.let {
            builder.setStyle(Notification.BigTextStyle().bigText(it))
        }
        var defaults = 0
        if (PushImpl.getSound() == 1) defaults = defaults or Notification.DEFAULT_SOUND
        if (PushImpl.getVib() == 1) defaults = defaults or Notification.DEFAULT_VIBRATE
        @Suppress("DEPRECATION") builder.setDefaults(defaults)
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.let { launch ->
            launch.putExtras(intent).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            builder.setContentIntent(PendingIntent.getActivity(context, noticeID, launch,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        }
        manager.notify(noticeID, builder.build())
        synchronized(received) { received.add(noticeID to intent.getBooleanExtra("isGCMPush", false)) }
    }

    /** The push's own icon, else the library's notification icons, else the game's icon. */
    private fun smallIcon(context: Context, name: String?): Int {
        val resources = context.resources
        for (candidate in listOf(name, "ic_c2s_notification_small_icon", "ic_stat_ic_notification")) {
            if (candidate.isNullOrBlank()) continue
            val id = resources.getIdentifier(candidate, "drawable", context.packageName)
            if (id != 0) return id
        }
        return context.applicationInfo.icon.takeIf { it != 0 } ?: android.R.drawable.sym_def_app_icon
    }
}

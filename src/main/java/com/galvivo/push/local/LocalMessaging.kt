/*
 * Schedules local notifications as alarms that send a broadcast to LocalPushReceiver, and keeps a
 * record of each one in PushResourceHandler so it can be set again later. The public register and
 * unregister calls only enqueue work. addRegisterQueue runs each job on a background coroutine,
 * one at a time, and the job stores or removes the record and sets or cancels the alarm. When the
 * object is first used, its init block reads every stored record and sets its alarm again from the
 * saved times. The notice ID is both the storage key and the PendingIntent request code, which is
 * how a later unregister finds the same alarm.
 */
package com.galvivo.push.local

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemClock
import com.galvivo.Configuration
import com.galvivo.Push
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.push.PushConfig
import java.util.ArrayList
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

object LocalMessaging {

    /**
     * Each enqueue launches exactly one coroutine that polls and runs one task under a lock on the
     * queue, so tasks run one at a time in the order they were enqueued.
     */
    val registerQueue = ConcurrentLinkedQueue<Runnable?>()
    /**
     * Jobs run on the shared Default pool; the lock in addRegisterQueue, not this scope, keeps
     * them from overlapping.
     */
    private val scope = CoroutineScope(Dispatchers.Default)

    /**
     * Runs once, on first access to LocalMessaging, so alarms held in storage are set again before
     * any public method can queue new work.
     */
    init {
        loadConfig()
    }

    /**
     * Any failure while offering or running a job is swallowed by runCatching, so a job that
     * throws is dropped and later jobs still run.
     */
    private fun addRegisterQueue(runnable: Runnable) {
        runCatching {
            registerQueue.offer(runnable)
        }
        scope.launch {
            runCatching {
                synchronized(registerQueue) {
                    registerQueue.poll()?.run()
                }
            }
        }
    }

    /**
     * Builds each PendingIntent the same way registration does (same receiver, extras helper and
     * request code), so it matches the alarm set earlier for that notice and replaces it.
     */
    private fun loadConfig() {
        LoggerImpl.i(PushConfig.TAG, "loadConfig")

        val context = Configuration.context

        val alarmManager = context.applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // For example, a record saved at wall time 1,000,000 with triggerAtTime 60,000, read when
        // the wall clock shows 1,030,000 and elapsedRealtime is 5,000, is set for elapsedRealtime
        // 35,000, which is 30 s from now.
        for (pushResource in PushResourceHandler.map.values) {
            val startServiceIntent = Intent(context.applicationContext, LocalPushReceiver::class.java)
            val newIntent = PushResourceHandler.putIntentExtra(startServiceIntent, pushResource.noticeID)

            // FLAG_IMMUTABLE is added from API 31, where a mutability flag is required;
            // FLAG_UPDATE_CURRENT refreshes the extras of a matching PendingIntent.
            val pendingIntent: PendingIntent = PendingIntent.getBroadcast(
                context.applicationContext,
                pushResource.noticeID.toInt(), newIntent,
                if (Build.VERSION.SDK_INT < 31) {
                    PendingIntent.FLAG_UPDATE_CURRENT
                } else {
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                }
            )
            // The due time comes from the stored wall-clock base, as a reboot since registration
            // restarts elapsedRealtime; an alarm that is past due fires at once.
            alarmManager[AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + pushResource.currentTimeMillis + pushResource.triggerAtTime - System.currentTimeMillis()] = pendingIntent
        }
    }

    /**
     * 로컬 Push를 설정합니다. 설정된 시간에 도달하면 푸시를 전송합니다.
     */
    fun registerLocalpush(jsonObj: JSONObject) {
        LoggerImpl.i(Push.TAG, "registerLocalPush (jsonPushData) : $jsonObj")

        // A missing or non-integer noticeID falls back to 1, so such payloads share request code 1
        // and each new alarm replaces the one before.
        var noticeID: Int
        try {
            noticeID = jsonObj.getInt("noticeID")
        } catch (e: JSONException) {
            LoggerImpl.i(Push.TAG, "registerLocalPush JSONObject param Exception : $jsonObj")
            LoggerImpl.i(Push.TAG, e.toString())
            noticeID = 1
        }

        var title: String? = ""
        var msg: String? = ""
        var bigmsg: String? = ""
        var ticker: String? = ""
        var type: String? = ""
        var icon: String? = ""
        var sound: String? = ""
        var active: String? = ""
        var after = 0L
        var broadcastAction: String? = ""
        var buckettype = 0
        var bucketsize = 1
        var bigpicture: String? = ""
        var icon_color: String? = ""

        title = jsonObj.optString("title")
        msg = jsonObj.optString("msg")
        bigmsg = jsonObj.optString("bigmsg")
        ticker = jsonObj.optString("ticker")
        type = jsonObj.optString("type")
        icon = jsonObj.optString("icon")
        sound = jsonObj.optString("sound")
        active = jsonObj.optString("active")
        // after is a delay in seconds, multiplied by 1000 when scheduled; missing fields become
        // empty strings, 0, or 1 for bucketsize.
        after = jsonObj.optLong("after", 0)
        broadcastAction = jsonObj.optString("broadcastAction")
        buckettype = jsonObj.optInt("buckettype", 0)
        bucketsize = jsonObj.optInt("bucketsize", 1)
        bigpicture = jsonObj.optString("bigpicture")
        icon_color = jsonObj.optString("icon_color")

        registerLocalpush(noticeID, title, msg, bigmsg, ticker, type, icon, sound, active, after, broadcastAction, buckettype, bucketsize, bigpicture, icon_color)
    }

    /**
     * 등록되어 있는 모든 Local Push를 해제합니다.
     */
    fun unRegisterAllLocalPush() {

        LoggerImpl.i(Push.TAG, "unRegisterAllLocalPush start")

        // Each call only queues a job, so records are removed later on the background coroutine,
        // not during this loop.
        PushResourceHandler.map.values.forEach {
            unRegisterLocalpush(it.pushID.toInt())
        }
    }

    /**
     * Local Push를 해제합니다.
     *
     * @param pushID LocalPush ID
     */
    fun unRegisterLocalpush(pushID: Int) {

        // The job runs later and in queue order, so an unregister issued after a register for the
        // same ID runs after it.
        addRegisterQueue {
            LoggerImpl.i(Push.TAG, "unRegisterLocalPush start : $pushID")

            val context = Configuration.context

            val intent = Intent(
                context.applicationContext,
                LocalPushReceiver::class.java
            )

            // Extras are left out; a PendingIntent lookup compares the request code and
            // Intent.filterEquals, which ignores extras.
            val pendingIntent: PendingIntent = PendingIntent.getBroadcast(
                context.applicationContext,
                pushID,
                intent,
                if (Build.VERSION.SDK_INT < 31) {
                    PendingIntent.FLAG_UPDATE_CURRENT
                } else {
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                }
            )

            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // The record is deleted before the alarm is cancelled, so loadConfig will not set it
            // again on the next start.
            PushResourceHandler.remove(context,pushID.toString())
            am.cancel(pendingIntent)
        }
    }

    /**
     * Push 알람 해제
     *
     * @param noticeIDs Push 알람 ID
     */
    fun unregisterLocalPushes(noticeIDs: ArrayList<Int>?) {
        // A null list is ignored; each ID, duplicates included, queues its own unregister job.
        if (noticeIDs != null) {
            for (noticeID in noticeIDs) {
                unRegisterLocalpush(noticeID)
            }
        }
    }

    /**
     * 로컬 Push를 설정합니다. 설정된 시간에 도달하면 푸시를 전송합니다.
     */
    fun registerLocalpush(localPush: Push.LocalPush) {
        LoggerImpl.i(Push.TAG, "registerLocalPush (localPush) : $localPush")
        // Both public overloads end in the same private method and therefore the same queued job.
        registerLocalpush(localPush.noticeID, localPush.title, localPush.msg, localPush.bigmsg, localPush.ticker, localPush.type, localPush.icon, localPush.sound, localPush.active, localPush.after, localPush.broadcastAction,
            localPush.buckettype, localPush.bucketsize, localPush.bigpicture, localPush.icon_color)
    }

    private fun registerLocalpush(
        noticeID: Int,
        title: String,
        msg: String,
        bigmsg: String,
        ticker: String,
        type: String,
        icon: String,
        sound: String,
        active: String,
        after: Long,
        broadcastAction: String,
        buckettype: Int,
        bucketsize: Int,
        bigpicture: String,
        icon_color: String,
    ) {

        addRegisterQueue {
            LoggerImpl.i(Push.TAG, "registerLocalPush start : $noticeID")

            val context = Configuration.context

            val intent = Intent(
                context.applicationContext,
                LocalPushReceiver::class.java
            )

            // Both clocks are read once, so the alarm below and the saved record share one
            // instant; loadConfig later rebuilds the due time from the saved wall-clock base.
            val elapsedRealtime = SystemClock.elapsedRealtime()
            val currentTimeMillis = System.currentTimeMillis()
            // For example, after = 90 gives 90,000 ms, so with elapsedRealtime 5,000 the alarm is
            // due at 95,000.
            val triggerAtMillis = after * 1000

            val localPushInfo = PushResource(
                noticeID.toString(),
                title,
                msg,
                bigmsg,
                ticker,
                noticeID.toString(),
                type,
                icon,
                sound,
                active,
                context.packageName,
                elapsedRealtime,
                currentTimeMillis,
                triggerAtMillis,
                broadcastAction,
                buckettype,
                bucketsize,
                bigpicture,
                icon_color
            )

            // The record is saved before the alarm is set, under the same string key that
            // unRegisterLocalpush later removes.
            PushResourceHandler.add(context.applicationContext, noticeID.toString(), localPushInfo)

            val newIntent = PushResourceHandler.putIntentExtra(intent, noticeID.toString())

            val pendingIntent: PendingIntent = PendingIntent.getBroadcast(
                context.applicationContext,
                noticeID, newIntent,
                if (Build.VERSION.SDK_INT < 31) {
                    PendingIntent.FLAG_UPDATE_CURRENT
                } else {
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                }
            )
            val am = context.applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            // From API 23, setAndAllowWhileIdle lets the alarm fire while the device is in Doze;
            // older versions use plain set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                am.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, elapsedRealtime + triggerAtMillis, pendingIntent)
            } else {
                am[AlarmManager.ELAPSED_REALTIME_WAKEUP, elapsedRealtime + triggerAtMillis] = pendingIntent
            }

        }
    }
}

/*
 * Reports concurrent-user play statistics every 120 seconds on one background daemon thread while
 * the app is started. onStart() and onStop() hold a fair lock and toggle isStarted, so repeated
 * calls are ignored. onStart() rebuilds a periodic task that adds this period's foreground seconds
 * to totalPlayTime and sends the totals through AnalyticsNetwork.concurrent(). onStop() cancels
 * the task and records the stop moment, which the next onStart() uses to work out background time.
 */
package com.galvivo.analytics

import com.prilerex.hivecore.HiveTime
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.standalone.HiveLifecycle
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

object AnalyticsCCUSender {
    private const val periodTime = 120_000L
    private var future: ScheduledFuture<*>? = null

    val TAG: String = AnalyticsCCUSender::class.java.name
    private val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { runnable ->
        Thread(runnable).apply { isDaemon = true }
    }
    private val lock = ReentrantLock(true)

    /**
     * lastTaskTime and stopTime hold milliseconds; totalPlayTime and playOutTime hold seconds.
     */
    private var lastTaskTime = 0L
    private var stopTime = 0L
    private var totalPlayTime = 0L
    private var playOutTime = 0L
    var prevLatency = 0L
    var beforeVid : String? = ""
    var beforeUid : String? = ""

    private var isStarted = false
    private var startTime = 0L

    /**
     * When the vid differs from the last one sent successfully, the counters restart, and
     * totalPlayTime becomes the seconds since the latest onStart(), or 0 if that is 120 or more.
     */
    private fun checkChangedVid() {
        HiveLifecycle.account.vid?.let { currentVid ->
            if (beforeVid.isNullOrEmpty() || currentVid == beforeVid) return
            // vid changed: restart play time counting from the last onStart()
            playOutTime = 0
            totalPlayTime = ((getCurrentTime() - startTime) / 1_000).takeIf { it < periodTime / 1_000 } ?: 0L
        }
    }

    private fun getCurrentTime(): Long {
        return HiveTime.getHiveTimeTimestamp().time
    }

    internal fun reset() {
        lastTaskTime = 0L
        stopTime = 0L
        totalPlayTime = 0L
        playOutTime = 0L
        beforeVid = ""
        beforeUid = ""

    }

    fun onStart() {
        lock.withLock {
            try {
                LoggerImpl.i(TAG, "onStart()")

                // This is set before the duplicate check, so a repeated onStart() still moves
                // startTime.
                startTime = getCurrentTime()

                /* sometimes, onStart() could be called multiple times */
                if (isStarted) {
                    LoggerImpl.i(TAG, "already onStart()")
                    return
                }

                isStarted = true

                // Counters are cleared only when the current vid, or the uid if there is no vid,
                // differs from the last one reported successfully.
                HiveLifecycle.account.vid?.let {
                    if (beforeVid != it)
                        reset()
                }?: kotlin.run {
                    HiveLifecycle.account.uid?.let {
                        if (beforeUid != it)
                            reset()
                    }
                }

                // This keeps reports spaced one period after the last run; a negative delay runs
                // the task at once.
                var initialDelay = lastTaskTime + periodTime - getCurrentTime()
                if (initialDelay < 0) initialDelay = 0

                val currentTime = getCurrentTime()
                var backgroundTime = currentTime - stopTime

                if (stopTime != 0L) {
                    playOutTime += backgroundTime.div(1_000L)
                }

                // Example: last run at T, stop at T+30s, start at T+200s. playOutTime gains 170,
                // and backgroundTime becomes 90s, so the first run adds the 30 seconds played
                // before the stop. On the very first start, stopTime and lastTaskTime are 0, so
                // backgroundTime is 120s and 0 seconds are added.
                if (backgroundTime > periodTime) {
                    backgroundTime = periodTime - (stopTime - lastTaskTime)
                }

                val task = Runnable {

                    var adjustmentTime = (periodTime - backgroundTime) / 1_000
                    // A result outside 0 to 120 seconds, for example from a negative
                    // backgroundTime, adds nothing.
                    if (adjustmentTime !in 0..periodTime / 1000) {
                        adjustmentTime = 0
                    }

                    totalPlayTime += adjustmentTime
                    // Later runs each add the full 120 seconds.
                    backgroundTime = 0L

                    checkChangedVid()

                    AnalyticsNetwork.concurrent(
                        totalPlayTime,
                        playOutTime,
                        prevLatency) {
                        if (it.isSuccess()) {
                            HiveLifecycle.account.vid?.let { beforeVid = it }
                                ?: HiveLifecycle.account.uid?.let { beforeUid = it }
                            prevLatency = it.prevLatency
                        } else {
                            LoggerImpl.d(TAG, "AnalyticsNetwork.concurrent is failed. ${it.getLogContent()}")
                        }
                    }

                    lastTaskTime = getCurrentTime()
                }

                // Cancelling first stops two periodic tasks from running at once.
                future?.cancel(true)
                future = executor.scheduleAtFixedRate(task, initialDelay, periodTime, TimeUnit.MILLISECONDS)
            } catch (e: Exception) {
                LoggerImpl.w(TAG, "AnalyticsCCUSender.onStart() exception: ${e.message}")
            }
        }
    }

    /**
     * stopTime is read by the next onStart() to measure time spent in the background.
     */
    fun onStop() {
        lock.withLock {
            try {
                LoggerImpl.i(TAG, "onStop()")

                /* sometimes, onStop() could be called multiple times */
                if (!isStarted) {
                    LoggerImpl.i(TAG, "already onStop()")
                    return
                }

                isStarted = false

                future?.cancel(true)
                stopTime = getCurrentTime()

            } catch (e: Exception) {
                LoggerImpl.w(TAG, "AnalyticsCCUSender.onStop() exception: ${e.message}")
            }
        }
    }

}

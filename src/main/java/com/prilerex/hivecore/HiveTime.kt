package com.prilerex.hivecore

import android.os.SystemClock
import java.sql.Timestamp

/**
 * Server time: the base time that the server's replies give, moved on by the time elapsed since.
 */
object HiveTime {

    private var baseElapsed = 0L

    @set:JvmName("setBaseTimeProp")
    var baseTime: Timestamp? = null
        set(value) {
            field = value
            baseElapsed = SystemClock.elapsedRealtime()
        }

    fun setBaseTime(time: Timestamp?) {
        baseTime = time
    }

    /** The server's time now, or the device's while no reply has set the base time. */
    fun getHiveTimeTimestamp(): Timestamp =
        baseTime?.let { Timestamp(it.time + SystemClock.elapsedRealtime() - baseElapsed) }
            ?: Timestamp(System.currentTimeMillis())
}

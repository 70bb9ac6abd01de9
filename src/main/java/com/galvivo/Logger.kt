package com.galvivo

import com.galvivo.analytics.logger.LoggerImpl

/**
 * The library's log: each line goes to the device log and, while remote logging is on, to the server.
 */
object Logger {

    enum class HiveLogType(val value: String) {
        Trace("Trace"), Verbose("Verbose"), Debug("Debug"), Info("Info"), Warning("Warning"), Error("Error")
    }

    fun v(msg: String) = LoggerImpl.v(msg)
    fun d(msg: String) = LoggerImpl.d(msg)
    fun i(msg: String) = LoggerImpl.i(msg)
    fun w(msg: String) = LoggerImpl.w(msg)
    fun e(msg: String) = LoggerImpl.e(msg)
}

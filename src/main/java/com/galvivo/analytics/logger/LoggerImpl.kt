/*
 * Sends log messages to the local Logger, to RemoteLoggerV2, or to both, and lets one listener
 * observe Logger's events. Every helper funnels into logBase with a level and an output target.
 * Plain d/i/e/w/v write to both targets, the L-suffixed ones only locally, and the R-suffixed ones
 * only remotely, all with isSdkLog true. logBase fills in a default tag and appends the caller's
 * stack frame from getCallSourceInfo. It writes Trace locally as Verbose with a "T/" tag prefix,
 * which setLoggerListener maps back to Trace.
 */
package com.galvivo.analytics.logger

import com.prilerex.hivecore.Logger
import com.galvivo.Logger.HiveLogType

object LoggerImpl {
    /**
     * logBase compares these enum constants directly; their string values are not read here.
     */
    enum class HiveLogOutputTargetType(val value: String) {
        LocalOnly("LocalOnly"),
        RemoteOnly("RemoteOnly"),
        Both("Both")
    }

    fun logBase(
        type: HiveLogType,
        tag: String?,
        message: String?,
        targetType: HiveLogOutputTargetType,
        isSdkLog: Boolean
    ) {
        val format = "Hive"
        // A null, empty or blank tag falls back to "Hive".
        val newTag: String = if (tag != null && !tag.isBlank()) tag else format
        // The source suffix is computed inside logBase, so the stack walk passes over the helper
        // and logBase frames as LoggerImpl frames. Example: d(null, null) called from
        // com.x.Foo.bar yields "(null)\r at com.x.Foo.bar(Foo.kt:10)\n".
        val newMessage: String = (message ?: "(null)") + getCallSourceInfo()
        if (targetType == HiveLogOutputTargetType.LocalOnly || targetType == HiveLogOutputTargetType.Both) {
            when (type) {
                // Trace is written through Logger.v with "T/" prefixed to the tag, so a default
                // tag becomes "T/Hive". Any level that reaches else writes nothing locally.
                HiveLogType.Trace -> Logger.v("T/$newTag", newMessage)
                HiveLogType.Verbose -> Logger.v(newTag, newMessage)
                HiveLogType.Debug -> Logger.d(newTag, newMessage)
                HiveLogType.Info -> Logger.i(newTag, newMessage)
                HiveLogType.Warning -> Logger.w(newTag, newMessage)
                HiveLogType.Error -> Logger.e(newTag, newMessage)
                else -> {
                }
            }
        }
        if (targetType == HiveLogOutputTargetType.RemoteOnly || targetType == HiveLogOutputTargetType.Both) {
            // The remote side gets the level's value field and the message with its source suffix,
            // but never the "T/" tag prefix.
            RemoteLoggerV2.log(type.value, newTag, newMessage, isSdkLog)
        }
    }

    /**
     * Holds the single adapter this object has registered with Logger, so removeLoggerListener can
     * unregister it.
     */
    private var onLoggerListener: Logger.OnLoggerListener? = null

    fun d(msg: String?) {
        d(null, msg)
    }

    fun d(tag: String?, msg: String?) {
        logBase(HiveLogType.Debug, tag, msg, HiveLogOutputTargetType.Both, true)
    }

    fun i(msg: String?) {
        i(null, msg)
    }

    fun i(tag: String?, msg: String?) {
        logBase(HiveLogType.Info, tag, msg, HiveLogOutputTargetType.Both, true)
    }

    fun e(msg: String?) {
        e(null, msg)
    }

    fun e(tag: String?, msg: String?) {
        logBase(HiveLogType.Error, tag, msg, HiveLogOutputTargetType.Both, true)
    }

    fun w(msg: String?) {
        w(null, msg)
    }

    fun w(tag: String?, msg: String?) {
        logBase(HiveLogType.Warning, tag, msg, HiveLogOutputTargetType.Both, true)
    }

    fun v(msg: String?) {
        v(null, msg)
    }

    fun v(tag: String?, msg: String?) {
        logBase(HiveLogType.Verbose, tag, msg, HiveLogOutputTargetType.Both, true)
    }

    @JvmStatic
    fun getCallMethodName(deep: Int): String {
        // deep indexes the frames captured here, where frame 0 is this method. apiCalledLog and
        // apiReturnLog pass 2 to step past this method and their own frame. A frame of class
        // "com.x.Foo" and method "bar" becomes "Foo.bar()"; a stack shorter than deep + 1 yields
        // "unknown.unknown()".
        val ste = Throwable().fillInStackTrace().stackTrace
        if (ste.size < deep + 1) {
            return "unknown.unknown()"
        }

        return ste[deep].className.let {
            it.substring(it.lastIndexOf('.') + 1)
        } + "." + ste[deep].methodName + "()"
    }

    fun dL(msg: String?) {
        dL(null, msg)
    }

    fun dL(tag: String?, msg: String?) {
        logBase(HiveLogType.Debug, tag, msg, HiveLogOutputTargetType.LocalOnly, true)
    }

    fun iL(msg: String?) {
        iL(null, msg)
    }

    fun iL(tag: String?, msg: String?) {
        logBase(HiveLogType.Info, tag, msg, HiveLogOutputTargetType.LocalOnly, true)
    }

    fun eL(msg: String?) {
        eL(null, msg)
    }

    fun eL(tag: String?, msg: String?) {
        logBase(HiveLogType.Error, tag, msg, HiveLogOutputTargetType.LocalOnly, true)
    }

    fun wL(msg: String?) {
        wL(null, msg)
    }

    fun wL(tag: String?, msg: String?) {
        logBase(HiveLogType.Warning, tag, msg, HiveLogOutputTargetType.LocalOnly, true)
    }

    fun vL(msg: String?) {
        vL(null, msg)
    }

    fun vL(tag: String?, msg: String?) {
        logBase(HiveLogType.Verbose, tag, msg, HiveLogOutputTargetType.LocalOnly, true)
    }

    fun dR(msg: String?) {
        dR(null, msg)
    }

    fun dR(tag: String?, msg: String?) {
        logBase(HiveLogType.Debug, tag, msg, HiveLogOutputTargetType.RemoteOnly, true)
    }

    fun iR(msg: String?) {
        iR(null, msg)
    }

    fun iR(tag: String?, msg: String?) {
        logBase(HiveLogType.Info, tag, msg, HiveLogOutputTargetType.RemoteOnly, true)
    }

    fun eR(msg: String?) {
        eR(null, msg)
    }

    fun eR(tag: String?, msg: String?) {
        logBase(HiveLogType.Error, tag, msg, HiveLogOutputTargetType.RemoteOnly, true)
    }

    fun wR(msg: String?) {
        wR(null, msg)
    }

    fun wR(tag: String?, msg: String?) {
        logBase(HiveLogType.Warning, tag, msg, HiveLogOutputTargetType.RemoteOnly, true)
    }

    fun vR(msg: String?) {
        vR(null, msg)
    }

    fun vR(tag: String?, msg: String?) {
        logBase(HiveLogType.Verbose, tag, msg, HiveLogOutputTargetType.RemoteOnly, true)
    }

    fun setLoggerListener(listener: (HiveLogType, String, String) -> Unit) {
        // Removing first keeps at most one adapter from this object registered, so a second call
        // replaces the earlier listener rather than adding another.
        removeLoggerListener()
        onLoggerListener = object : Logger.OnLoggerListener {
            override fun onLogEvent(type: Logger.LogType, tag: String, message: String) {
                when (type) {
                    Logger.LogType.Verbose -> {
                        // Verbose events whose tag starts with "T/" are reported as Trace,
                        // reversing logBase's encoding; the tag keeps its prefix. Event types not
                        // matched below are dropped.
                        if (tag.startsWith("T/")) {
                            listener.invoke(HiveLogType.Trace, tag, message)
                        } else {
                            listener.invoke(HiveLogType.Verbose, tag, message)
                        }
                    }

                    Logger.LogType.Debug -> listener.invoke(HiveLogType.Debug, tag, message)
                    Logger.LogType.Info -> listener.invoke(HiveLogType.Info, tag, message)
                    Logger.LogType.Warning -> listener.invoke(HiveLogType.Warning, tag, message)
                    Logger.LogType.Error -> listener.invoke(HiveLogType.Error, tag, message)
                    else -> {
                    }
                }
            }
        }.apply {
            Logger.addListener(this)
        }
    }

    fun removeLoggerListener() {
        // Passes null to Logger.removeListener when no adapter is registered.
        Logger.removeListener(onLoggerListener)
        onLoggerListener = null
    }

    /**
     * Returns the resolved caller name, for example "Foo.bar()", and logs the block at Trace to
     * both targets.
     */
    fun apiCalledLog(tag: String?, params: String?): String {
        val callMethodName = getCallMethodName(2)
        val log = String.format("\n[API_CALL] === %s ===\n%s\n\n", callMethodName, params)
        logBase(HiveLogType.Trace, tag, log, HiveLogOutputTargetType.Both, true)
        return callMethodName
    }

    fun apiReturnLog(tag: String?, result: String?): String {
        val callMethodName = getCallMethodName(2)
        val log = String.format("\n[API_RET] === %s ===\n%s\n\n", callMethodName, result)
        logBase(HiveLogType.Trace, tag, log, HiveLogOutputTargetType.Both, true)
        return callMethodName
    }

    /**
     * Unlike the two helpers above, this one takes the name from its argument rather than from the
     * stack.
     */
    fun apiCallbackLog(tag: String?, apiName: String, result: String) {
        val log = String.format("\n[API_CB] === %s ===\n%s\n\n", apiName, result)
        logBase(HiveLogType.Trace, tag, log, HiveLogOutputTargetType.Both, true)
    }

    /**
     * Returns the first frame outside this object and com.galvivo.Logger, or " [unknown]" if every
     * frame belongs to them.
     */
    fun getCallSourceInfo(): String {
        val stackTraceElements = Throwable().fillInStackTrace().stackTrace
        var source: StackTraceElement? = null
        // Skip the logger's own frames to find the real caller
        for (stackTraceElement in stackTraceElements) {
            if (stackTraceElement.className != com.galvivo.Logger::class.java.name
                && stackTraceElement.className != this::class.java.name
            ) {
                source = stackTraceElement
                break
            }
        }
        // The frame text is wrapped as "\r at " plus the frame plus a newline, so the logged
        // message reads as the text followed by a line naming the caller.
        return if (source != null) {
            "\r at $source\n"
        } else " [unknown]"
    }
}

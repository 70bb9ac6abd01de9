/*
 * Routes log messages to the Android log and to registered listeners. The level methods all go
 * through log, which prints when either enable flag is set, while coreLog and protocolLog print
 * only under coreLogEnable. Every call is also handed to sendLogEvent. That queues the event, and
 * a single worker HandlerThread drains the queue, reposting each event onto the Handler stored
 * with every listener.
 */
package com.prilerex.hivecore

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean

@Suppress("unused")
object Logger {
	private const val TAG = "Hive"
	/**
	 * Chunk size used by printLog, which splits longer messages into several entries rather than
	 * cutting them.
	 */
	private const val MaxLogLength = 4000

	enum class LogType {
		Verbose,
		Debug,
		Info,
		Warning,
		Error,
	}

	data class LogData(
		val type: LogType,
		val tag: String,
		val message: String,
	)

	interface OnLoggerListener {
		fun onLogEvent(type: LogType, tag: String, message: String)
	}

	/**
	 * Pending listener events, guarded by synchronizing on this list; callers append and the
	 * worker thread removes from the front.
	 */
	private val logQueue = mutableListOf<LogData>()
	private val listenerMap = mutableMapOf<OnLoggerListener, Handler>()
	/**
	 * True while no worker thread is draining logQueue; the compareAndSet in sendLogEvent lets
	 * only one caller start a worker.
	 */
	private val isIdle = AtomicBoolean(true)

	var logEnable = false
	var coreLogEnable = false

	/**
	 * Callbacks run on the main thread unless a handler is given; a null listener is ignored, and
	 * re-adding a listener replaces its handler.
	 */
	fun addListener(listener: OnLoggerListener?, handler: Handler = Handler(Looper.getMainLooper())) {
		listener?.let {
			listenerMap[listener] = handler
		}
	}

	fun removeListener(listener: OnLoggerListener?) {
		listener?.let {
			listenerMap.remove(listener)
		}
	}

	fun removeAllListener() {
		listenerMap.clear()
	}

	/**
	 * A null tag or message falls back to TAG or "(null)"; listeners are notified even when
	 * printing is off.
	 */
	private fun log(type: LogType = LogType.Verbose, tag: String? = TAG, message: String? = "(null)") {
		val logTag = tag ?: TAG
		val logMessage = message ?: "(null)"

		if (logEnable || coreLogEnable) {
			printLog(type, logTag, logMessage)
		}

		sendLogEvent(type, logTag, logMessage)
	}

	internal fun coreLog(message: String, type: LogType = LogType.Verbose) {
		val logMessage = "[HiveCore] $message"

		if (coreLogEnable) {
			printLog(type, "HiveCore", logMessage)
		}

		sendLogEvent(LogType.Verbose, "HiveCore", logMessage)
	}

	fun protocolLog(message: String, type: LogType = LogType.Verbose) {
		val logMessage = "[HiveProtocol] $message"

		if (coreLogEnable) {
			printLog(type, "HiveProtocol", logMessage)
		}

		sendLogEvent(LogType.Verbose, "HiveProtocol", logMessage)
	}

	/**
	 * Recursive split: a 9000-character message prints as 4000, 4000 and then 1000 characters, in
	 * order.
	 */
	private fun printLog(type: LogType, logTag: String, message: String) {
		if (message.length > MaxLogLength) {
			outputLog(type, logTag, message.substring(0, MaxLogLength))
			printLog(type, logTag, message.substring(MaxLogLength))
		} else {
			outputLog(type, logTag, message)
		}
	}
	
	private fun outputLog(type: LogType, logTag: String, message: String) {
		when (type) {
			LogType.Verbose -> Log.v(logTag, message)
			LogType.Debug -> Log.d(logTag, message)
			LogType.Info -> Log.i(logTag, message)
			LogType.Warning -> Log.w(logTag, message)
			LogType.Error -> Log.e(logTag, message)
		}
	}

	private fun sendLogEvent(type: LogType, tag: String, message: String) {
		// With no listeners nothing is queued, so events logged before addListener are never
		// delivered.
		if (listenerMap.isEmpty()) return

		synchronized(logQueue) {
			logQueue.add(LogData(type, tag, message))
		}

		if (isIdle.compareAndSet(true, false)) {
			val logWorkerThread = HandlerThread("logWorkerThread")
			logWorkerThread.start()
			val handler = Handler(logWorkerThread.looper)
			handler.post {
				while (true) {
					val data = synchronized(logQueue) {
						if (logQueue.isEmpty()) {
							// Idle is reset inside the same lock that found the queue empty, so
							// any later add starts a new worker instead of waiting unseen.
							isIdle.set(true)
							null
						} else {
							logQueue.removeAt(0)
						}
					} ?: break

					listenerMap.entries.forEach { (listener, _handler) ->
						_handler.post {
							listener.onLogEvent(data.type, data.tag, data.message)
						}
					}
				}

				// Each worker thread ends once the queue is empty; the next event starts a fresh
				// thread.
				logWorkerThread.quit()
			}
		}
	}

	fun d(tag: String? = TAG, message: String?) {
		log(LogType.Debug, tag, message)
	}

	/**
	 * The one-argument overloads pass "Hive", the same text as TAG.
	 */
	fun d(message: String?) {
		d("Hive", message)
	}

	fun e(tag: String? = TAG, message: String?) {
		log(LogType.Error, tag, message)
	}

	fun e(message: String?) {
		e("Hive", message)
	}

	fun i(tag: String? = TAG, message: String?) {
		log(LogType.Info, tag, message)
	}

	fun i(message: String?) {
		i("Hive", message)
	}

	fun v(tag: String? = TAG, message: String?) {
		log(LogType.Verbose, tag, message)
	}

	fun v(message: String?) {
		v("Hive", message)
	}

	fun w(tag: String? = TAG, message: String?) {
		log(LogType.Warning, tag, message)
	}

	fun w(message: String?) {
		w("Hive", message)
	}
}

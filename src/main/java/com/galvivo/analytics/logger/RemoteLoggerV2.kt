/*
 * Buffers log lines as JSON records and hands them to the analytics transfer once a server check
 * has enabled remote logging. A link in an intent's "action" extra supplies a token. On a new
 * intent a consent dialog is shown, and accepting it sends the token for verification. That check
 * sets the enable flag and an expiry counted from when the token arrived. log() queues records
 * while either flag is set and the expiry has not passed, a daemon scheduler drains the queue
 * every 10 ms, and declining, a failed check or expiry clears the queue and both flags.
 */
package com.galvivo.analytics.logger

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveCoreInitProvider
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hiveprotocol.Protocol
import com.prilerex.hiveprotocol.provision.VerifyRemoteLogging
import com.galvivo.analytics.AnalyticsLogTransfer
import com.galvivo.base.Property
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.Resource
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject

internal object RemoteLoggerV2 {
    private const val kMessage = "baseData"
    private const val kTag = "logTag"
    private const val kLevel = "logLevel"
    private const val kTime = "logTime"
    private const val kOrder = "logOrder"
    private const val kLaunchOrder = "launchOrder"
    private const val kIsSDKLog = "isSDKLog"
    private const val kLaunchOrder_StoreKey = "RemoteLogger_launchOrder"
    /**
     * Remaining minutes at or below this value count as absent, so the default session length
     * applies.
     */
    private const val kSESSION_TIME_INVALIDED = 0
    private const val kSESSION_DEFAULT_MINUTES = 10
    private const val preferenceName = "hiveLogging"


    private var token: String? = null

    var isEnableRemoteLogging = false // it can be changed by server request.
        private set
    /**
     * Starts true, so records queue from startup before any token is verified; discardStackedLog
     * clears it and saveTokenFromURI sets it again.
     */
    private var isTemporaryAllowRemoteLogging = true // it will be changed by client system.

    /**
     * Each record carries this launch's number plus a sequence number within the launch.
     */
    private var logOrder: Long = 0
    private var launchOrder: Long = 0
    /**
     * sendStackedLog removes from the end, so queued records are sent last-in first-out.
     */
    private val logDeque: MutableList<JSONObject> = ArrayList<JSONObject>()
    // Threads that are currently sending logs; their own log calls are skipped.
    private val logBlockThreadsID = ArrayList<Long>()

    /**
     * While null, isActivate does no expiry check.
     */
    private var expiredDate: Date? = null
    /**
     * Time the token was taken from a link; the expiry is counted from it.
     */
    private var tokenCatchTime: Date? = null

    /**
     * Runs on first access to the object: the stored launch counter becomes this launch's number
     * and is saved plus one. For example, a stored 4 gives launchOrder 4 and stores 5, and a first
     * launch uses 0. The drain scheduler then starts.
     */
    init {

        val preference = HiveCoreInitProvider.getInitContext().getSharedPreferences(
                /* name = */ preferenceName,
                /* mode = */ Context.MODE_PRIVATE
        )

        // Load launch order
        launchOrder = preference.getLong(
                /* key = */kLaunchOrder_StoreKey,
                /* defValue = */0
        )
        preference.edit().run {
            putLong(kLaunchOrder_StoreKey, launchOrder + 1)
            apply()
        }

        runLogProcess()
    }


    private fun runLogProcess() {
        // A daemon thread, so the scheduler does not keep the process alive.
        val executor = Executors.newSingleThreadScheduledExecutor {
            val thread = Thread(it)
            thread.isDaemon = true
            thread
        }

        executor.scheduleAtFixedRate(
                /* command   = */{
            // Records queued only under the temporary flag stay queued, because sendStackedLog
            // returns early until the server flag is set.
            if (logDeque.isNotEmpty()) {
                sendStackedLog()
            }
        },
                /* initialDelay = */10L,
                /* period       = */10L,
                /* unit         = */TimeUnit.MILLISECONDS
        )
    }


    /**
     * Returns the stored capture time, or sets it to the current time on first call.
     */
    private fun getTokenCatchTime(): Date {
        return tokenCatchTime ?: run {
            val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US)
            tokenCatchTime = calendar.time
            return tokenCatchTime!!
        }
    }


    private fun isThreadLock(): Boolean {
        return logBlockThreadsID.contains(Thread.currentThread().id)
    }


    private fun makeRemoteLog(level: String, tag: String, message: String, isSDKLog: Boolean): JSONObject {
        val baseData = JSONObject()
        // Messages longer than 4096 characters keep only their first 4096.
        val logMessage = if (message.length > 4096) message.substring(0, 4096) else message

        val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US)
        // The formatter is given no time zone, so it formats the instant in the default zone.
        val timestampString = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(calendar.time)

        try {
            baseData.put("category", "hive_client_remote_logging_log")
            baseData.put(kMessage, logMessage)
            baseData.put(kTag, tag)
            baseData.put(kLevel, level)
            baseData.put(kTime, timestampString)
            baseData.put(kIsSDKLog, if (isSDKLog) 1 else 0)
            baseData.put(kOrder, logOrder)
            baseData.put(kLaunchOrder, launchOrder)
            // The counter advances only if every put succeeded.
            logOrder += 1
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return baseData
    }

    /**
     * Shares the object's lock with sendStackedLog, so a push waits while a drain is running.
     */
    @Synchronized
    private fun pushStackedLog(jsonObj: JSONObject) {
        logDeque.add(jsonObj)
    }


    @Synchronized
    private fun sendStackedLog() {
        // Only the server-set flag allows sending.
        if (!isEnableRemoteLogging) return

        while (logDeque.isNotEmpty()) {
            // Marks the sending thread, so any logging done inside sendDebugLog is dropped by
            // log() instead of being queued again while the lock is held.
            beginRemoteLoggerProcess()
            AnalyticsLogTransfer.sendDebugLog(logDeque.last())
            logDeque.removeAt(logDeque.lastIndex)
            endRemoteLoggerProcess()
        }
    }


    /**
     * Stops queuing until saveTokenFromURI stores a new token.
     */
    fun discardStackedLog() {
        isTemporaryAllowRemoteLogging = false
        isEnableRemoteLogging = false
        logDeque.clear()
    }


    /**
     * Sends the app id, token, device id and certification key. The player id and authorization
     * header are added only when the account has both a vid and an access token.
     */
    fun verifyRemoteLogging(
            account: HiveLifecycle.HiveAccount,
            token: String,
            callback: (protocol: VerifyRemoteLogging) -> Unit) {

        val protocol = Protocol<VerifyRemoteLogging>()

        // Falls back to the stored device id when the account has none.
        val did = account.did ?: Property.INSTANCE.getValue("authv4.did")
        try {
            protocol.setParam(HiveKeys.KEY_appid, Configuration.getAppId() ?: "")
            protocol.setParam(HiveKeys.KEY_token, token)
            protocol.setParam(HiveKeys.KEY_did, did)

            account.vid?.let { vid ->
                val accessToken = account.accessToken
                if (accessToken != null) {
                    protocol.setParam(HiveKeys.KEY_player_id, vid)
                    protocol.setHeader(HiveKeys.KEY_Authorization, accessToken)
                }
            }

            protocol.setParam(HiveKeys.KEY_hive_certification_key, Configuration.getHiveCertificationKey())
        } catch (e: Exception) {
            LoggerImpl.w("[AuthV4Network] connect Exception: $e")
        }

        protocol.request {
            callback.invoke(it)
        }
    }

    fun beginRemoteLoggerProcess() {
        logBlockThreadsID.add(Thread.currentThread().id)
    }

    fun endRemoteLoggerProcess() {
        logBlockThreadsID.remove(Thread.currentThread().id)
    }


    /**
     * Has a side effect: for example, with an expiry of 12:10 and a current time of 12:11, it
     * discards the queue and returns false.
     */
    fun isActivate(): Boolean {
        var activate = isEnableRemoteLogging || isTemporaryAllowRemoteLogging

        if (activate) {
            expiredDate?.let {
                val currentDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US).time

                activate = if (it.before(currentDate)) {
                    discardStackedLog()
                    false
                } else
                    true
            }
        }

        return activate
    }

    fun log(level: String, tag: String, msg: String, isSDKLog: Boolean) {
        // Skips calls from threads that are currently sending.
        if (isThreadLock()) return

        if (isActivate()) {
            pushStackedLog(makeRemoteLog(level, tag, msg, isSDKLog))
        }

    }


    /**
     * Consumes a token link from the launching intent and removes the extra, without showing the
     * dialog.
     */
    fun onResume(activity: Activity) {
        activity.intent?.let { intent ->
            intent.getStringExtra("action")?.let { uri ->
                if (saveTokenFromURI(uri))
                    activity.intent?.removeExtra("action")
            }
        }
    }


    /**
     * Unlike onResume, a valid link here also starts validation and the consent dialog.
     */
    fun onNewIntent(activity: Activity, intent: Intent?) {
        intent?.let {
            val intentAction: String? = it.getStringExtra("action")
            intentAction?.let { action ->
                if (saveTokenFromURI(action)) {
                    remoteLoggingValidation(activity)
                    it.removeExtra("action")
                }
            }
        }
    }


    private fun remoteLoggingAgreementAccept() {
        // A null or blank token stops here and no request is sent.
        val token = token?.let { it.takeIf { it.isNotBlank() } } ?: run {
            LoggerImpl.e("remoteLoggingValidation token is not exist!")
            return
        }

        // Prefers the most recent account over the current one.
        val account = HiveLifecycle.recentHiveAccount?.let { return@let it } ?: HiveLifecycle.account

        verifyRemoteLogging(account, token) { protocol ->

            if (protocol.response.isSuccess) {
                try {
                    isEnableRemoteLogging = protocol.response.verify

                    // For example, remainMinutes 30 gives an expiry 30 minutes after the token was
                    // captured, while 0, a negative value or null gives 10.
                    val validMinutes = (protocol.response.remainMinutes?.let {
                        if (it > kSESSION_TIME_INVALIDED)
                            return@let it
                        else
                            return@let null
                    } ?: kSESSION_DEFAULT_MINUTES)

                    val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US)
                    // The time is counted from token capture, not from the response.
                    calendar.time = getTokenCatchTime()
                    calendar.add(Calendar.MINUTE, validMinutes)

                    expiredDate = calendar.time

                } catch (e: Exception) {
                    LoggerImpl.e("remoteLoggingValidation parsing boolean exception is occurred!")
                }
            }

            // Also runs after a failed response, when the flag keeps its earlier value. Enabling
            // also switches on the core Logger output.
            if (isEnableRemoteLogging) {
                Logger.logEnable = true
                Logger.coreLogEnable = true
            } else
                discardStackedLog()
        }
    }

    fun remoteLoggingValidation(activity: Activity) {
        // Null and blank tokens are both rejected.
        if (token?.isNotBlank() != true) {
            discardStackedLog()
            LoggerImpl.e("HiveRemoteLoggerV2's token is empty.")
            return
        }
        showRemoteLogginAgreementAlert(activity)
    }


    private fun remoteLoggingAgreementReject() {
        discardStackedLog()
    }


    private fun showRemoteLogginAgreementAlert(activity: Activity) {
        val builder = AlertDialog.Builder(activity)

        builder.setTitle(Resource.getString("hive_remotelogging_validation_title"))
                .setMessage(Resource.getString("hive_remotelogging_validation_content"))

        builder.setPositiveButton(android.R.string.ok,
                DialogInterface.OnClickListener { dialog, id ->
                    remoteLoggingAgreementAccept()
                })

        builder.setNegativeButton(android.R.string.cancel,
                DialogInterface.OnClickListener { dialog, id ->
                    remoteLoggingAgreementReject()
                })

        // Building and showing the dialog is posted to the UI thread, since callers may run
        // elsewhere.
        activity.runOnUiThread {
            val dialog: AlertDialog = builder.create()
            dialog.show()
        }
    }

    fun saveTokenFromURI(strUri: String): Boolean {
        val uri = Uri.parse(strUri)
        val action = uri.host
        val path = uri.path
        val parameters = uri.queryParameterNames

        // Only the host and path are checked, so any scheme is accepted. The token is null when
        // the query has no "token" parameter, and a true result lets the caller remove the extra.
        return if (action == "hive" && path == "/debug/remoteloging") {
            // Every query parameter is copied into the map, but only "token" is read.
            val params = HashMap<String, String?>()

            for (key in parameters) {
                params[key] = uri.getQueryParameter(key)
            }

            token = params["token"]
            isTemporaryAllowRemoteLogging = true
            tokenCatchTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US).time
            return true
        } else {
            false
        }
    }
}

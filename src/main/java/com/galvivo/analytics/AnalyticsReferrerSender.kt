/*
 * Fetches the Play install referrer and stores a newly seen value, then reports the stored value
 * to a server until the server acknowledges it. send starts the work on an IO coroutine.
 * playServiceReferrerStart queries the install referrer service and passes a string or null to its
 * callback. That callback updates the "auth.referrer" and "auth.is_sent_referrer" properties, then
 * calls sendToReferrer, which builds its request in referrer() from the stored value. A new
 * referrer resets the sent flag to "false", and only a successful response sets it to "true".
 */
package com.galvivo.analytics

import android.content.Context
import android.content.Intent
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hiveprotocol.Protocol
import com.prilerex.hiveprotocol.activeuser.Referrer
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Android
import com.galvivo.base.Property
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object AnalyticsReferrerSender {
    /**
     * Any stored value other than exactly "true", including a missing one, counts as not yet sent.
     */
    private val isSentReferrer: Boolean
        get() {
            val value = Property.INSTANCE.getValue("auth.is_sent_referrer")
            return value == "true"
        }

    /**
     * Checks at runtime that the install referrer client class loads and that Play services are
     * available. If either check fails, or the client throws, the listener gets null.
     */
    private fun playServiceReferrerStart(context: Context, listener: (String?) -> Unit) {
        var isExistInstallReferrerClient = false
        try {
            Class.forName("com.android.installreferrer.api.InstallReferrerClient")
            isExistInstallReferrerClient = true
        } catch (ex: Exception) {
            LoggerImpl.w("playServiceReferrerStart Exception: $ex")
        }
        LoggerImpl.d("[AnalyticsReferrerSender] isExistInstallReferrerClient($isExistInstallReferrerClient)")
        val isAvailable = Android.isGooglePlayServicesAvailable(context)
        LoggerImpl.d("[AnalyticsReferrerSender] isGooglePlayServicesAvailable($isAvailable)")
        if (isExistInstallReferrerClient && isAvailable) {
            try {
                val client: InstallReferrerClient = InstallReferrerClient.newBuilder(context).build()
                client.startConnection(object : InstallReferrerStateListener {
                    override fun onInstallReferrerSetupFinished(responseCode: Int) {
                        when (responseCode) {
                            InstallReferrerClient.InstallReferrerResponse.OK -> {

                                // Reading the referrer details can throw even after an OK setup;
                                // runCatching turns that into a null result instead of an escaping
                                // exception.
                                kotlin.runCatching {
                                    client.installReferrer.installReferrer
                                }.onSuccess { result ->
                                    LoggerImpl.d("[AnalyticsReferrerSender] InstallReferrerClient response OK \n  $result")
                                    listener.invoke(result)
                                }.onFailure { throwable ->
                                    LoggerImpl.d("[AnalyticsReferrerSender] InstallReferrerClient response OK. but failed getInstallReferrer\nthrowable: ${throwable.message}")
                                    listener.invoke(null)
                                }
                            }

                            InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED,
                            InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE,
                            InstallReferrerClient.InstallReferrerResponse.DEVELOPER_ERROR,
                            -1 -> {
                                LoggerImpl.w("[AnalyticsReferrerSender] InstallReferrerClient response FAILED ($responseCode)")
                                listener.invoke(null)
                            }

                            else -> {
                                LoggerImpl.w("[AnalyticsReferrerSender] InstallReferrerClient response FAILED else ($responseCode)")
                                listener.invoke(null)
                            }
                        }
                        // Closes the connection once the response has been handled, so the client
                        // is released after its single query.
                        if (client.isReady) {
                            client.endConnection()
                        }
                    }

                    override fun onInstallReferrerServiceDisconnected() {
                        LoggerImpl.w("[AnalyticsReferrerSender] InstallReferrer Service Disconnected")
                        listener.invoke(null)
                    }
                })
            } catch (ex: Exception) {
                LoggerImpl.w("[AnalyticsReferrerSender] InstallReferrerClient Exception: $ex")
                listener.invoke(null)
            }
        } else {
            LoggerImpl.w("[AnalyticsReferrerSender] google service not available")
            listener.invoke(null)
        }
    }

    /**
     * The referrer sent is read from the property, not passed in, so send must store a new value
     * before sendToReferrer runs. A missing package name is sent as an empty string.
     */
    private fun referrer(): Protocol<Referrer> {
        val protocol = Protocol<Referrer>()
        val referrer = getReferrer()
        try {
            protocol.setParam(HiveKeys.KEY_api, "referrer")
            protocol.setParam(HiveKeys.KEY_appid, Android.packageName ?: "")
            protocol.setParam(HiveKeys.KEY_appversion, Android.getAppVersion())
            protocol.setParam(HiveKeys.KEY_referrer, referrer)
        } catch (ex: Exception) {
            LoggerImpl.w("[AnalyticsReferrerSender] referrer Exception: $ex")
        }
        return protocol
    }

    private fun sendToReferrer() {
        LoggerImpl.i("[AnalyticsReferrerSender] request Send Referrer")
        // Success marks the referrer as sent and persists the flag, so later send calls skip the
        // request. On failure the flag stays false and the next send retries.
        referrer().request {
            if (it.response.isSuccess()) {
                Property.INSTANCE.setValue("auth.is_sent_referrer", "true")
                Property.INSTANCE.writeProperties()
                LoggerImpl.i("[AnalyticsReferrerSender] Send Referrer success")
            } else {
                LoggerImpl.w("[AnalyticsReferrerSender] Send Referrer failed")
            }
        }
    }

    /**
     * The JvmName avoids a JVM signature clash, because the property's default getter would be
     * getReferrer(), the same as the function below.
     */
    @get:JvmName("referrerProp")
    val referrer: String? get() = getReferrer()

    fun getReferrer(): String? {
        return Property.INSTANCE.getValue("auth.referrer")
    }

    internal fun send(context: Context) {
        LoggerImpl.i("[AnalyticsReferrerSender] send")
        // send returns at once; the referrer is fetched, stored and sent on the IO dispatcher,
        // with the result arriving through the callback.
        CoroutineScope(Dispatchers.IO).launch {
            playServiceReferrerStart(context) { referrer ->
                val currentReferrer = getReferrer()
                // Only a non-blank value that differs from the stored one replaces it. Example:
                // stored "A" with the flag "true", and Play returns "B". Then "B" is stored, the
                // flag resets to "false", the intent is dispatched and the request below sends
                // "B". If Play returns null or "A" again, nothing is rewritten.
                if (!referrer.isNullOrBlank() && referrer != currentReferrer) {
                    Property.INSTANCE.setValue("auth.referrer", referrer)
                    Property.INSTANCE.setValue("auth.is_sent_referrer", "false")
                    Property.INSTANCE.writeProperties()
                    val intent = Intent()
                    intent.action = "com.android.vending.INSTALL_REFERRER"
                    intent.putExtra("referrer", referrer)
                    AnalyticsImpl.onReferrerReceive(context, intent)
                }
                // Runs even when Play returned nothing, so a stored referrer whose earlier send
                // failed is retried.
                if (!isSentReferrer)
                    sendToReferrer()
            }
        }
    }
}

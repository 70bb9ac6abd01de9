/*
 * Connects, disconnects and checks a QQ login through the AuthV4 QQ provider, reporting each
 * outcome through one SocialQQListener callback. connect launches a HiveUiActivity over the most
 * recent activity, runs the provider login from its onCreate, passes that activity's results to
 * the provider, and finishes the activity once the login listener fires. disconnect calls the
 * provider's logout directly, with no activity. isConnected reads static login state on
 * AuthV4ProviderQQ.
 */
package com.galvivo.social

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.authv4.provider.AuthV4ProviderQQ
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import org.json.JSONObject

object SocialQQImpl {

    /**
     * Written into the connect response JSON under the service key.
     */
    const val SERVICE_NAME = "qq"
    private val LOG_TAG =  "[SocialQQImpl]"

    /**
     * A fun interface, so callers can pass a lambda; responseJsonData is non-null only after a
     * successful connect.
     */
    fun interface SocialQQListener {
        fun onComplete(result: ResultAPI, responseJsonData: JSONObject?)
    }

    fun connect(listener: SocialQQListener) {
        LoggerImpl.d(LOG_TAG, "connect")

        try {
            var qq: AuthV4ProviderQQ? = null
            // The adapter may hand back null or a provider of another type; the is check leaves qq
            // null in both cases, which leads to the INVALID_PARAM branch.
            val authV4ProviderQQ = AuthV4ProviderAdapter.getInstance(AuthV4.ProviderType.QQ)
            if (authV4ProviderQQ is AuthV4ProviderQQ) {
                qq = authV4ProviderQQ
            }

            qq?.let { provider ->
                HiveUiActivity.launch(HiveActivity.recentActivity, object : OnActivityLifecycle() {
                    // The login screen's results arrive at this host activity, so each one is
                    // handed to provider.onResult for the login to complete.
                    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
                        super.onActivityResult(activity, requestCode, resultCode, data)
                        provider.onResult(requestCode, resultCode, data)
                    }

                    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                        super.onCreate(activity, savedInstanceState)
                        // Login starts only once the host activity exists, because the provider
                        // needs that activity.
                        provider.login(activity, object : AuthV4ProviderAdapter.ProviderLoginListener {
                            override fun onProviderLoginListener(result: ResultAPI) {
                                if (result.isSuccess) {
                                    LoggerImpl.d(LOG_TAG, "connect, login onProviderLoginListener success")

                                    // The payload carries the token and openId read from the
                                    // provider after login; error_code holds result.isSuccess,
                                    // which is true on this branch.
                                    val json = JSONObject()
                                    try {
                                        json.put("type", "social/request_user_token")
                                        json.put("service", SERVICE_NAME)
                                        json.put("error_code", result.isSuccess)
                                        json.put("token", provider.getUserToken())
                                        json.put("openId", provider.getUserId())
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }

                                    listener.onComplete(result, json)
                                } else {
                                    LoggerImpl.d(LOG_TAG, "connect, login onProviderLoginListener fail")
                                    listener.onComplete(result, null)
                                }
                                // The host activity is finished on both outcomes, after the
                                // listener has been called.
                                activity.finish()
                            }
                        })
                    }

                    override fun onDestroy(activity: Activity) {
                        super.onDestroy(activity)
                    }
                })
            } ?: run {
                // Reached when qq is null; the caller gets INVALID_PARAM with
                // AuthV4InvalidProviderType and no payload.
                LoggerImpl.d(LOG_TAG, "connect, provider is null")
                listener.onComplete(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidProviderType, ""), null)
            }
        } catch (e: Exception) {
            // An exception here is logged and reported to the listener as a failure.
            LoggerImpl.d(LOG_TAG, "connect, Exception")
            e.printStackTrace()
            // The exception message, or an empty string when it has none, becomes the result
            // message.
            listener.onComplete(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidProviderType, e.message ?: ""), null)
        }
    }

    fun disconnect(listener: SocialQQListener) {
        LoggerImpl.d(LOG_TAG, "disconnect")

        // Unlike connect, any non-null provider is accepted here without the AuthV4ProviderQQ type
        // check.
        AuthV4ProviderAdapter.getInstance(AuthV4.ProviderType.QQ)?.let { provider ->
            provider.logout(object : AuthV4ProviderAdapter.ProviderLogoutListener {
                override fun onProviderLogoutListener(result: ResultAPI) {
                    // Both branches forward the provider's result unchanged with no payload; they
                    // differ only in the log line.
                    if (result.isSuccess) {
                        LoggerImpl.d(LOG_TAG, "connect, login onProviderLogoutListener success")
                        listener.onComplete(result, null)

                    } else {
                        LoggerImpl.d(LOG_TAG, "connect, login onProviderLogoutListener logout")
                        listener.onComplete(result, null)
                    }
                }
            })
        } ?: run {
            // With no provider, the caller gets the same INVALID_PARAM result as connect.
            LoggerImpl.d(LOG_TAG, "connect, provider is null")
            listener.onComplete(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidProviderType, ""), null)
        }
    }


    fun isConnected(): Boolean {
        // Connected needs both the login flag and a non-null token; these are static calls on
        // AuthV4ProviderQQ, not on an adapter instance.
        if (AuthV4ProviderQQ.isLogIn() && AuthV4ProviderQQ.getUserToken() != null) {
            LoggerImpl.d(LOG_TAG, "isConnected, true")
            return true
        }
        LoggerImpl.d(LOG_TAG, "isConnected, false")
        return false
    }
}

/*
 * Connects the app's provider-based authentication to LINE Login through the LINE SDK. login first
 * tries on a background thread to reuse an existing LINE token by verifying it and fetching the
 * profile, and if either check fails it starts the LINE login activity. That activity's result
 * returns through onResult under a randomly chosen request code and is delivered to the listener
 * saved by login. The token, user id, login flag and cached LineProfile are shared object state:
 * login and onResult fill them, logout clears them, and getProfile reads them.
 */
package com.galvivo.authv4.provider

import android.content.Intent

import com.galvivo.AuthV4
import com.galvivo.Configuration
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.linecorp.linesdk.LineApiResponseCode
import com.linecorp.linesdk.LineCredential
import com.linecorp.linesdk.LineProfile
import com.linecorp.linesdk.Scope
import com.linecorp.linesdk.api.LineApiClient
import com.linecorp.linesdk.api.LineApiClientBuilder
import com.linecorp.linesdk.auth.LineAuthenticationParams
import com.linecorp.linesdk.auth.LineLoginApi

import java.security.SecureRandom
import java.util.Arrays
import kotlin.math.abs

internal object AuthV4ProviderLine : AuthV4ProviderAdapter(AuthV4.ProviderType.LINE) {
    private const val KEY_channelId = "@channelId"
    internal val CHANNEL_ID: String by lazy {
        providerJsonObject.optString(KEY_channelId, "").also {
            myProviderInfo.providerAppId = it
        }
    }
    /**
     * Built on first use, which also forces CHANNEL_ID to load, and requires Configuration.context
     * to be available by then.
     */
    private val lineApiClient: LineApiClient by lazy {
        LineApiClientBuilder(Configuration.context, CHANNEL_ID).build()
    }
    /**
     * nextInt(65500) yields 0 to 65499, already non-negative, so abs leaves it unchanged and the
     * value fits the 16-bit request-code range. Lazy init keeps it fixed for the object's
     * lifetime, so onResult can match it.
     */
    private val REQUEST_CODE: Int by lazy {
        SecureRandom().nextInt(65500).let {
            abs(it)
        }
    }

    private var lineProfile: LineProfile? = null
    private var loginListener: ProviderLoginListener? = null

    /**
     * login refuses to proceed when this is false, for example when the channel id is empty or
     * only spaces.
     */
    override fun isProvisionalKey(): Boolean {
        return !CHANNEL_ID.isBlank()
    }

    override fun onResult(requestCode: Int, responseCode: Int, intent: Intent?) {
        if (requestCode == REQUEST_CODE) {
            val loginResult = LineLoginApi.getLoginResultFromIntent(intent)
            LoggerImpl.i(AuthV4.TAG, "[Provider Line] Login - ResponseCode : ${loginResult.responseCode}")
            // Maps the SDK code to a ResultAPI: SUCCESS gives plain success, CANCEL gives
            // CANCELED, NETWORK_ERROR gives NETWORK, and any other code gives RESPONSE_FAIL with
            // that code in the message.
            val result = when (loginResult.responseCode) {
                LineApiResponseCode.SUCCESS -> {
                    // If the credential or profile is null, the token becomes null or the profile
                    // fields are left as they were, but isLogIn is still set to true.
                    setUserToken(loginResult.lineCredential?.accessToken?.tokenString)
                    loginResult.lineProfile?.apply {
                        myProviderInfo.providerUserId = userId
                        myProviderInfo.providerAppId = CHANNEL_ID
                        lineProfile = this
                        LoggerImpl.dL(AuthV4.TAG, "[Provider Line] Login - lineProfile : $this")
                    }
                    isLogIn = true
                    ResultAPI()
                }
                LineApiResponseCode.CANCEL -> {
                    ResultAPI(
                        ResultAPI.CANCELED,
                        ResultAPI.Code.AuthV4LineCancel,
                        "LINE Login Canceled by user."
                    )
                }
                LineApiResponseCode.NETWORK_ERROR -> {
                    ResultAPI(
                        ResultAPI.NETWORK,
                        ResultAPI.Code.AuthV4LineNetworkError,
                        "LINE login failed because the SDK could not connect to the LINE Platform."
                    )
                }
                else -> {
                    ResultAPI(
                        ResultAPI.RESPONSE_FAIL,
                        ResultAPI.Code.AuthV4LineResponseError,
                        "LINE Login canceled due to other error. - ${loginResult.responseCode}"
                    )
                }
            }

            toMainThread(result, loginListener)
        } else {
            // Request codes that are not this provider's go to the base adapter.
            super.onResult(requestCode, responseCode, intent)
        }
    }

    override fun login(listener: ProviderLoginListener) {
        LoggerImpl.i(AuthV4.TAG, "[Provider Line] Login - channel_id : $CHANNEL_ID")
        loginListener = listener
        // Already logged in with a cached profile, so it succeeds at once without any network
        // call.
        if (isLogIn && lineProfile != null) {
            ResultAPI().let {
                toMainThread(it, listener)
            }
            loginListener = null
        } else if (!isProvisionalKey()) {
            ResultAPI(
                ResultAPI.INVALID_PARAM,
                ResultAPI.Code.AuthV4ProviderMissingKey,
                "Provisional key does not exist"
            ).let {
                toMainThread(it, listener)
            }
            loginListener = null
        } else {
            // verifyToken and profile are blocking SDK calls, so they run off the caller's thread.
            Thread {
                try {
                    lineApiClient.verifyToken().let { result ->
                        if (result.responseCode == LineApiResponseCode.SUCCESS) {
                            val profile = lineApiClient.profile
                            if (profile.responseCode == LineApiResponseCode.SUCCESS) {
                                // The casts rely on SUCCESS responses carrying a LineCredential
                                // and a LineProfile as response data.
                                setUserToken((result.responseData as LineCredential).accessToken.tokenString)
                                myProviderInfo.providerUserId = (profile.responseData as LineProfile).userId
                                myProviderInfo.providerAppId = CHANNEL_ID
                                lineProfile = profile.responseData as LineProfile
                                LoggerImpl.dL(
                                    AuthV4.TAG,
                                    "[Provider Line] Login - lineProfile : $lineProfile"
                                )
                                isLogIn = true
                                ResultAPI().let {
                                    toMainThread(it, listener)
                                }
                                loginListener = null
                                // Leaves the thread lambda so the login activity below is not
                                // started once the stored token has been reused.
                                return@Thread
                            }
                        }
                        // token or profile check failed: start the LINE login activity
                        LineLoginApi.getLoginIntent(
                            HiveActivity.recentActivity,
                            CHANNEL_ID,
                            LineAuthenticationParams.Builder()
                                .botPrompt(LineAuthenticationParams.BotPrompt.aggressive)
                                .scopes(Arrays.asList(Scope.PROFILE))
                                .build()
                        ).let {
                            // Asks only for the PROFILE scope, with the aggressive bot prompt.
                            // loginListener stays set so that onResult can answer it.
                            HiveActivity.recentActivity.startActivityForResult(it, REQUEST_CODE)
                        }
                    }
                } catch (e: Exception) {
                    (("[Provider Line] login failed - $e").also {
                        LoggerImpl.w(AuthV4.TAG, it)
                    }).let {
                        // Any exception thrown in the block, including a failed cast, is reported
                        // as RESPONSE_FAIL with the exception text as the message.
                        ResultAPI(
                            ResultAPI.RESPONSE_FAIL,
                            ResultAPI.Code.AuthV4LineInvalidParam,
                            it
                        )
                    }.let {
                        toMainThread(it, listener)
                    }
                    loginListener = null
                }
            }.start()
        }
    }

    override fun logout(listener: ProviderLogoutListener) {
        LoggerImpl.i(AuthV4.TAG, "[Provider Line] Line logout.")
        // Exceptions from the SDK logout are ignored, so local state is always cleared and success
        // is always reported.
        Thread {
            try {
                lineApiClient.logout()
            } catch (e: Exception) {
            }
            setUserToken(null)
            myProviderInfo.providerUserId = ""
            lineProfile = null
            isLogIn = false
            toMainThread(ResultAPI(), listener)
        }.start()
    }

    override fun getProfile(listener: ProviderGetProfileListener?) {
        LoggerImpl.i(AuthV4.TAG, "[Provider ${getIdpType()}] getProfile.")
        // Fills the name and picture from the profile cached at login. Without one, the name is
        // empty and the image is null.
        setUserName(lineProfile?.displayName ?: "")
        setUserProfileImage(lineProfile?.pictureUrl?.toString())
        super.getProfile(listener)
    }

    override fun getProfile() {
        getProfile(null)
    }

    override fun getFriends(listener: ProviderFriendsListener) {
        LoggerImpl.w(AuthV4.TAG, "[Provider Line] getFriends() - not supported.")
        // Always answers not supported with a null friend list, posted through mainThreadHandler.
        mainThreadHandler.post {
            listener.onProviderFriendsListener(
                ResultAPI(
                    ResultAPI.NOT_SUPPORTED,
                    ResultAPI.Code.AuthV4NotSupportedProviderType,
                    "[Provider Line] getFriends() - not supported."
                ),
                null
            )
        }
    }

    /**
     * bRemoveProviderAlso is not used, so this behaves exactly like the one-argument logout.
     */
    override fun logout(logoutListener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) {
        logout(logoutListener)
    }
}

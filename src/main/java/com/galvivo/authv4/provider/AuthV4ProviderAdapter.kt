/*
 * Defines the base for identity-provider adapters, plus a companion that registers them, looks
 * them up and drives them. Each adapter adds itself to a shared map keyed by its provider type
 * when it is constructed. getInstance resolves a type to an injected Google or Facebook adapter,
 * to a singleton whose SDK class loads from the classpath, or to a fixed singleton. Companion
 * login and logout check the map first and then getInstance, and they deliver every outcome on the
 * main thread through one Handler. Activity lifecycle events go to every registered adapter, whose
 * hooks do nothing unless a subclass overrides them.
 */
package com.galvivo.authv4.provider

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.configuration.ConfigurationImpl
import org.json.JSONObject

/**
 * Subclasses supply login, logout, friends and provisional-key behavior. The base keeps the cached
 * session fields and the provider info, and registers the instance in the companion's map.
 */
abstract class AuthV4ProviderAdapter(providerType: AuthV4.ProviderType) {
    interface ProviderLoginListener {
        fun onProviderLoginListener(result: ResultAPI)
    }

    interface ProviderLogoutListener {
        fun onProviderLogoutListener(result: ResultAPI)
    }

    interface ProviderGetProfileListener {
        fun onProviderGetProfileListener(result: ResultAPI)
    }

    interface ProviderFriendsListener {
        fun onProviderFriendsListener(result: ResultAPI, providerUserIdList: ArrayList<String>?)
    }

    /**
     * The JvmName annotations rename these accessors because the class also declares functions
     * such as getUserName() and isLogIn() with the same JVM signatures, which would otherwise
     * clash.
     */
    @get:JvmName("myProviderInfoProp")
    @set:JvmName("setMyProviderInfoProp")
    var myProviderInfo: AuthV4.ProviderInfo = AuthV4.ProviderInfo(providerType)

    @get:JvmName("isLogInProp")
    @set:JvmName("setLogInProp")
    var isLogIn = false

    @get:JvmName("userNameProp")
    @set:JvmName("setUserNameProp")
    var userName: String? = null

    @get:JvmName("userProfileImageProp")
    @set:JvmName("setUserProfileImageProp")
    var userProfileImage: String? = null

    @get:JvmName("userTokenProp")
    @set:JvmName("setUserTokenProp")
    var userToken: String? = null

    /**
     * Reads through the open getUserId(), so a subclass override applies; a null id is exposed as
     * an empty string.
     */
    @get:JvmName("userIdProp")
    val userId: String
        get() = getUserId() ?: ""

    @get:JvmName("isSetCheckProviderListenerProp")
    val isSetCheckProviderListener: Boolean
        get() = isSetCheckProviderListener()

    @get:JvmName("isProvisionalKeyProp")
    val isProvisionalKey: Boolean
        get() = isProvisionalKey()

    @get:JvmName("idpTypeProp")
    val idpType: AuthV4.ProviderType?
        get() = getIdpType()

    /**
     * Computed once, on first access, and not refreshed afterwards; the first access throws if
     * getIdpType() returns null.
     */
    val providerJsonObject: JSONObject by lazy {
        getProviderFromHiveConfig()
    }

    companion object {
        fun allLogout(listener: ProviderLogoutListener) {
            LoggerImpl.i(AuthV4.TAG, "AuthV4ProviderAdapter.allLogout()")

            // Each provider type is tried in turn with a no-op listener; types without an
            // available adapter are skipped because getInstance returns null.
            for (providerType in AuthV4.ProviderType.values()) {
                val ie = runCatching {
                    getInstance(providerType)?.logout(object : ProviderLogoutListener {
                        override fun onProviderLogoutListener(result: ResultAPI) {
                        }
                    })
                }.exceptionOrNull()
                // A throwing adapter is only logged, and the loop goes on to the remaining types.
                if (ie != null) {
                    LoggerImpl.w(AuthV4.TAG, "ProviderImpl all logout exception: " + ie.message)
                }
            }

            // Success is posted once every logout call has been started, without waiting for their
            // callbacks and whatever their outcomes.
            toMainThread(ResultAPI(), listener)
        }

        /**
         * Set only through setExtAuthV4Provider; until one is injected, getInstance returns null
         * for that type.
         */
        private var externalFacebookProvider: AuthV4ProviderAdapter? = null
        private var externalGoogleProvider: AuthV4ProviderAdapter? = null
        /**
         * Filled by each adapter's own init block, so it holds only adapters already constructed,
         * and lifecycle forwarding reaches only those.
         */
        private val providerMap: HashMap<AuthV4.ProviderType, AuthV4ProviderAdapter>

        @get:JvmName("mainThreadHandlerProp")
        val mainThreadHandler: Handler

        /**
         * Any exception while loading the class counts as the SDK being absent.
         */
        private fun findClassForName(classFullName: String): Boolean {
            return try {
                Class.forName(classFullName)
                true
            } catch (e: Exception) {
                false
            }
        }

        fun getExtAuthV4Provider(providerType: AuthV4.ProviderType): AuthV4ProviderAdapter? {
            return when (providerType) {
                AuthV4.ProviderType.FACEBOOK -> externalFacebookProvider
                AuthV4.ProviderType.GOOGLE -> externalGoogleProvider
                else -> null
            }
        }

        /**
         * Example: VK resolves to AuthV4ProviderVK only if com.vk.sdk.VKSdk loads, and to null
         * otherwise. APPLE, TWITTER, HIVE and the other fixed types always resolve. A null or
         * unlisted type gives null. Referencing a singleton for the first time also runs its init
         * block, which adds it to providerMap.
         */
        fun getInstance(providerType: AuthV4.ProviderType?): AuthV4ProviderAdapter? {
            return when (providerType) {
                AuthV4.ProviderType.GOOGLE -> {
                    if (externalGoogleProvider != null) {
                        externalGoogleProvider
                    } else {
                        null
                    }
                }
                AuthV4.ProviderType.FACEBOOK -> {
                    if (externalFacebookProvider != null) {
                        externalFacebookProvider
                    } else {
                        null
                    }
                }
                AuthV4.ProviderType.VK -> {
                    if (findClassForName("com.vk.sdk.VKSdk")) {
                        AuthV4ProviderVK
                    } else {
                        null
                    }
                }
                AuthV4.ProviderType.LINE -> {
                    if (findClassForName("com.linecorp.linesdk.api.LineApiClientBuilder")) {
                        AuthV4ProviderLine
                    } else {
                        null
                    }
                }
                AuthV4.ProviderType.WECHAT -> {
                    if (findClassForName("com.tencent.mm.opensdk.openapi.IWXAPI")) {
                        AuthV4ProviderWeChat
                    } else {
                        null
                    }
                }
                AuthV4.ProviderType.QQ -> {
                    if (findClassForName("com.tencent.tauth.Tencent")) {
                        AuthV4ProviderQQ
                    } else {
                        null
                    }
                }
                AuthV4.ProviderType.APPLE -> AuthV4ProviderApple
                AuthV4.ProviderType.SIGNIN_APPLE -> AuthV4ProviderSignInApple
                AuthV4.ProviderType.TWITTER -> AuthV4ProviderTwitter
                AuthV4.ProviderType.WEVERSE -> AuthV4ProviderWeverse
                AuthV4.ProviderType.WEIBO -> AuthV4ProviderWeibo
                AuthV4.ProviderType.HIVE -> AuthV4ProviderHive
                else -> null
            }
        }

        fun getMainThreadHandler(): Handler {
            return mainThreadHandler
        }

        /**
         * The registry is checked first, then getInstance. An unknown type reports INVALID_PARAM
         * with AuthV4InvalidProviderType. Either way the listener is called through a main-thread
         * post, even when the provider already answered on that thread.
         */
        fun login(providerType: AuthV4.ProviderType, listener: ProviderLoginListener) {
            var provider = providerMap.get(providerType)
            if (provider == null) {
                provider = getInstance(providerType)
            }

            if (provider == null) {
                val message = "[login] this provider type is invalid. : " + providerType
                LoggerImpl.w(AuthV4.TAG, message)
                toMainThread(
                    ResultAPI(
                        ResultAPI.INVALID_PARAM,
                        ResultAPI.Code.AuthV4InvalidProviderType,
                        message
                    ), listener
                )
            } else {
                provider.login(object : ProviderLoginListener {
                    override fun onProviderLoginListener(result: ResultAPI) {
                        toMainThread(result, listener)
                    }
                })
            }
        }

        /**
         * Uses the same lookup and the same error path as login.
         */
        fun logout(providerType: AuthV4.ProviderType, listener: ProviderLogoutListener) {
            var provider = providerMap.get(providerType)
            if (provider == null) {
                provider = getInstance(providerType)
            }

            if (provider == null) {
                val message = "[logout] this provider type is invalid. : " + providerType
                LoggerImpl.w(AuthV4.TAG, message)
                toMainThread(
                    ResultAPI(
                        ResultAPI.INVALID_PARAM,
                        ResultAPI.Code.AuthV4InvalidProviderType,
                        message
                    ), listener
                )
            } else {
                provider.logout(object : ProviderLogoutListener {
                    override fun onProviderLogoutListener(result: ResultAPI) {
                        toMainThread(result, listener)
                    }
                })
            }
        }


        /**
         * Each forwarder passes its event to every registered adapter in HashMap iteration order,
         * which is unspecified.
         */
        fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            for (provider in providerMap.values) {
                provider.onCreate(savedInstanceState)
            }
        }

        fun onActivityDestroyed() {
            for (provider in providerMap.values) {
                provider.onDestroy()
            }
        }

        fun onActivityNewIntent(intent: Intent?) {
            for (provider in providerMap.values) {
                provider.onNewIntent(intent)
            }
        }

        fun onActivityResult(requestCode: Int, responseCode: Int, intent: Intent?) {
            for (provider in providerMap.values) {
                provider.onResult(requestCode, responseCode, intent)
            }
        }


        fun onActivityResumed(activity: Activity) {
            for (provider in providerMap.values) {
                provider.onResume()
            }
        }

        fun onActivitySaveInstanceState(outState: Bundle?) {
            for (provider in providerMap.values) {
                provider.onSaveInstanceState(outState)
            }
        }

        fun onActivityStarted() {
            for (provider in providerMap.values) {
                provider.onStart()
            }
        }

        fun onActivityStopped() {
            for (provider in providerMap.values) {
                provider.onStop()
            }
        }

        /**
         * Only FACEBOOK and GOOGLE can be injected, and other types are ignored; passing null
         * makes that type unavailable again.
         */
        fun setExtAuthV4Provider(
            providerType: AuthV4.ProviderType,
            provider: AuthV4ProviderAdapter?
        ) {
            when (providerType) {
                AuthV4.ProviderType.FACEBOOK -> externalFacebookProvider = provider
                AuthV4.ProviderType.GOOGLE -> externalGoogleProvider = provider
                else -> Unit
            }
        }

        /**
         * Extension shorthands; the JvmName values give Java callers distinct method names.
         */
        @JvmName("toMainThreadLogin")
        fun ResultAPI.toMainThread(listener: ProviderLoginListener?) = toMainThread(this, listener)

        @JvmName("toMainThreadLogout")
        fun ResultAPI.toMainThread(listener: ProviderLogoutListener?) = toMainThread(this, listener)

        fun toMainThread(result: ResultAPI, loginListener: ProviderLoginListener?) {
            toMainThread(result, loginListener, null)
        }

        fun toMainThread(result: ResultAPI, logoutListener: ProviderLogoutListener?) {
            toMainThread(result, null, logoutListener)
        }

        /**
         * A non-null login listener takes precedence; the logout listener is called only when the
         * login listener is null, and with both null the posted task does nothing.
         */
        private fun toMainThread(
            result: ResultAPI,
            loginListener: ProviderLoginListener?,
            logoutListener: ProviderLogoutListener?
        ) {
            getMainThreadHandler().post {
                if (loginListener == null) {
                    logoutListener?.onProviderLogoutListener(result)
                } else {
                    loginListener.onProviderLoginListener(result)
                }
            }
        }

        /**
         * Runs when the companion initializes, which happens before any adapter's init block
         * writes to providerMap.
         */
        init {
            providerMap = HashMap()
            mainThreadHandler = Handler(Looper.getMainLooper())
        }
    }

    init {
        myProviderInfo = AuthV4.ProviderInfo(providerType)
        // A later instance of the same type replaces the earlier one in the map.
        providerMap[myProviderInfo!!.providerType] = this
    }

    // Sign in with Apple is stored under its own key in the Hive configuration
    private fun providerKeyChecker(idpTypeValue: String): String {
        if (idpTypeValue == AuthV4.ProviderType.SIGNIN_APPLE.value) {
            return "signinwithapple"
        }
        return idpTypeValue
    }

    fun getIdpAppId() : String {
        return myProviderInfo!!.providerAppId
    }

    fun getIdpType(): AuthV4.ProviderType? {
        return myProviderInfo!!.providerType
    }

    fun getMyProviderInfo(): AuthV4.ProviderInfo {
        return myProviderInfo!!
    }

    abstract fun getFriends(listener: ProviderFriendsListener)

    /**
     * Runs the same check as getProfile(listener) with no listener, so the result is discarded.
     */
    open fun getProfile() {
        getProfile(null)
    }

    /**
     * Throws when the provider type is null; otherwise it looks up the type's value after
     * providerKeyChecker.
     */
    open fun getProviderFromHiveConfig(): JSONObject {
        return ConfigurationImpl.getProviderFromHiveConfig(providerKeyChecker(getIdpType()!!.value))
    }

    open fun getUserId(): String? {
        return myProviderInfo!!.providerUserId
    }

    open fun getUserName(): String? {
        return userName
    }

    open fun getUserProfileImage(): String? {
        return userProfileImage
    }

    open fun getUserToken(): String? {
        return userToken
    }

    open fun isLogIn(): Boolean {
        return isLogIn
    }

    abstract fun isProvisionalKey(): Boolean

    /**
     * True once some listener is stored in AuthV4Impl.checkProviderListener.
     */
    fun isSetCheckProviderListener() : Boolean {
        return AuthV4Impl.checkProviderListener != null
    }

    abstract fun login(listener: ProviderLoginListener)

    abstract fun logout(logoutListener: ProviderLogoutListener)

    abstract fun logout(logoutListener: ProviderLogoutListener, bRemoveProviderAlso: Boolean)

    /**
     * Passes the new info, with a default result, to that listener; does nothing when none is set.
     */
    fun notifyChangedProviderInfo(providerInfo: AuthV4.ProviderInfo) {
        val listener = AuthV4Impl.checkProviderListener
        listener?.onDeviceProviderInfo(ResultAPI(), providerInfo)
    }

    open fun onCreate(savedInstanceState: Bundle?) {
    }

    open fun onDestroy() {
    }

    open fun onNewIntent(intent: Intent?) {
    }

    open fun onResult(requestCode: Int, responseCode: Int, intent: Intent?) {
    }

    open fun onResume() {
    }

    open fun onSaveInstanceState(outState: Bundle?) {
    }

    open fun onStart() {
    }

    open fun onStop() {
    }


    /**
     * These setters only update cached fields; they notify no one and do not call the provider
     * SDK.
     */
    internal open fun setLogIn(isLogIn: Boolean) {
        this.isLogIn = isLogIn
    }

    internal fun setMyProviderInfo(myProviderInfo: AuthV4.ProviderInfo) {
        this.myProviderInfo = myProviderInfo
    }

    internal open fun setUserName(userName: String?) {
        this.userName = userName
    }

    internal open fun setUserProfileImage(userProfileImage: String?) {
        this.userProfileImage = userProfileImage
    }

    open fun setUserToken(userToken: String?) {
        this.userToken = userToken
    }

    /**
     * Decides from the cached profile image alone, without contacting the provider. A null, empty
     * or whitespace-only image yields INVALID_SESSION with AuthV4ProfileResponseFail, and anything
     * else yields a default result. The result is posted to the main thread, and a null listener
     * receives nothing.
     */
    open fun getProfile(listener: ProviderGetProfileListener?) {
        val result: ResultAPI =
            if (getUserProfileImage().isNullOrBlank()) {
                val message =
                    "[Provider " + getIdpType() + "] - getProfile : userProfileImage is null or blank."
                LoggerImpl.w(message)
                ResultAPI(
                    ResultAPI.INVALID_SESSION,
                    ResultAPI.Code.AuthV4ProfileResponseFail,
                    message
                )
            } else {
                ResultAPI()
            }

        getMainThreadHandler().post(Runnable {
            listener?.onProviderGetProfileListener(result)
        })
    }
}

package com.galvivo.standalone

import com.galvivo.configuration.ConfigurationImplHiveConfigProviders2
import org.json.JSONObject

/**
 * The library's own states that other parts follow: set-up, the signed-in account, sign-out and reset. Each
 * registered listener hears every change.
 */
object HiveLifecycle {

    private val listeners = ArrayList<HiveLifecycleListener>()
    private var setup = false

    @get:JvmName("accountProp")
    var account = HiveAccount()
        private set

    fun getAccount() = account

    /** The account signed in last, kept across sign-out. */
    var recentHiveAccount: HiveAccount? = null
        private set

    /** The trackers' settings of res/raw/hive_config.xml. */
    val hiveConfigProviders: JSONObject
        get() = ConfigurationImplHiveConfigProviders2()

    fun isSetup() = setup

    /** Whether the v1 sign-in's initialization has finished. */
    var isInitializeSdkV1 = false
        private set

    /** Whether the library runs without its own sign-in: neither set up (v4) nor initialized (v1). */
    fun isStandAlone() = !setup && !isInitializeSdkV1

    fun registerHiveLifecycleListeners(listener: HiveLifecycleListener) {
        if (listener !in listeners) listeners.add(listener)
    }

    fun onSetupFinished() {
        setup = true
        listeners.forEach { it.onSetupFinished() }
    }

    fun onInitializeFinished() {
        isInitializeSdkV1 = true
        listeners.forEach { it.onInitializeFinished() }
    }

    fun onSignIn(account: HiveAccount) {
        this.account = account
        recentHiveAccount = account
        listeners.forEach { it.onSignIn(account) }
    }

    fun onSignOut() {
        account = HiveAccount()
        listeners.forEach { it.onSignOut() }
    }

    fun onReset() {
        account = HiveAccount()
        listeners.forEach { it.onReset() }
    }

    fun onProcessUri(uri: String) {
        listeners.forEach { it.onProcessUri(uri) }
    }

    class HiveAccount @JvmOverloads constructor(
        var vid: String? = null,
        var vidType: String? = null,
        var uid: String? = null,
        var did: String? = null,
        var accessToken: String? = null,
        var uidSession: String? = null,
    )

    interface HiveLifecycleListener {
        fun onProcessUri(uri: String)
        fun onSetupFinished()
        fun onInitializeFinished()
        fun onSignIn(account: HiveAccount)
        fun onSignOut()
        fun onReset()
    }
}

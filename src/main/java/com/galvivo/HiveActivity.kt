package com.galvivo

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.iapv4.IAPV4Impl
import com.galvivo.push.PushImpl
import com.prilerex.hivecore.HiveCoreInitProvider

/**
 * Follows the game's activities: [recentActivity] is the one created or resumed last, and each registered
 * listener hears every activity's lifecycle.
 */
object HiveActivity {

    private val listeners = ArrayList<Application.ActivityLifecycleCallbacks>()

    @get:JvmName("recentActivityProp")
    lateinit var recentActivity: Activity
        private set

    fun getRecentActivity() = recentActivity

    fun isActivityInitialized() = ::recentActivity.isInitialized

    /** The game's activity hands the answers of the activities the library started for it (its onActivityResult). */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        IAPV4Impl.onActivityResult(activity, requestCode, resultCode, data)
        AuthV4ProviderAdapter.onActivityResult(requestCode, resultCode, data)
    }

    /** The game's activity hands the intents it is brought back with (its onNewIntent), e.g. a push notification's. */
    fun onNewIntent(activity: Activity, intent: Intent?) {
        PushImpl.onNewIntent(activity, intent)
        AuthV4ProviderAdapter.onActivityNewIntent(intent)
    }

    /** The context an activity of the library runs in: the game's own. */
    fun attachBaseContext(context: Context): Context = context

    private val tracker = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            recentActivity = activity
            listeners.forEach { it.onActivityCreated(activity, savedInstanceState) }
        }

        override fun onActivityStarted(activity: Activity) = listeners.forEach { it.onActivityStarted(activity) }

        override fun onActivityResumed(activity: Activity) {
            recentActivity = activity
            listeners.forEach { it.onActivityResumed(activity) }
        }

        override fun onActivityPaused(activity: Activity) = listeners.forEach { it.onActivityPaused(activity) }

        override fun onActivityStopped(activity: Activity) = listeners.forEach { it.onActivityStopped(activity) }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) =
            listeners.forEach { it.onActivitySaveInstanceState(activity, outState) }

        override fun onActivityDestroyed(activity: Activity) = listeners.forEach { it.onActivityDestroyed(activity) }
    }

    fun registerHiveActivityLifecycleListeners(listener: Application.ActivityLifecycleCallbacks) {
        (HiveCoreInitProvider.initContext as? Application)?.run {
            unregisterActivityLifecycleCallbacks(tracker)
            registerActivityLifecycleCallbacks(tracker)
        }
        if (listener !in listeners) listeners.add(listener)
    }
}

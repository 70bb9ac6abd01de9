package com.galvivo

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.galvivo.analytics.AnalyticsCCUSender
import com.galvivo.analytics.logger.RemoteLoggerV2
import com.galvivo.analytics.provider.AnalyticsProviderAdapter
import com.galvivo.standalone.HiveLifecycle

/**
 * The library's own part in the game's lifecycle: the trackers and the concurrent-user report follow the game
 * into and out of the foreground, and the trackers learn who signed in.
 */
object HiveSdkLifecycle : Application.ActivityLifecycleCallbacks, HiveLifecycle.HiveLifecycleListener {

    override fun onActivityResumed(activity: Activity) {
        RemoteLoggerV2.onResume(activity)
        AnalyticsProviderAdapter.onResumed()
        AnalyticsCCUSender.onStart()
    }

    override fun onActivityPaused(activity: Activity) {
        AnalyticsProviderAdapter.onPaused()
        AnalyticsCCUSender.onStop()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    override fun onProcessUri(uri: String) {}
    override fun onSetupFinished() {}
    override fun onInitializeFinished() {}

    override fun onSignIn(account: HiveLifecycle.HiveAccount) {
        AnalyticsProviderAdapter.setCustomUserId(account.vid)
    }

    override fun onSignOut() {
        AnalyticsProviderAdapter.setCustomUserId(null)
    }

    override fun onReset() {
        AnalyticsProviderAdapter.setCustomUserId(null)
    }
}

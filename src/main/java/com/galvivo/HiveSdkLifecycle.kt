package com.galvivo

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.galvivo.analytics.AnalyticsCCUSender
import com.galvivo.analytics.AnalyticsReferrerSender
import com.galvivo.analytics.logger.RemoteLoggerV2
import com.galvivo.analytics.provider.AnalyticsProviderAdapter
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.push.PushImpl
import com.galvivo.promotion.PromotionImpl
import com.galvivo.standalone.HiveLifecycle

/**
 * The library's own part in the game's lifecycle: the trackers and the concurrent-user report follow the game
 * into and out of the foreground, and the trackers learn who signed in; push follows the game's activity and
 * account, and starts, with the install referrer's sending, once the set-up is done; the sign-in's providers follow
 * the game's activity. The promotion starts once the
 * library is set up, follows the sign-in, and handles the links handed to the library.
 */
object HiveSdkLifecycle : Application.ActivityLifecycleCallbacks, HiveLifecycle.HiveLifecycleListener {

    override fun onActivityResumed(activity: Activity) {
        RemoteLoggerV2.onResume(activity)
        AnalyticsProviderAdapter.onResumed()
        AnalyticsCCUSender.onStart()
        PushImpl.onResume(activity)
        AuthV4ProviderAdapter.onActivityResumed(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        AnalyticsProviderAdapter.onPaused()
        AnalyticsCCUSender.onStop()
        PushImpl.onPause(activity)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        PushImpl.onCreate(activity, savedInstanceState)
        AuthV4ProviderAdapter.onActivityCreated(activity, savedInstanceState)
    }

    override fun onActivityStarted(activity: Activity) {
        PushImpl.onStart(activity)
        AuthV4ProviderAdapter.onActivityStarted()
    }

    override fun onActivityStopped(activity: Activity) {
        PushImpl.onStop(activity)
        AuthV4ProviderAdapter.onActivityStopped()
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = AuthV4ProviderAdapter.onActivitySaveInstanceState(outState)

    override fun onActivityDestroyed(activity: Activity) {
        PushImpl.onDestroy(activity)
        AuthV4ProviderAdapter.onActivityDestroyed()
    }

    override fun onProcessUri(uri: String) {
        PromotionImpl.processURI(uri)
    }

    override fun onSetupFinished() {
        PushImpl.initialize(null, HiveLifecycle.account)
        AnalyticsReferrerSender.send(Configuration.context)
        PromotionImpl.initialize()
        PromotionImpl.requestNavigation()
    }

    override fun onInitializeFinished() = onSetupFinished()

    override fun onSignIn(account: HiveLifecycle.HiveAccount) {
        AnalyticsProviderAdapter.setCustomUserId(account.vid)
        PushImpl.onLogin()
        PromotionImpl.requestDownloadInfo(account.vidType ?: "")
        PromotionImpl.setLoggedIn(true)
    }

    override fun onSignOut() {
        AnalyticsProviderAdapter.setCustomUserId(null)
        PushImpl.onLogout()
        PromotionImpl.setLoggedIn(false)
    }

    override fun onReset() {
        AnalyticsProviderAdapter.setCustomUserId(null)
        PromotionImpl.setLoggedIn(false)
    }
}

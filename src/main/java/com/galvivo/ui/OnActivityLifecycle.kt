package com.galvivo.ui

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.PersistableBundle

/**
 * What a HiveUiActivity does: the activity hands each of its lifecycle calls to this delegate.
 */
open class OnActivityLifecycle {

    /** Whether the activity was asked to finish. */
    @get:JvmName("isCalledFinishProp")
    @set:JvmName("setCalledFinishProp")
    var isCalledFinish = false

    fun isCalledFinish() = isCalledFinish

    fun setCalledFinish(calledFinish: Boolean) {
        isCalledFinish = calledFinish
    }

    open fun onCreate(activity: Activity, savedInstanceState: Bundle?) {}
    open fun onStart(activity: Activity) {}
    open fun onRestart(activity: Activity) {}
    open fun onResume(activity: Activity) {}
    open fun onPause(activity: Activity) {}
    open fun onStop(activity: Activity) {}
    open fun onDestroy(activity: Activity) {}
    open fun onNewIntent(activity: Activity, intent: Intent?) {}
    open fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {}
    open fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {}
    open fun onMultiWindowModeChanged(activity: Activity, isInMultiWindowMode: Boolean, newConfig: Configuration) {}
    open fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<String>, grantResults: IntArray) {}
    open fun onRestoreInstanceState(activity: Activity, savedInstanceState: Bundle?, persistentState: PersistableBundle?) {}
    open fun onSaveInstanceState(activity: Activity, outState: Bundle) {}
    open fun onWindowFocusChanged(activity: Activity, hasFocus: Boolean) {}

    /** false lets the activity go back; true keeps it. */
    open fun onBackPressed(): Boolean = false
}

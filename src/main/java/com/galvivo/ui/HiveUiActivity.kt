/*
 * Hosts a caller-supplied OnActivityLifecycle inside a full-screen-capable activity, so callers
 * get an activity without declaring their own. The companion's launch functions store the listener
 * in a static SparseArray under a random unused key, put that key in the intent and start this
 * class, or HiveUiNonClearActivity when the non-clear extra is set. Each started instance reads
 * the key back lazily and forwards its lifecycle, result, permission, configuration, window-focus
 * and back-press callbacks to the stored listener. onCreate finishes at once if no listener is
 * stored under the key. onDestroy removes the entry unless recreate() was called first, so the
 * recreated instance finds the same listener.
 */
package com.galvivo.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PersistableBundle
import android.util.SparseArray
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.prilerex.hivecore.HiveContext
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.startActivityCatching
import com.prilerex.hivecore.startActivityForResultCatching
import java.security.SecureRandom

open class HiveUiActivity :
    AppCompatActivity() {
    private val tag: String = HiveUiActivity::class.java.simpleName
    /**
     * The getter is given another JVM name so it does not clash with the explicit isRecreate()
     * function below. Only recreate() sets it to true.
     */
    @get:JvmName("isRecreateProp")
    var isRecreate: Boolean = false
        private set

    companion object {
        /**
         * Intent extra that carries the listener's key from the launcher into the started
         * activity.
         */
        private const val HIVE_UI_ACTIVITY_INDEX = "hive_ui_activity_index"
        const val HIVE_UI_ACTIVITY_ORIENTATION = "hive_ui_activity_orientation"

        /**
         * When this boolean extra is true in the launch intent, HiveUiNonClearActivity is started
         * instead of this class.
         */
        const val IS_HIVE_UI_NOT_CLEAR_BACKGROUND = "hive_ui_clear_background"
        /**
         * Process-wide registry shared by every instance: innerLaunchForResult adds entries and
         * onDestroy removes them. It lives only in memory, so it starts empty in a new process.
         */
        private val HiveUiActivityListenerArray: SparseArray<OnActivityLifecycle> = SparseArray()

        /**
         * Draws random keys in the range 0 until 65500 and retries until it gets one that has no
         * listener yet, so two open activities never share a key.
         */
        private fun getUniqueIndex(): Int {
            var index: Int
            do {
                index = SecureRandom().nextInt(65500).let {
                    if (it < 0) {
                        -it
                    } else {
                        it
                    }
                }
            } while (HiveUiActivityListenerArray.get(index) != null)
            return index
        }

        private fun innerLaunchForResult(
            context: Context,
            intent: Intent? = null,
            requestCode: Int? = null,
            onActivityLifecycle: OnActivityLifecycle
        ) {
            val index = getUniqueIndex()

            // The listener is registered before the activity is started, so onCreate can already
            // find it.
            HiveUiActivityListenerArray.append(index, onActivityLifecycle)

            // Works on a copy, so the caller's intent gains no flags or extras. setClass below
            // replaces any component the caller set.
            val _intent = if (intent != null) Intent(intent) else Intent()

            if (_intent.getBooleanExtra(IS_HIVE_UI_NOT_CLEAR_BACKGROUND, false)) {
                _intent.setClass(context, HiveUiNonClearActivity::class.java)
            } else {
                _intent.setClass(context, HiveUiActivity::class.java)
            }
            // NEW_TASK is needed when the context is not an Activity, for example an application
            // context. It is left out when an Activity asks for a result, so the result is delivered.
            if (!(context is Activity && requestCode != null)) {
                _intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            _intent.putExtra(HIVE_UI_ACTIVITY_INDEX, index)

            // Only an Activity caller has a requestedOrientation to pass on. Other callers leave
            // the extra unset, and onCreate then falls back to full sensor.
            val isCallerActivity = (context is Activity)

            if (isCallerActivity) {
                // Keep the caller's orientation unless one was already passed in.
                _intent.putExtra(
                    HIVE_UI_ACTIVITY_ORIENTATION,
                    _intent.getIntExtra(
                        HIVE_UI_ACTIVITY_ORIENTATION,
                        (context as Activity).requestedOrientation
                    )
                )
            }

            // A result is requested only when an Activity passes a requestCode. Every other launch
            // is posted to the main looper and runs on a later loop pass.
            if (isCallerActivity && requestCode != null) {
                (context as Activity).runOnUiThread {
                    context.startActivityForResultCatching(_intent, requestCode)
                }
            } else {
                Handler(Looper.getMainLooper()).post {
                    context.startActivityCatching(_intent)
                }
            }
        }

        /**
         * Starts the activity with an empty intent and no result request.
         */
        fun launch(context: Context, onActivityLifecycle: OnActivityLifecycle) {
            innerLaunchForResult(context, null, null, onActivityLifecycle)
        }

        /**
         * Requires an Activity, so the startActivityForResult path is always taken and the result
         * comes back to that activity.
         */
        fun launchForResult(
            activity: Activity,
            intent: Intent? = null,
            requestCode: Int,
            onActivityLifecycle: OnActivityLifecycle
        ) {
            innerLaunchForResult(
                activity,
                intent,
                requestCode,
                onActivityLifecycle
            )
        }

        fun launch(context: Context, intent: Intent? = null, onActivityLifecycle: OnActivityLifecycle) {
            innerLaunchForResult(context, intent, null, onActivityLifecycle)
        }
    }

    /**
     * Read from the launch intent on first use and then cached; it is 0 when the extra is missing.
     */
    private val activityIndex: Int by lazy {
        intent.getIntExtra(
            HIVE_UI_ACTIVITY_INDEX,
            0
        )
    }

    /**
     * Turns any fixed landscape or portrait request into its sensor form, so the screen can still
     * flip within that axis. For example, SCREEN_ORIENTATION_PORTRAIT becomes SENSOR_PORTRAIT, and
     * FULL_SENSOR passes through unchanged.
     */
    private fun setOrientation(orientation: Int) {
        requestedOrientation =
            when (orientation) {
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                else -> orientation
            }
    }

    /**
     * Applies the configured game language to the base context. When newBase is null, super is not
     * called.
     */
    override fun attachBaseContext(newBase: Context?) {
        Logger.d(tag, "$tag ${hashCode()} - attachBaseContext()")

        if (newBase != null) {
            super.attachBaseContext(
                HiveContext.wrap(
                    newBase,
                    com.prilerex.hivecore.Configuration.gameLanguage
                )
            )
        }
    }

    override fun finish() {
        Logger.d(tag, "$tag ${hashCode()} - finish()")

        // Tells the listener that finish was called before the activity actually finishes.
        // overridePendingTransition(0, 0) then turns off the exit animation.
        val delegate = HiveUiActivityListenerArray.get(activityIndex)
        delegate?.setCalledFinish(true)

        super.finish()
        overridePendingTransition(0, 0)
    }

    /**
     * Explicit accessor for the recreate flag.
     */
    fun isRecreate(): Boolean { return isRecreate }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.d(tag, "$tag ${hashCode()} - onActivityResult()")
        // The listener sees the result before the superclass handles it.
        HiveUiActivityListenerArray.get(activityIndex)?.onActivityResult(
            this,
            requestCode,
            resultCode,
            data
        )
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        Logger.d(tag, "$tag ${hashCode()} - onBackPressed()")

        val delegate = HiveUiActivityListenerArray.get(activityIndex)

        // Default back handling runs only when the listener returns false. If it returns true, or
        // no listener is found (null == false is false), the press is swallowed.
        if (delegate?.onBackPressed() == false) {
            super.onBackPressed()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        Logger.d(tag, "$tag ${hashCode()} - onConfigurationChanged()")
        super.onConfigurationChanged(newConfig)

        // Copies the new orientation into the resources' configuration before the listener is
        // told, so code that reads resources sees the new value.
        resources.configuration.orientation = newConfig.orientation
        HiveUiActivityListenerArray.get(activityIndex)?.onConfigurationChanged(
            this,
            newConfig
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.d(tag, "$tag ${hashCode()} - onCreate()")

        // Keeps the screen on while this activity is shown.
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // The orientation is applied before super.onCreate. The default 10 is used when the caller
        // was not an Activity.
        setOrientation(intent.getIntExtra(HIVE_UI_ACTIVITY_ORIENTATION, 10 /* SCREEN_ORIENTATION_FULL_SENSOR */))

        super.onCreate(savedInstanceState)

        setTheme(Resource.getStyleId(this, Resource.getThemeName("Theme.Hive.AppCompat.Translucent")))

        val delegate = HiveUiActivityListenerArray.get(activityIndex)
        // With no listener there is nothing to host, for example after the process was restarted
        // and the registry is empty, so the activity closes itself.
        if (delegate == null) {
            finish()
        } else {
            delegate.onCreate(this, savedInstanceState)
        }
    }

    override fun onDestroy() {
        Logger.d(tag, "$tag ${hashCode()} - onDestroy()")

        // The listener is notified before its entry is removed.
        HiveUiActivityListenerArray
            .get(activityIndex)
            ?.onDestroy(this)

        // After recreate() the entry is kept, because the new instance reads the same key from the
        // same intent. Otherwise the entry is freed so the key can be reused.
        if (!isRecreate) {
            HiveUiActivityListenerArray.delete(activityIndex)
        }

        super.onDestroy()
    }

    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean, newConfig: Configuration) {
        Logger.d(tag, "$tag ${hashCode()} - onMultiWindowModeChanged()")
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig)

        HiveUiActivityListenerArray.get(activityIndex)?.onMultiWindowModeChanged(
            this,
            isInMultiWindowMode,
            newConfig
        )
    }

    override fun onNewIntent(intent: Intent?) {
        Logger.d(tag, "$tag ${hashCode()} - onNewIntent()")
        super.onNewIntent(intent)

        HiveUiActivityListenerArray.get(activityIndex)?.onNewIntent(this, intent)
    }

    override fun onPause() {
        Logger.d(tag, "$tag ${hashCode()} - onPause()")

        // Teardown callbacks (pause, stop, save state) reach the listener before super. Setup
        // callbacks (start, resume, restart) reach it after super.
        HiveUiActivityListenerArray.get(activityIndex)?.onPause(this)

        super.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        Logger.d(tag, "$tag ${hashCode()} - onRequestPermissionsResult()")
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        HiveUiActivityListenerArray.get(activityIndex)?.onRequestPermissionsResult(
            this,
            requestCode,
            permissions,
            grantResults
        )
    }

    override fun onRestart() {
        Logger.d(tag, "$tag ${hashCode()} - onRestart()")
        super.onRestart()

        HiveUiActivityListenerArray.get(activityIndex)?.onRestart(this)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        Logger.d(tag, "$tag ${hashCode()} - onRestoreInstanceState()")
        super.onRestoreInstanceState(savedInstanceState, persistentState)

        HiveUiActivityListenerArray.get(activityIndex)?.onRestoreInstanceState(
            this,
            savedInstanceState,
            persistentState
        )
    }

    override fun onResume() {
        Logger.d(tag, "$tag ${hashCode()} - onResume()")
        super.onResume()

        HiveUiActivityListenerArray.get(activityIndex)?.onResume(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        Logger.d(tag, "$tag ${hashCode()} - onSaveInstanceState()")

        // The listener can write into outState before the superclass saves it.
        HiveUiActivityListenerArray.get(activityIndex)?.onSaveInstanceState(this, outState)

        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        Logger.d(tag, "$tag ${hashCode()} - onStart()")
        super.onStart()

        HiveUiActivityListenerArray.get(activityIndex)?.onStart(this)
    }

    override fun onStop() {
        Logger.d(tag, "$tag ${hashCode()} - onStop()")

        HiveUiActivityListenerArray.get(activityIndex)?.onStop(this)

        super.onStop()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        Logger.d(tag, "$tag ${hashCode()} - onWindowFocusChanged() $hasFocus")
        super.onWindowFocusChanged(hasFocus)

        // On every gain of focus, the system UI visibility listener is set again on the decor
        // view.
        if (hasFocus) {
            Util.setOnSystemUiVisibilityChangeListener(window?.decorView)
        }

        HiveUiActivityListenerArray.get(activityIndex)?.onWindowFocusChanged(this, hasFocus)
    }

    override fun recreate() {
        Logger.d(tag, "$tag ${hashCode()} - recreate()")
        // Set before super.recreate so that this instance's onDestroy keeps the registry entry.
        isRecreate = true
        super.recreate()
    }

    /**
     * Hides the action bar and the system bars. On API 30 and later it uses
     * WindowInsetsController, and swiping shows the bars only for a short time. Older versions use
     * the immersive systemUiVisibility flags.
     */
    fun setFullScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            supportActionBar?.hide()
            window.setDecorFitsSystemWindows(false)
            window.insetsController?.let {controller ->
                controller.hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars() or WindowInsets.Type.displayCutout())
                controller.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }

        } else {
            supportActionBar?.hide()
            window.decorView.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE)
        }
    }
}

/*
 * Base for device-management screens that run inside a HiveUiActivity and receive its lifecycle
 * callbacks. show() launches the activity and passes this object as its lifecycle handler.
 * onCreate then sets the layout, binds the close, active and cancel buttons, and styles them
 * through refresh(). Each button, and the back key, goes to onActive, onCancel or onClose. These
 * post to the main looper and call the listener, or finish the activity when no listener is set.
 */
package com.galvivo.ui.devicemanagement

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.prilerex.hivecore.Logger
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.R
import com.galvivo.ui.devicemanagement.model.OnBaseButtonListener
import com.galvivo.ui.effect.setTouchEffect
import com.galvivo.ui.effect.setVisibleEffect

abstract class A0_BaseDeviceManagementUi constructor(
    private val parentActivity: Activity,
    private val layoutResId: Int
): OnActivityLifecycle() {
    val tag = this::class.java.simpleName

    var launchActivity: Activity? = null
    var isShowing: Boolean = false
    /**
     * Renames the property setter on the JVM so that it does not clash with the setActive(Boolean)
     * function below.
     */
    @set:JvmName("setActiveProp")
    var isActive: Boolean = false

    /**
     * Only stores the flag, so call refresh() afterwards to restyle the active button.
     */
    fun setActive(active: Boolean) {
        isActive = active
    }

    var closeButton: AppCompatImageView? = null
    var activeButton: TextView? = null
    var cancelButton: TextView? = null

    open var listener: OnBaseButtonListener? = null

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        Logger.d("[DeviceManagement] $tag - onCreate()")
        // Enables vector drawables from resources through AppCompat on API 20 and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH)
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        launchActivity = activity
        isShowing = true

        activity.setContentView(layoutResId)
        if (activity is HiveUiActivity) activity.setFullScreen()

        // A missing view or a different view type leaves the field null, and later uses skip it
        // through safe calls.
        closeButton = (activity.findViewById<View?>(R.id.hive_device_management_button_close) as? AppCompatImageView)?.apply {
            setVisibleEffect(1.0F, 0.8F) { Logger.d("[DeviceManagement] $tag - closeButton()"); onClose() }
        }

        activeButton = (activity.findViewById<View?>(R.id.hive_device_management_active_button) as? TextView)?.apply {
            // Overwrites isActive with the enabled state the layout gives the button, so a
            // setActive() made before the screen was created is lost here.
            isEnabled.also { isActive = it }
            setTouchEffect { Logger.d("[DeviceManagement] $tag - activeButton()"); onActive() }
        }

        cancelButton = (activity.findViewById<View?>(R.id.hive_device_management_cancel_button) as? TextView)?.apply {
            // 255 * 0.46 = 117.3, truncated to an alpha of 117 on white.
            setTouchEffect(Color.argb((255 * 0.46F).toInt(), 255, 255, 255)) { Logger.d("[DeviceManagement] $tag - cancelButton()"); onCancel() }
        }

        // Applies the isActive styling now that the views exist.
        refresh()
    }

    override fun onDestroy(activity: Activity) {
        Logger.d("[DeviceManagement] $tag - onDestroy()")
        // If the activity is not a HiveUiActivity it counts as not recreating. A destroy that is
        // neither a finish() call nor a recreation is reported to the listener as a close.
        val isRecreate = if (activity is HiveUiActivity) activity.isRecreate else false
        if (!isCalledFinish() && !isRecreate)
            onClose()

        isShowing = false
        launchActivity = null
    }

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        Logger.d("[DeviceManagement] $tag - onConfigurationChanged()")
        // The rebuilt activity runs onCreate again, which rebinds the layout and buttons.
        activity.recreate()
    }

    override fun onBackPressed(): Boolean {
        Logger.d("[DeviceManagement] $tag - onBackPressed()")
        // Back is handled as cancel, so without a listener the screen finishes.
        onCancel()
        return true
    }

    open fun show(listener: OnBaseButtonListener? = null) {
        Logger.d("[DeviceManagement] $tag - show()")
        // isShowing is set only in onCreate, so this guard blocks a second launch only after the
        // first screen is created.
        if (isShowing) return

        // Replaced on each show; null means every button simply finishes the screen.
        this.listener = listener
        val orient = com.galvivo.ui.Configuration.hiveOrientation.getSystemScreenOrientation(parentActivity)
        val intent = Intent().putExtra("hive_ui_activity_orientation", orient)
        HiveUiActivity.launch(parentActivity, intent, this)
    }

    open fun refresh() {
        Logger.d("[DeviceManagement] $tag - refresh()")
        // Does nothing before onCreate or after onDestroy.
        if (!isShowing) {
            Logger.d("[DeviceManagement] $tag - refresh, is not showing")
            return
        }

        launchActivity?.let { parent ->
            parent.runOnUiThread {
                if (isActive) {
                    activeButton?.isEnabled = true

                    // The drawable and colour come from theme attributes, so the activity's theme
                    // must define all four attributes for their resource ids to be valid.
                    val buttonActiveTv = TypedValue().apply { parent.theme.resolveAttribute(R.attr.hiveDeviceManagementButtonActive, this, true) }
                    val activeButtonDrawable = ContextCompat.getDrawable(parent, buttonActiveTv.resourceId)
                    activeButton?.background = activeButtonDrawable

                    val fontColorActiveTv = TypedValue().apply { parent.theme.resolveAttribute(R.attr.hiveDeviceManagementFontColorActive, this, true) }
                    val fontColor = ContextCompat.getColor(parent, fontColorActiveTv.resourceId)
                    activeButton?.setTextColor(fontColor)
                } else {
                    activeButton?.isEnabled = false

                    val buttonInActiveTv = TypedValue().apply { parent.theme.resolveAttribute(R.attr.hiveDeviceManagementButtonInActive, this, true) }
                    val inActiveButtonDrawable = ContextCompat.getDrawable(parent, buttonInActiveTv.resourceId)
                    activeButton?.background = inActiveButtonDrawable

                    val fontColorInActiveTv = TypedValue().apply { parent.theme.resolveAttribute(R.attr.hiveDeviceManagementFontColorInActive, this, true) }
                    val fontColor = ContextCompat.getColor(parent, fontColorInActiveTv.resourceId)
                    activeButton?.setTextColor(fontColor)
                }
            }
        }
    }

    open fun finish() {
        // Does nothing if the screen was never launched or has been destroyed.
        launchActivity?.finish()
    }

    open fun onActive() {
        // Posting defers the listener call to a later main-looper message, off the current touch
        // handling. If listener is null, the elvis falls through to finish().
        Handler(Looper.getMainLooper()).post {
            listener?.onActive() ?: finish()
        }
    }

    open fun onCancel() {
        Handler(Looper.getMainLooper()).post {
            listener?.onCancel() ?: finish()
        }
    }

    open fun onClose() {
        Handler(Looper.getMainLooper()).post {
            listener?.onClose() ?: finish()
        }
    }
}

/*
 * Shows a device-management screen with one check toggle and a more button, built on the base
 * layout screen. The check layout, the check icon and the subtitle text each flip isChecked and
 * call refresh. Refresh redraws the icon from a theme attribute and sets the base active state to
 * match, so the screen's active state follows the check. The more button forwards to the listener
 * when it is an OnPersonalInfoListener, and the screen is shown only through the show overload
 * taking that type.
 */
package com.galvivo.ui.devicemanagement

import android.app.Activity
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.prilerex.hivecore.Logger
import com.galvivo.ui.R
import com.galvivo.ui.devicemanagement.model.OnBaseButtonListener
import com.galvivo.ui.devicemanagement.model.OnPersonalInfoListener
import com.galvivo.ui.effect.setTouchEffect
import com.galvivo.ui.effect.setVisibleEffect

class A2_CollectionPersonalInformationUi(parentActivity: Activity) :
    A0_BaseDeviceManagementUi(
        parentActivity = parentActivity,
        layoutResId = R.layout.hive_device_management_a2_collection_personal_information
    ) {
    private var checkLayout: ConstraintLayout? = null
    private var checkButton: AppCompatImageView? = null
    private var checkText: TextView? = null
    private var moreButton: AppCompatImageView? = null
    /**
     * Starts unchecked, so the first refresh in onCreate shows the check-off icon and an inactive
     * state.
     */
    private var isChecked = false

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        checkLayout = (activity.findViewById<View>(R.id.hive_device_management_check_layout) as ConstraintLayout).apply {
            setOnClickListener {
                Logger.d("[DeviceManagement] ${this.tag} - checkButton()")
                // setActive gets the value isChecked is about to take. From false, it is called
                // with true, isChecked becomes true, and refresh then shows the check-on icon and
                // calls setActive(true) again.
                setActive(!isChecked)
                isChecked = !isChecked
                refresh()
            }
        }

        checkButton = (activity.findViewById<View>(R.id.hive_device_management_btn_check) as AppCompatImageView).apply {
            setTouchEffect {
                Logger.d("[DeviceManagement] ${this.tag} - checkButton()")
                setActive(!isChecked)
                isChecked = !isChecked
                refresh()
            }
        }

        checkText = (activity.findViewById<View>(R.id.hive_device_management_sub_title) as TextView).apply {
            setVisibleEffect(1.0f, 0.8f) {
                Logger.d("[DeviceManagement] ${this.tag} - checkText()")
                setActive(!isChecked)
                isChecked = !isChecked
                refresh()
            }
        }

        moreButton = (activity.findViewById<View>(R.id.hive_device_management_btn_more) as AppCompatImageView)
            .apply {
                setTouchEffect {
                    Logger.d("[DeviceManagement] ${this.tag} - moreButton()")
                    onMore()
                }
            }

        refresh()
    }

    /**
     * If the base listener is null or not an OnPersonalInfoListener, tapping more does nothing.
     */
    private fun onMore() {
        (listener as? OnPersonalInfoListener)?.onMore()
    }

    override fun refresh() {
        // Off screen this only logs, and the icon is brought up to date on the next refresh while
        // showing.
        if (isShowing) {
            launchActivity?.apply {
                runOnUiThread {
                    if (isChecked) {
                        ContextCompat.getDrawable(
                            this,
                            TypedValue().let {
                                // Resolves the drawable resource id that the current theme assigns
                                // to this attribute; resolveRefs set to true follows references to
                                // the final id.
                                theme.resolveAttribute(R.attr.hiveDeviceManagementButtonCheckOn, it, true)
                                it.resourceId
                            }
                        ).apply {
                            checkButton?.setImageDrawable(this)
                        }
                    } else {
                        ContextCompat.getDrawable(
                            this,
                            TypedValue().let {
                                theme.resolveAttribute(R.attr.hiveDeviceManagementButtonCheckOff, it, true)
                                it.resourceId
                            }
                        ).apply {
                            checkButton?.setImageDrawable(this)
                        }
                    }
                    // Runs after the icon swap, so the base active state and super.refresh always
                    // follow isChecked, whichever of the three views toggled it.
                    setActive(isChecked)
                    super.refresh()
                }
            }
        } else {
            Logger.d("[${tag}] refresh, is not showing")
        }
    }

    // Only the OnPersonalInfoListener overload shows this screen.
    override fun show(listener: OnBaseButtonListener?) {}

    fun show(listener: OnPersonalInfoListener) {
        super.show(listener)
    }
}

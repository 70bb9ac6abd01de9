/*
 * Shows an identity check screen that takes a phone country code from a spinner and a number from
 * a text field. While typing, the base active state is true only when the number is non-blank. On
 * activation the screen clears any error and hands both values to the listener in a Bundle. The
 * caller reports failures back through setError, whose flag and optional message refresh uses to
 * show or hide the error text.
 */
package com.galvivo.ui.devicemanagement

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.prilerex.hivecore.Logger
import com.galvivo.ui.R

class A3_VerifyIdentityUi(parentActivity: Activity) :
    A0_BaseDeviceManagementUi(
        parentActivity = parentActivity,
        layoutResId = R.layout.hive_device_management_a3_verify_identity
    ) {

    private var spinner: Spinner? = null
    private var inputButton: EditText? = null
    private var errorMessage: TextView? = null
    private var isError = false
    private var message: String? = null

    override fun onActive() {
        val phoneCode = spinner?.selectedItem.toString()
        val phoneNumber = inputButton?.text.toString()
        // The listener receives the two values under the keys phoneCode and phoneNumber.
        val data = Bundle().apply {
            putString("phoneCode", phoneCode)
            putString("phoneNumber", phoneNumber)
        }
        isError = false
        refresh()

        // Posted to the main looper, so the listener runs on the main thread in a later message,
        // after the error has already been cleared here.
        Handler(Looper.getMainLooper()).post {
            listener?.onActive(data)
        }
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        (activity.findViewById<View>(R.id.hive_device_management_phone_code_spinner) as Spinner)
            .apply {
                val adapter = ArrayAdapter.createFromResource(
                    activity, R.array.phone_code_array, R.layout.hive_device_management_a3_spinner_item
                )
                this.adapter = adapter
                setSelection(0)
                spinner = this
            }

        (activity.findViewById<View>(R.id.hive_device_management_button_input) as EditText)
            .apply {
                addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                    override fun afterTextChanged(s: Editable?) {
                        val isActive = !s.isNullOrBlank()
                        // Calls setActive and refresh only when blankness changes, not on every
                        // keystroke; typing a second digit changes nothing.
                        if (this@A3_VerifyIdentityUi.isActive != isActive) {
                            setActive(isActive)
                            refresh()
                        }
                    }
                })
                inputButton = this
            }

        (activity.findViewById<View>(R.id.hive_device_management_error_message) as TextView)
            .apply {
                visibility = View.GONE
                errorMessage = this
            }

        refresh()
    }

    override fun refresh() {
        super.refresh()
        if (isShowing) {
            launchActivity?.runOnUiThread {
                errorMessage?.apply {
                    // A null message falls back to the hive_device_management_130 string, and the
                    // text is set even while the view stays hidden.
                    text = message ?: launchActivity?.getString(R.string.hive_device_management_130)
                }
                errorMessage?.visibility = if (isError) View.VISIBLE else View.GONE
            }
        } else {
            Logger.d("[${tag}] refresh, is not showing")
        }
    }

    /**
     * message defaults to null, so setError(true) shows the fallback text and setError(false) also
     * discards any earlier custom message.
     */
    fun setError(isError: Boolean, message: String? = null) {
        this.isError = isError
        this.message = message
        refresh()
    }
}

package com.galvivo.ui.devicemanagement

import android.app.Activity
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.TextView
import com.galvivo.ui.R
import com.galvivo.ui.devicemanagement.model.OnVerifyIdentityListener

/**
 * The code sent to [phone]: its input, the time it is valid (three minutes), sending it again, and the error
 * of a wrong code.
 */
class A4_VerifyIdentityAuthCodeUi(activity: Activity, phone: String) :
    DeviceManagementGuideUi(activity, activity.getString(R.string.hive_device_management_a4_title, phone)) {

    private var timer: CountDownTimer? = null

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        activity.findViewById<TextView>(R.id.hive_device_management_button_input).visibility = View.VISIBLE
        activity.findViewById<TextView>(R.id.hive_device_management_resend_button).apply {
            visibility = View.VISIBLE
            setOnClickListener { (listener as? OnVerifyIdentityListener)?.onResend() }
        }
        setTimerReset()
    }

    override fun onActive() {
        val code = launchActivity?.findViewById<TextView>(R.id.hive_device_management_button_input)?.text?.toString()
        listener?.onActive(Bundle().apply { putString("code", code) })
    }

    /** The three minutes begin again. */
    fun setTimerReset() {
        launchActivity?.runOnUiThread {
            timer?.cancel()
            val description = launchActivity?.findViewById<TextView>(R.id.hive_device_management_description) ?: return@runOnUiThread
            description.visibility = View.VISIBLE
            timer = object : CountDownTimer(180_000L, 1_000L) {
                override fun onTick(millisUntilFinished: Long) {
                    description.text = "%02d:%02d".format(millisUntilFinished / 60_000, millisUntilFinished / 1_000 % 60)
                }

                override fun onFinish() {
                    description.text = "00:00"
                }
            }.start()
        }
    }

    /** Shows [message] (a wrong code's, by default), or hides the error. */
    fun setError(isError: Boolean, message: String? = null) {
        launchActivity?.runOnUiThread {
            launchActivity?.findViewById<TextView>(R.id.hive_device_management_error_message)?.apply {
                text = message ?: context.getString(R.string.hive_device_management_120)
                visibility = if (isError) View.VISIBLE else View.GONE
            }
        }
    }

    override fun onDestroy(activity: Activity) {
        timer?.cancel()
        super.onDestroy(activity)
    }
}

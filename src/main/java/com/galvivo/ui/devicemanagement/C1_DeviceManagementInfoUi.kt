package com.galvivo.ui.devicemanagement

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.galvivo.ui.R
import com.galvivo.ui.devicemanagement.model.DeviceInfo
import com.galvivo.ui.devicemanagement.model.OnManagementInfoListener

/**
 * The account's devices ([maxDevice] at most), this device ([seq]) first: each other one can be renamed or
 * removed. The main button changes the phone number [phone], cancel stops the device management.
 */
class C1_DeviceManagementInfoUi(
    activity: Activity,
    private val phone: String,
    private val deviceInfoList: MutableList<DeviceInfo>,
    private val seq: String?,
    private val maxDevice: Int
) : DeviceManagementGuideUi(activity, "") {

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        showList(null)
    }

    private fun showList(error: String?) {
        val activity = launchActivity ?: return
        activity.runOnUiThread {
            activity.findViewById<TextView>(R.id.hive_device_management_title).text =
                activity.getString(R.string.hive_device_management_c1_title, deviceInfoList.size, maxDevice, phone)
            activity.findViewById<TextView>(R.id.hive_device_management_error_message).apply {
                text = error
                visibility = if (error == null) View.GONE else View.VISIBLE
            }
            val list = activity.findViewById<LinearLayout>(R.id.hive_device_management_list)
            list.removeAllViews()
            deviceInfoList.forEach { device ->
                val row = LinearLayout(activity).apply { orientation = LinearLayout.HORIZONTAL }
                val name = EditText(activity).apply { setText(device.deviceName) }
                row.addView(name, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
                row.addView(TextView(activity).apply { text = device.addDate })
                if (device.seq != seq) {
                    row.addView(Button(activity).apply {
                        setText(R.string.hive_device_management_rename)
                        setOnClickListener {
                            device.deviceName = name.text.toString()
                            (listener as? OnManagementInfoListener)?.onEdit(device)
                        }
                    })
                    row.addView(Button(activity).apply {
                        setText(R.string.hive_device_management_remove)
                        setOnClickListener { (listener as? OnManagementInfoListener)?.onDelete(device) }
                    })
                }
                list.addView(row)
            }
        }
    }

    /** A device removed ([error] null), or why it was not. */
    fun setDelete(deviceInfo: DeviceInfo, error: String?) {
        if (error == null) deviceInfoList.remove(deviceInfo)
        showList(error)
    }

    /** A device renamed ([error] null), or why it was not. */
    fun setChanged(deviceInfo: DeviceInfo, error: String?) = showList(error)
}

package com.galvivo.ui.devicemanagement

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.galvivo.ui.R
import com.galvivo.ui.devicemanagement.model.OnErrorGuideListener

/**
 * A device management screen of the shared guide layout: a title, a description, and its buttons.
 */
open class DeviceManagementGuideUi(
    parentActivity: Activity,
    private val title: CharSequence,
    private val description: CharSequence? = null
) : A0_BaseDeviceManagementUi(parentActivity, R.layout.hive_device_management_guide) {

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        activity.findViewById<TextView>(R.id.hive_device_management_title).text = title
        activity.findViewById<TextView>(R.id.hive_device_management_description).apply {
            text = description
            visibility = if (description == null) View.GONE else View.VISIBLE
        }
    }
}

/** The device was registered: when and as what. */
class A5_2_RegistrationGuideUi(activity: Activity, part1: CharSequence, part2: CharSequence) : DeviceManagementGuideUi(activity, part1, part2)

/** This device is not among the account's devices. */
class B1_NotRegisteredGuideUi(activity: Activity) : DeviceManagementGuideUi(activity, activity.getString(R.string.hive_device_management_b1_title))

/** The account has its most devices. */
class B2_DevicesExceededGuideUi(activity: Activity) : DeviceManagementGuideUi(activity, activity.getString(R.string.hive_device_management_b2_title))

/** Too many codes were asked for (registration). */
class B3_VerificationCodeLimitErrorGuideUi(activity: Activity) : DeviceManagementGuideUi(activity, activity.getString(R.string.hive_device_management_b3_title))

/** A guest has no device management. */
class C0_GuestErrorGuideUi(activity: Activity) : DeviceManagementGuideUi(activity, activity.getString(R.string.hive_device_management_c0_title))

/** Too many codes were asked for (device list). */
class C3_VerificationCodeLimitErrorGuideUi(activity: Activity) : DeviceManagementGuideUi(activity, activity.getString(R.string.hive_device_management_b3_title))

/** Whether to stop the device management of the account. */
class C7_ServiceCancellationGuideUi(activity: Activity) : DeviceManagementGuideUi(activity, activity.getString(R.string.hive_device_management_c7_title))

/** The device management of the account stopped. */
class C8_ServiceCancellationCompleteUi(activity: Activity) : DeviceManagementGuideUi(activity, activity.getString(R.string.hive_device_management_c8_title))

/** Whether to change the account's phone number [phone]. */
class C10_ChangeMobilePhoneNo1Ui(activity: Activity, phone: String) : DeviceManagementGuideUi(activity, activity.getString(R.string.hive_device_management_c10_title, phone))

/** An error of the server ([errorCode]), with the customer support page. */
class A6_ErrorGuideUi(activity: Activity, errorCode: String) : DeviceManagementGuideUi(activity, activity.getString(R.string.hive_device_management_a6_title, errorCode)) {

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        activity.findViewById<TextView>(R.id.hive_device_management_contact_button).apply {
            visibility = View.VISIBLE
            setOnClickListener { (listener as? OnErrorGuideListener)?.onContactCustomerSupport() }
        }
    }
}

/** The name this device is registered under, the device's model to begin with. */
class A5_1_DeviceRegistrationUi(activity: Activity, private val deviceName: String) : DeviceManagementGuideUi(activity, activity.getString(R.string.hive_device_management_a5_1_title)) {

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        activity.findViewById<TextView>(R.id.hive_device_management_button_input).apply {
            visibility = View.VISIBLE
            text = deviceName
        }
    }

    override fun onActive() {
        val name = launchActivity?.findViewById<TextView>(R.id.hive_device_management_button_input)?.text?.toString()
        listener?.onActive(Bundle().apply { putString("deviceName", name?.takeIf { it.isNotBlank() } ?: deviceName) })
    }
}

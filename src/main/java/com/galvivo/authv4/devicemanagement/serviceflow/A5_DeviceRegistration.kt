/*
 * Runs a device registration flow. A registration screen collects a device name, and the name goes
 * to DeviceManagementNetwork.deviceAdd. On success a guide screen shows the date and name with
 * bold leading text; on failure an error guide shows the result code. The caller's listener
 * receives the outcome once, through callback. Nothing is shown until start() is called.
 */
package com.galvivo.authv4.devicemanagement.serviceflow

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import com.prilerex.hivecore.HiveContext
import com.prilerex.hivecore.startActivityCatching
import com.prilerex.hiveprotocol.UrlManager
import com.galvivo.authv4.devicemanagement.DeviceManagement
import com.galvivo.authv4.devicemanagement.DeviceManagementNetwork
import com.galvivo.base.Android
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.R
import com.galvivo.ui.devicemanagement.A5_1_DeviceRegistrationUi
import com.galvivo.ui.devicemanagement.A5_2_RegistrationGuideUi
import com.galvivo.ui.devicemanagement.A6_ErrorGuideUi
import com.galvivo.ui.devicemanagement.model.OnBaseButtonListener
import com.galvivo.ui.devicemanagement.model.OnErrorGuideListener
import java.util.Date

/**
 * listener is a nullable var so that callback can drop it after its first use.
 */
class A5_DeviceRegistration(internal val activity: Activity, private val account: HiveLifecycle.HiveAccount, private val signature: String, private var listener: ((Boolean) -> Unit)?) {
    /**
     * The registration screen is built at construction, with the device model or an empty string
     * as its initial name.
     */
    val a5_1 = A5_1_DeviceRegistrationUi(activity, Android.deviceModel ?: "")

    /**
     * Only the first call reaches the listener; later calls find it null and do nothing, so
     * repeated button events cannot report twice.
     */
    fun callback(b: Boolean) {
        listener?.invoke(b)
        listener = null
    }

    /**
     * The given listener receives true from the active and cancel buttons and false from close.
     * Each of these also finishes the error screen.
     */
    fun error(errorCode: String, listener: (Boolean) -> Unit) {
        val ui = A6_ErrorGuideUi(activity, errorCode)
        ui.show(object : OnErrorGuideListener {
            override fun onActive(summit: Bundle?) {
                listener.invoke(true)
                ui.finish()
            }

            // Opens the customer support page but leaves the error screen open and does not invoke
            // the listener.
            override fun onContactCustomerSupport() {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(UrlManager.WithHive.customerAsk))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                activity.startActivityCatching(intent)
            }

            override fun onCancel() {
                listener.invoke(true)
                ui.finish()
            }

            override fun onClose() {
                listener.invoke(false)
                ui.finish()
            }
        })
    }

    fun start() {
        a5_1.show(object : OnBaseButtonListener {
            override fun onActive(summit: Bundle?) {
                // The name comes from the submitted "deviceName" if present, else the device
                // model, else an empty string.
                val name = summit?.getString("deviceName") ?: Android.deviceModel ?: ""
                DeviceManagementNetwork.deviceAdd(account, signature, DeviceManagement.key, name) { it ->
                    if (it.isSuccess) {
                        // A blank seq is stored as null.
                        DeviceManagement.mySeq = if (it.seq.isBlank()) null else it.seq

                        val currentDate = DeviceManagement.getHiveLocaleDateFormat(HiveContext.resourceContext).format(Date())
                        val p1 = SpannableStringBuilder()
                        HiveContext.resourceContext.getString(R.string.hive_device_management_153_1, currentDate).let {
                            p1.append(it)
                            // The bold span covers the first it.length - currentDate.length
                            // characters. For example, with 30 characters and a 10-character date,
                            // characters 0 to 20 are bold. This bolds the text before the date
                            // only when the date ends the formatted string.
                            p1.setSpan(StyleSpan(Typeface.BOLD), 0, it.length - currentDate.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                        val p2 = SpannableStringBuilder()
                        // The name line is bolded the same way, with name.length in place of the
                        // date's length.
                        HiveContext.resourceContext.getString(R.string.hive_device_management_154_1, name).let {
                            p2.append(it)
                            p2.setSpan(StyleSpan(Typeface.BOLD), 0, it.length - name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                        val ui = A5_2_RegistrationGuideUi(activity, p1, p2)
                        ui.show(object : OnBaseButtonListener {
                            override fun onActive(summit: Bundle?) {
                                // Every button on the success guide reports true.
                                callback(true)
                                ui.finish()
                            }

                            override fun onCancel() {
                                callback(true)
                                ui.finish()
                            }

                            override fun onClose() {
                                callback(true)
                                ui.finish()
                            }
                        })
                    } else {
                        // The Boolean from the error screen is ignored here, so any button that
                        // closes it reports false.
                        error(it.resultCode.toString()) {
                            callback(false)
                    }}

                    // The registration screen is closed in both branches, right after the success
                    // or error screen is shown.
                    a5_1.finish()
                }
            }

            // Cancelling or closing the registration screen reports false without any network
            // call.
            override fun onCancel() {
                callback(false)
                a5_1.finish()
            }

            override fun onClose() {
                callback(false)
                a5_1.finish()
            }

        })
    }
}

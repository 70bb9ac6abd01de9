/*
 * Runs a chain of dialogs that registers the current device for an account: an intro screen, a
 * personal-information screen, then a phone entry screen whose values trigger an SMS send. A
 * successful send hands control to A4_VerifyIdentity. Once a signature comes back, deviceSetUser
 * is called, the returned seq is stored in DeviceManagement, and a completion dialog is shown.
 * Each step opens the next dialog before finishing its own. Cancel and close on every step, and
 * the end of the flow, report through callback, which clears the listener so it fires at most
 * once.
 */
package com.galvivo.authv4.devicemanagement.serviceflow

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import com.prilerex.hivecore.HiveContext
import com.prilerex.hivecore.startActivityCatching
import com.prilerex.hiveprotocol.UrlManager
import com.galvivo.authv4.devicemanagement.DeviceManagement
import com.galvivo.authv4.devicemanagement.DeviceManagementNetwork
import com.galvivo.base.Android
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.R
import com.galvivo.ui.devicemanagement.A1_SubscriptionGuideUi
import com.galvivo.ui.devicemanagement.A2_CollectionPersonalInformationUi
import com.galvivo.ui.devicemanagement.A3_VerifyIdentityUi
import com.galvivo.ui.devicemanagement.A5_2_RegistrationGuideUi
import com.galvivo.ui.devicemanagement.A6_ErrorGuideUi
import com.galvivo.ui.devicemanagement.model.OnBaseButtonListener
import com.galvivo.ui.devicemanagement.model.OnErrorGuideListener
import com.galvivo.ui.devicemanagement.model.OnPersonalInfoListener
import java.util.Date

/**
 * The listener is nullable and var so that callback can drop it after the first result.
 */
class A1_SubscriptionGuide(private val activity: Activity, private val account: HiveLifecycle.HiveAccount, private var listener: ((Boolean) -> Unit)?) {
    /**
     * The three step dialogs are built when the object is created; a3 is kept as a field because
     * smsSend later shows errors on it and finishes it.
     */
    val a1: A1_SubscriptionGuideUi = A1_SubscriptionGuideUi(activity)
    val a2: A2_CollectionPersonalInformationUi = A2_CollectionPersonalInformationUi(activity)
    val a3: A3_VerifyIdentityUi = A3_VerifyIdentityUi(activity)

    /**
     * Filled in only when the phone screen confirms, with the code already stripped of its leading
     * "+"; they stay null if the bundle lacks those keys.
     */
    private var inputPhoneCode: String? = null
    private var inputPhoneNumber: String? = null

    /**
     * Calling this twice is harmless: the second call finds listener null and does nothing.
     */
    fun callback(complete: Boolean) {
        listener?.invoke(complete)
        listener = null
    }

    /**
     * The parameter named listener shadows the field, so the dialog buttons invoke the passed
     * lambda rather than callback. Contact support opens the customer page in a new task and
     * leaves the dialog open.
     */
    fun error(errorCode: String, listener: ((Boolean) -> Unit)) {
        val a6 = A6_ErrorGuideUi(activity, errorCode) // Error Dialog
        a6.show(object: OnErrorGuideListener {
            override fun onActive(summit: Bundle?) { listener.invoke(true); a6.finish() }
            override fun onContactCustomerSupport() {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(UrlManager.WithHive.customerAsk)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivityCatching(intent)
            }
            override fun onCancel() { listener.invoke(true); a6.finish() }
            override fun onClose() { listener.invoke(false); a6.finish() }
        })
    }

    private fun smsSend() {
        // Uses the stored phone values with the "device/set-user" API. Success moves on to code
        // entry; failure keeps a3 open with a message.
        DeviceManagementNetwork.smsSend(account, inputPhoneCode, inputPhoneNumber, "device/set-user") { response ->
            if (response.isSuccess) {
                // Passing true as isSubscriptionGuide makes a resend from A4 reuse these same
                // phone values. The initial signature comes from this send.
                val a4 = A4_VerifyIdentity(activity, account, inputPhoneCode, inputPhoneNumber, "device/set-user", response.signature, true) { success, signature ->
                    if (success && signature != null) {
                        // If getDeviceModel returns null, a label is built from "Android" and the
                        // OS version. The same label is sent to the server and shown in the
                        // completion text.
                        val deviceModel = Android.getDeviceModel() ?: "${"Android"} ${Android.getOSVersion()}"
                        // Request
                        DeviceManagementNetwork.deviceSetUser(account, inputPhoneCode, inputPhoneNumber, signature, DeviceManagement.key, deviceModel) { response ->
                            if (response.isSuccess) {
                                // A blank seq is stored as null, so mySeq holds either a non-blank
                                // value or null.
                                DeviceManagement.mySeq = response.seq.let { if (it.isBlank()) null else response.seq }
                                // Complete UI
                                val context = HiveContext
                                val date = DeviceManagement.getHiveLocaleDateFormat(context.resourceContext).format(Date())
                                val part1 = SpannableStringBuilder()
                                val msg1Head = context.resourceContext.getString(R.string.hive_device_management_153_1, date)
                                part1.append(msg1Head)
                                // Bolds everything except the last date.length characters. For
                                // example, a 30-character message with a 10-character date bolds
                                // characters 0 to 19 and leaves the final 10 plain.
                                part1.setSpan(StyleSpan(Typeface.BOLD), 0, msg1Head.length - date.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                val part2 = SpannableStringBuilder()
                                val msg2Head = context.resourceContext.getString(R.string.hive_device_management_154_1, deviceModel)
                                part2.append(msg2Head)
                                // Uses the same span rule with the device label length in place of
                                // the date length.
                                part2.setSpan(StyleSpan(Typeface.BOLD), 0, msg2Head.length - deviceModel.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                val uiResult0 = A5_2_RegistrationGuideUi(activity, part1, part2)
                                uiResult0.show(object: OnBaseButtonListener {
                                    // All three buttons report true, since registration already
                                    // succeeded before this dialog appears.
                                    override fun onActive(summit: Bundle?) { callback(true); uiResult0.finish() }
                                    override fun onCancel() { callback(true); uiResult0.finish() }
                                    override fun onClose() { callback(true); uiResult0.finish() }
                                })
                            } else { error(response.resultCode.toString()) { callback(false) } }
                        }
                    } else { callback(false) }
                }
                // The code entry dialog is shown before the phone screen is finished, so a dialog
                // stays on screen during the handover.
                a4.start()
                a3.finish()
            } else {
                // The phone screen stays open for a retry. -1 and the three listed codes each get
                // their own string; any other code gets a generic string with the code appended,
                // e.g. " [4000]".
                when (response.resultCode) {
                    -1 -> {
                        a3.setError(true, HiveContext.resourceContext.getString(R.string.hive_device_management_163))
                    }
                    3005 -> {
                        a3.setError(true, HiveContext.resourceContext.getString(R.string.hive_device_management_170))
                    }
                    3014 -> {
                        a3.setError(true, HiveContext.resourceContext.getString(R.string.hive_device_management_183))
                    }
                    3015 -> {
                        a3.setError(true, HiveContext.resourceContext.getString(R.string.hive_device_management_182))
                    }
                    else -> {
                        a3.setError(true, HiveContext.resourceContext.getString(R.string.hive_device_management_130) + " [${response.resultCode}]")
                    }
                }
            }
        }
    }

    /**
     * Entry point of the flow. Nothing after a1.show runs until the user presses a button on a
     * dialog.
     */
    fun start() {
        a1.show(object: OnBaseButtonListener {
            override fun onActive(summit: Bundle?) {
                // Step 2
                a2.show(object: OnPersonalInfoListener {
                    override fun onActive(summit: Bundle?) {
                        // Step 3
                        a3.show(object: OnBaseButtonListener {
                            override fun onActive(summit: Bundle?) {
                                // A value of "+82" is stored as "82". A4 adds the "+" back for its
                                // display label.
                                inputPhoneCode = summit?.getString("phoneCode")?.removePrefix("+")
                                inputPhoneNumber = summit?.getString("phoneNumber")
                                // a3 is not finished here; smsSend closes it only after a
                                // successful send.
                                smsSend()
                            }
                            override fun onCancel() { callback(false); a3.finish() }
                            override fun onClose() { callback(false); a3.finish() }
                        })
                        a2.finish()
                    }
                    override fun onCancel() { callback(false); a2.finish() }
                    override fun onClose() { callback(false); a2.finish() }
                    // Opens the terms page with the company appended as a path segment. A null or
                    // blank company falls back to a fixed, already URL-encoded name. The
                    // personal-information screen stays open.
                    override fun onMore() {
                        val market = com.prilerex.hivecore.Configuration.company?.takeUnless { it.isBlank() } ?: "Sample%20Studio"
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(UrlManager.Terms.deviceManagement + "/$market")).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        activity.startActivityCatching(intent)
                    }
                })
                a1.finish()
            }
            override fun onCancel() { callback(false); a1.finish() }
            override fun onClose() { callback(false); a1.finish() }
        })
    }
}

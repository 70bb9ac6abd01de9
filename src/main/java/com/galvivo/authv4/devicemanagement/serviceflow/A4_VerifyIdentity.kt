/*
 * Runs the SMS code entry step: it shows a code input dialog for the given phone, checks the
 * entered code against the server with the current signature, and reports success together with
 * that signature. The signature starts as the constructor value, and each successful resend
 * replaces it, so a verify always uses the most recent one. Cancel, close and a successful verify
 * all go through callback, which fires at most once.
 */
package com.galvivo.authv4.devicemanagement.serviceflow

import android.app.Activity
import android.os.Bundle
import com.prilerex.hivecore.HiveContext
import com.galvivo.authv4.devicemanagement.DeviceManagementNetwork
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.R
import com.galvivo.ui.devicemanagement.A4_VerifyIdentityAuthCodeUi
import com.galvivo.ui.devicemanagement.model.OnVerifyIdentityListener

/**
 * The listener receives the success flag and the current signature, which may be null on failure.
 */
class A4_VerifyIdentity(private val activity: Activity, private val account: HiveLifecycle.HiveAccount, private val phoneCode: String?, private val phoneNumber: String?, private val useApi: String, private var signature: String? = null, private val isSubscriptionGuide: Boolean = false, private var listener: ((Boolean, String?) -> Unit)?) {

    val a4: A4_VerifyIdentityAuthCodeUi
    init {
        // The label joins the code and number. For example, "82" and "1012345678" display as "+82
        // 1012345678".
        a4 = A4_VerifyIdentityAuthCodeUi(activity, "+$phoneCode $phoneNumber")
    }

    fun start() {
        a4.show(object: OnVerifyIdentityListener {
            // A missing "code" key reaches smsVerify as null and shows the error message.
            override fun onActive(summit: Bundle?) { smsVerify(summit?.getString("code")) }
            override fun onResend() { smsSend() }
            override fun onCancel() { callback(false); a4.finish() }
            override fun onClose() { callback(false); a4.finish() }
        })
    }

    /**
     * The listener is cleared after use so that later button presses report nothing.
     */
    fun callback(complete: Boolean) {
        listener?.invoke(complete, signature)
        listener = null
    }

    private fun smsSend() {
        // Outside the subscription flow, both phone values are sent as null.
        val code = if (isSubscriptionGuide) phoneCode else null
        val number = if (isSubscriptionGuide) phoneNumber else null
        DeviceManagementNetwork.smsSend(account, code, number, useApi) { response ->
            if (response.isSuccess) {
                // Replacing the stored signature is what ties the next verify to this resend. The
                // timer reset restarts the dialog's countdown.
                signature = response.signature
                a4.setTimerReset()
            } else {
                // Maps failures to the same messages the subscription flow uses for the first
                // send. The dialog stays open.
                when (response.resultCode) {
                    -1 -> {
                        a4.setError(true, HiveContext.resourceContext.getString(R.string.hive_device_management_163))
                    }
                    3005 -> {
                        a4.setError(true, HiveContext.resourceContext.getString(R.string.hive_device_management_170))
                    }
                    3014 -> {
                        a4.setError(true, HiveContext.resourceContext.getString(R.string.hive_device_management_183))
                    }
                    3015 -> {
                        a4.setError(true, HiveContext.resourceContext.getString(R.string.hive_device_management_182))
                    }
                    else -> {
                        a4.setError(true, HiveContext.resourceContext.getString(R.string.hive_device_management_130) + " [${response.resultCode}]")
                    }
                }
            }
        }
    }

    private fun smsVerify(code: String?) {
        // Copies the mutable property into a local so the null check can smart-cast it and the
        // value cannot change before the network call.
        val signature = signature
        if (code != null && signature != null) {
            DeviceManagementNetwork.smsVerify(account, signature, code) { response ->
                if (response.isSuccess) { callback(true); a4.finish() }
                else if (response.resultCode == -1) {
                    a4.setError(true, HiveContext.resourceContext.getString(R.string.hive_device_management_163))
                } else {
                    a4.setError(true, HiveContext.resourceContext.getString(R.string.hive_device_management_120))
                }
            }
        } else {
            a4.setError(true, HiveContext.resourceContext.getString(R.string.hive_device_management_120))
        }
    }
}

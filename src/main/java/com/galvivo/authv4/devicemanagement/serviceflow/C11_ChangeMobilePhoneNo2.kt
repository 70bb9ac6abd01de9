package com.galvivo.authv4.devicemanagement.serviceflow

import android.app.Activity
import android.os.Bundle
import com.galvivo.authv4.devicemanagement.DeviceManagement
import com.galvivo.authv4.devicemanagement.DeviceManagementNetwork
import com.galvivo.base.Android
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.R
import com.galvivo.ui.devicemanagement.A3_VerifyIdentityUi
import com.galvivo.ui.devicemanagement.model.OnBaseButtonListener
import com.prilerex.hivecore.HiveContext

/**
 * C-11. The phone number changes: the code sent to the old number ([signature]) is checked, the new number is
 * asked for and checked with a code of its own, then it becomes the account's. The listener hears true once
 * changed, false when canceled, and null when the player closed the device management.
 */
internal class C11_ChangeMobilePhoneNo2(
    private val activity: Activity,
    private val account: HiveLifecycle.HiveAccount,
    private val phoneCode: String,
    private val phoneNumber: String,
    private val signature: String,
    private var listener: ((Boolean?) -> Unit)?
) {
    private val a3 = A3_VerifyIdentityUi(activity)

    private fun callback(result: Boolean?) {
        listener?.invoke(result)
        listener = null
    }

    fun start() {
        A4_VerifyIdentity(activity, account, phoneCode, phoneNumber, "device/modify-user", signature) { verified, _ ->
            if (verified) askNewNumber() else callback(false)
        }.start()
    }

    private fun askNewNumber() {
        a3.show(object : OnBaseButtonListener {
            override fun onActive(summit: Bundle?) {
                val newCode = summit?.getString("phoneCode")?.removePrefix("+")
                val newNumber = summit?.getString("phoneNumber")
                DeviceManagementNetwork.smsSend(account, newCode, newNumber, "device/modify-user") { response ->
                    if (!response.isSuccess) {
                        a3.setError(true, HiveContext.resourceContext.getString(R.string.hive_device_management_130) + " [${response.resultCode}]")
                        return@smsSend
                    }
                    A4_VerifyIdentity(activity, account, newCode, newNumber, "device/modify-user", response.signature, true) { verified, newSignature ->
                        if (verified && newSignature != null) {
                            DeviceManagementNetwork.deviceModifyUser(account, newCode, newNumber, newSignature, DeviceManagement.key, Android.deviceModel) {
                                callback(it.isSuccess)
                            }
                        } else {
                            callback(false)
                        }
                    }.start()
                    a3.finish()
                }
            }

            override fun onCancel() {
                callback(false)
                a3.finish()
            }

            override fun onClose() {
                callback(null)
                a3.finish()
            }
        })
    }
}

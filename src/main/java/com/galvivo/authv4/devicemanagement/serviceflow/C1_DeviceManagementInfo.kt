/*
 * Builds and runs the device management screen for a signed-in account. Construction sorts the
 * device list so the current device comes first and rewrites each add date into a local display
 * format before creating the screen, and start then attaches its listener. Row edits and deletes
 * go straight to the network and report the result back to the screen. Changing the phone number
 * or cancelling the service each open a guide screen, request an SMS signature and pass it to a
 * follow-up flow. needCheckDevice collects whether devices or the account changed, and closing the
 * screen reports it through the constructor callback.
 */
package com.galvivo.authv4.devicemanagement.serviceflow

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.prilerex.hivecore.HiveContext
import com.prilerex.hivecore.startActivityCatching
import com.prilerex.hiveprotocol.UrlManager
import com.prilerex.hiveprotocol.authv4.DeviceDelete
import com.prilerex.hiveprotocol.authv4.DeviceDeleteUser
import com.prilerex.hiveprotocol.authv4.DeviceModify
import com.prilerex.hiveprotocol.authv4.SmsSend
import com.galvivo.authv4.devicemanagement.DeviceManagement
import com.galvivo.authv4.devicemanagement.DeviceManagementNetwork
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.devicemanagement.A6_ErrorGuideUi
import com.galvivo.ui.devicemanagement.C10_ChangeMobilePhoneNo1Ui
import com.galvivo.ui.devicemanagement.C1_DeviceManagementInfoUi
import com.galvivo.ui.devicemanagement.C3_VerificationCodeLimitErrorGuideUi
import com.galvivo.ui.devicemanagement.C7_ServiceCancellationGuideUi
import com.galvivo.ui.devicemanagement.C8_ServiceCancellationCompleteUi
import com.galvivo.ui.devicemanagement.model.DeviceInfo
import com.galvivo.ui.devicemanagement.model.OnBaseButtonListener
import com.galvivo.ui.devicemanagement.model.OnErrorGuideListener
import com.galvivo.ui.devicemanagement.model.OnManagementInfoListener
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * deviceInfoList must support in-place sorting, since init sorts it directly, and mode is passed
 * to the screen unchanged.
 */
internal class C1_DeviceManagementInfo(
    private val activity: Activity,
    private val account: HiveLifecycle.HiveAccount,
    private val phoneCode: String,
    private val phoneNumber: String,
    deviceInfoList: List<DeviceInfo>,
    mode: Int,
    private var listener: ((Boolean) -> Unit)?,
) {
    /**
     * Set to true after a successful device delete, a phone change that returns true, or a
     * completed service cancellation, and read only when the main screen closes.
     */
    var needCheckDevice: Boolean = false

    /**
     * Assigned once at the end of init, so it is ready before start can be called.
     */
    val c1: C1_DeviceManagementInfoUi
    /**
     * Invokes the listener at most once, because clearing it turns any later call into a no-op. If
     * onClose fires twice, only the first value is reported.
     */
    fun callback(b: Boolean) {
        listener?.invoke(b)
        listener = null
    }

    /**
     * Shows the error guide for a result code. The listener gets true when the user confirms or
     * cancels, meaning stay on the main screen, and false on close; callers close the main screen
     * only on false. Contacting support opens a link without calling the listener or finishing the
     * guide.
     */
    fun error(errorCode: String, listener: (Boolean) -> Unit) {
        val ui = A6_ErrorGuideUi(activity, errorCode)
        ui.show(object : OnErrorGuideListener {
            override fun onActive(summit: Bundle) {
                listener(true)
                ui.finish()
            }

            override fun onCancel() {
                listener(true)
                ui.finish()
            }

            override fun onClose() {
                listener(false)
                ui.finish()
            }

            override fun onContactCustomerSupport() {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(UrlManager.WithHive.customerAsk)
                )
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivityCatching(intent)
            }
        })
    }

    /**
     * Call once after construction; every follow-up flow closes the main screen through
     * c1.onClose, which routes to the onClose handler below.
     */
    fun start() {

        c1.show(object : OnManagementInfoListener {
            override fun onActive(summit: Bundle) {
                // The number is shown as plus, code, a space, then the number, so code "82" and
                // number "1012345678" give "+82 1012345678".
                val ui = C10_ChangeMobilePhoneNo1Ui(activity, "+$phoneCode $phoneNumber")
                ui.show(object : OnBaseButtonListener {
                    override fun onActive(summit: Bundle) {
                        // Requests an SMS verification for the "device/modify-user" purpose; the
                        // returned signature is needed by the next step.
                        DeviceManagementNetwork.smsSend(
                            account,
                            null,
                            null,
                            "device/modify-user"
                        ) { response: SmsSend.SmsSendResponse ->
                            if (response.isSuccess) {
                                // The result drives the main screen: null closes it, true marks a
                                // change and closes it, and false leaves it open.
                                C11_ChangeMobilePhoneNo2(
                                    activity, account, phoneCode, phoneNumber,
                                    response.signature,
                                ) { b: Boolean? ->
                                    if (b == null) {
                                        c1.onClose()
                                    } else if (b) {
                                        needCheckDevice = true
                                        c1.onClose()
                                    }
                                }.start()
                            } else {
                                // 3005: verification code request limit reached
                                if (response.resultCode == 3005) {
                                    // On this guide only Close also closes the main screen; the
                                    // other buttons just dismiss the guide.
                                    val ui = C3_VerificationCodeLimitErrorGuideUi(activity)
                                    ui.show(object : OnBaseButtonListener {
                                        override fun onActive(summit: Bundle) {
                                            ui.finish()
                                        }

                                        override fun onCancel() {
                                            ui.finish()
                                        }

                                        override fun onClose() {
                                            c1.onClose()
                                            ui.finish()
                                        }
                                    })
                                } else {
                                    // Any other failure code shows the generic error guide, which
                                    // closes the main screen only when the user closes it.
                                    error(response.resultCode.toString()) { b: Boolean ->
                                        if (!b) {
                                            c1.onClose()
                                        }
                                    }
                                }
                            }
                            // Runs after whichever branch was taken, so the phone change guide is
                            // dismissed as soon as the SMS response arrives, success or not.
                            ui.finish()
                        }
                    }

                    // Cancel returns to the main screen, while Close below also closes the main
                    // screen.
                    override fun onCancel() {
                        ui.finish()
                    }

                    override fun onClose() {
                        c1.onClose()
                        ui.finish()
                    }
                })
            }

            // The main screen's cancel action starts service cancellation, with the same guide,
            // SMS and error pattern as the phone change flow.
            override fun onCancel() {
                val ui = C7_ServiceCancellationGuideUi(activity)
                ui.show(object : OnBaseButtonListener {
                    override fun onActive(summit: Bundle) {
                        DeviceManagementNetwork.smsSend(
                            account,
                            null,
                            null,
                            "device/delete-user"
                        ) { response: SmsSend.SmsSendResponse ->
                            if (response.isSuccess) {
                                // Verifies identity using the "device/delete-user" signature.
                                // Deletion proceeds only when the result is true and the returned
                                // string is not null; otherwise nothing further happens and the
                                // main screen stays open.
                                A4_VerifyIdentity(
                                    activity, account, phoneCode, phoneNumber,
                                    "device/delete-user", response.signature, false,
                                ) { z: Boolean, s: String? ->
                                    if (z && s != null) {
                                        // The string from verification is sent with the
                                        // delete-user request.
                                        DeviceManagementNetwork.deviceDeleteUser(account, s) { r: DeviceDeleteUser.DeviceDeleteUserResponse ->
                                            if (r.isSuccess) {
                                                // Each button on the completion screen marks a
                                                // change and closes the main screen, so the caller
                                                // is told to recheck devices however the user
                                                // leaves.
                                                val ui = C8_ServiceCancellationCompleteUi(activity)
                                                ui.show(object : OnBaseButtonListener {
                                                    override fun onActive(summit: Bundle) {
                                                        needCheckDevice = true
                                                        c1.onClose()
                                                        ui.finish()
                                                    }

                                                    override fun onCancel() {
                                                        needCheckDevice = true
                                                        c1.onClose()
                                                        ui.finish()
                                                    }

                                                    override fun onClose() {
                                                        needCheckDevice = true
                                                        c1.onClose()
                                                        ui.finish()
                                                    }
                                                })
                                            } else {
                                                // A failed delete-user request uses the same error
                                                // guide rule: only closing it closes the main
                                                // screen.
                                                error(r.resultCode.toString()) { b2: Boolean ->
                                                    if (!b2) {
                                                        c1.onClose()
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }.start()
                            } else {
                                // 3005: verification code request limit reached
                                if (response.resultCode == 3005) {
                                    val ui3 = C3_VerificationCodeLimitErrorGuideUi(activity)
                                    ui3.show(object : OnBaseButtonListener {
                                        override fun onActive(summit: Bundle) {
                                            ui3.finish()
                                        }

                                        override fun onCancel() {
                                            ui3.finish()
                                        }

                                        override fun onClose() {
                                            c1.onClose()
                                            ui3.finish()
                                        }
                                    })
                                } else {
                                    error(response.resultCode.toString()) { b: Boolean ->
                                        if (!b) {
                                            c1.onClose()
                                        }
                                    }
                                }
                            }
                            // Dismisses the cancellation guide once the SMS response is handled.
                            ui.finish()
                        }
                    }

                    override fun onCancel() {
                        ui.finish()
                    }

                    override fun onClose() {
                        c1.onClose()
                        ui.finish()
                    }
                })
            }

            // Reports the accumulated flag, then finishes the screen.
            override fun onClose() {
                callback(needCheckDevice)
                c1.finish()
            }

            override fun onDelete(deviceInfo: DeviceInfo) {
                // Deletes by sequence number. Passing null to setDelete marks success, and a
                // failure passes the result code as text for the screen to show.
                DeviceManagementNetwork.deviceDelete(account, deviceInfo.seq) { response: DeviceDelete.DeviceDeleteResponse ->
                    if (response.isSuccess) {
                        c1.setDelete(deviceInfo, null)
                        needCheckDevice = true
                    } else {
                        c1.setDelete(deviceInfo, response.resultCode.toString())
                    }
                }
            }

            override fun onEdit(deviceInfo: DeviceInfo) {
                // Sends the name currently held in deviceInfo. Unlike delete, an edit never sets
                // needCheckDevice.
                DeviceManagementNetwork.deviceModify(
                    account,
                    deviceInfo.seq,
                    deviceInfo.deviceName
                ) { response: DeviceModify.DeviceModifyResponse ->
                    if (response.isSuccess) {
                        c1.setChanged(deviceInfo, null)
                    } else {
                        c1.setChanged(deviceInfo, response.resultCode.toString())
                    }
                }
            }
        })
    }

    init {
        val seq = DeviceManagement.mySeq
        // Current device first, then the most recently added ones
        deviceInfoList as MutableList<DeviceInfo>
        // Sorts descending on whether the seq equals mySeq, which puts true first, then on the raw
        // addDate text. Text in the fixed width pattern below sorts in time order. For example,
        // with mySeq 5 and seqs 2, 5 and 7, where 2 is the newest and 7 the oldest, the order
        // becomes 5, 2, 7. Sorting happens before the dates are reformatted.
        deviceInfoList.sortWith(compareByDescending<DeviceInfo> { item: DeviceInfo -> item.seq == seq }.thenByDescending { item -> item.addDate })
        // The parse pattern is fixed and uses Locale.US, so parsing does not depend on the
        // device's locale.
        val defaultFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        val localFormat = DeviceManagement.getHiveLocaleDateFormat(HiveContext.resourceContext)
        for (i in deviceInfoList) {
            // Any parse failure is ignored and leaves that addDate in its raw form; a null parse
            // result also leaves it unchanged.
            try {
                defaultFormat.parse(i.addDate)?.let {
                    i.addDate = localFormat.format(it)
                }
            } catch (e: Throwable) {
            }
        }
        // The screen is built from the sorted, reformatted list, and seq is passed so it can mark
        // the current device.
        c1 =
            C1_DeviceManagementInfoUi(
                activity,
                "+$phoneCode $phoneNumber",
                deviceInfoList,
                seq,
                mode
            )
    }
}

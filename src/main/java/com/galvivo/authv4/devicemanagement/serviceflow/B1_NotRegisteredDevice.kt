/*
 * Runs the flow for a device that is not registered: a guide screen, an SMS verification request,
 * identity verification, the device/add registration call, then a completion or error screen. The
 * constructor listener is the single exit. It receives true only after a successful registration
 * and false on every cancel, close or failure path. start must be called to begin. Each network
 * step continues inside the previous step's callback, so control moves through nested lambdas
 * rather than returning.
 */
package com.galvivo.authv4.devicemanagement.serviceflow

import android.annotation.SuppressLint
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
import com.galvivo.ui.devicemanagement.A5_2_RegistrationGuideUi
import com.galvivo.ui.devicemanagement.A6_ErrorGuideUi
import com.galvivo.ui.devicemanagement.B1_NotRegisteredGuideUi
import com.galvivo.ui.devicemanagement.B3_VerificationCodeLimitErrorGuideUi
import com.galvivo.ui.devicemanagement.model.OnBaseButtonListener
import com.galvivo.ui.devicemanagement.model.OnErrorGuideListener
import java.util.Date

/**
 * B-1. 기기 미등록 상태
 */
internal class B1_NotRegisteredDevice(
    private val activity: Activity,
    private val account: HiveLifecycle.HiveAccount,
    private val phoneCode: String,
    private val phoneNumber: String,
    private var listener: ((Boolean) -> Unit)?
) {
    /**
     * Delivers the result at most once: the listener is cleared after the first call, so a second
     * screen calling this cannot report twice.
     */
    fun callback(result: Boolean) {
        listener?.invoke(result)
        listener = null
    }

    /**
     * Held as a field so that smsSend's response handler can close the same guide that start
     * showed.
     */
    val b1 = B1_NotRegisteredGuideUi(activity)
    /**
     * Shows the generic error guide for errorCode; cancel and the active button pass true to
     * listener, close passes false, and each of these also finishes the guide.
     */
    fun error(errorCode: String, listener: (Boolean) -> Unit) {
        val ui = A6_ErrorGuideUi(activity, errorCode)
        ui.show(object : OnErrorGuideListener {
            override fun onCancel() {
                listener.invoke(true)
                ui.finish()
            }

            override fun onClose() {
                listener.invoke(false)
                ui.finish()
            }

            override fun onContactCustomerSupport() {
                // Opens the customer inquiry URL in a new task; this path neither calls listener
                // nor finishes the guide, so the user stays on the error screen.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(UrlManager.WithHive.customerAsk))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                activity.startActivityCatching(intent)
            }

            override fun onActive(summit: Bundle?) {
                listener.invoke(true)
                ui.finish()
            }
        })
    }

    /**
     * Only the active button moves on, to smsSend; cancel and close end the flow with false.
     */
    fun start() {
        b1.show(object : OnBaseButtonListener {
            override fun onCancel() {
                callback(false)
                b1.finish()
            }

            override fun onClose() {
                callback(false)
                b1.finish()
            }

            override fun onActive(summit: Bundle?) {
                smsSend()
            }
        })
    }

    // sms/send: 2인증 (인증발송)
    @SuppressLint("HardwareIds")
    private fun smsSend() {
        // The response supplies isSuccess, the signature used by the verification step, and
        // resultCode on failure.
        DeviceManagementNetwork.smsSend(
            account, null, null, "device/add"
        ) { response ->
            if (response.isSuccess) {
                // Verification receives the SMS signature, and its callback yields a
                // verificationKey that becomes the signature for deviceAdd, so registration needs
                // both a success flag and a non-null key.
                A4_VerifyIdentity(
                    activity = activity,
                    account = account,
                    phoneCode = phoneCode,
                    phoneNumber = phoneNumber,
                    useApi = "device/add",
                    signature = response.signature,
                    isSubscriptionGuide = false
                ) { isSuccess, verificationKey ->
                    if (isSuccess && verificationKey != null) {

                        // Used both for the registration request and for the completion text, so
                        // both show the same name; a null model gives "Android " followed by the
                        // OS version.
                        val deviceName = Android.deviceModel ?: "Android ${Android.oSVersion}"

                        // B-1-1. 신규 등록 (device/add)
                        DeviceManagementNetwork.deviceAdd(
                            account = account,
                            signature = verificationKey,
                            deviceKey = DeviceManagement.key,
                            deviceName = deviceName
                        ) { deviceAddResponse ->
                            if (deviceAddResponse.isSuccess) {
                                // A null or blank seq is stored as null rather than as an empty
                                // string.
                                DeviceManagement.mySeq =
                                    deviceAddResponse.seq.takeIf { it.isNullOrBlank() == false }
                                // A-5-2. 기기 등록 완료
                                val currentDate = DeviceManagement.getHiveLocaleDateFormat(HiveContext.resourceContext).format(Date())

                                // The bold span starts at 0 and stops the date's length short of
                                // the end, e.g. 40 characters of text with a 10-character date
                                // bolds indices 0 to 29; the date stays unbolded only when the
                                // formatted string ends with it.
                                val title = SpannableStringBuilder().apply {
                                    val titleText = HiveContext.resourceContext.getString(R.string.hive_device_management_153_1, currentDate)
                                    append(titleText)
                                    setSpan(
                                        StyleSpan(Typeface.BOLD), 0, titleText.length - currentDate.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                    )
                                }
                                // Same rule with the device name: its length is subtracted from
                                // the end of the formatted description to find where bold stops.
                                val description = SpannableStringBuilder().apply {
                                    val descriptionText = HiveContext.resourceContext.getString(R.string.hive_device_management_154_1, deviceName)
                                    append(descriptionText)
                                    setSpan(
                                        StyleSpan(Typeface.BOLD), 0, descriptionText.length - deviceName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                    )
                                }
                                val guideUi = A5_2_RegistrationGuideUi(
                                    activity,
                                    title,
                                    description
                                )
                                // Registration has already succeeded, so every button reports
                                // true.
                                guideUi.show(object : OnBaseButtonListener {
                                    override fun onCancel() {
                                        callback(true)
                                        guideUi.finish()
                                    }

                                    override fun onClose() {
                                        callback(true)
                                        guideUi.finish()
                                    }

                                    override fun onActive(summit: Bundle?) {
                                        callback(true)
                                        guideUi.finish()
                                    }
                                })

                            } else {
                                // 등록 오류
                                error(
                                    errorCode = deviceAddResponse.resultCode.toString(),
                                    listener = { isSuccess -> callback(false) }
                                )
                            }
                        }
                    } else {
                        // Verification failed or gave no key, so no registration is attempted.
                        callback(false)
                    }
                }.start()
                // The not-registered guide is closed as soon as verification starts, while the
                // later screens run.
                b1.finish()
            } else {
                // 인증 요청 오류
                if (response.resultCode == 3005) {
                    // 인증 메일, 본인인증 발송 제한 초과
                    val errorGuideUi = B3_VerificationCodeLimitErrorGuideUi(activity)
                    // For this result code every button ends the flow with false.
                    errorGuideUi.show(object : OnBaseButtonListener {
                        override fun onCancel() {
                            callback(false)
                            errorGuideUi.finish()
                        }

                        override fun onClose() {
                            callback(false)
                            errorGuideUi.finish()
                        }

                        override fun onActive(summit: Bundle?) {
                            callback(false)
                            errorGuideUi.finish()
                        }
                    })
                } else {
                    // 기타 처리
                    error(
                        errorCode = response.resultCode.toString(),
                        listener = { isSuccess -> callback(false) }
                    )
                }
                // Closed once the error guide is shown; in both error branches the flow's result
                // is false whatever button is pressed, because the passed lambdas ignore their
                // argument.
                b1.finish()
            }
        }
    }
}

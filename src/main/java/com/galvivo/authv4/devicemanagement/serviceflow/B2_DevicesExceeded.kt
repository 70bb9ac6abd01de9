/*
 * Shows the guide for an account that has reached its device limit. On the active button, it hands
 * the flow to C1_DeviceManagementInfo with the device list, passing maxDeviceCount as its mode.
 * Cancel or close end the flow with false through callback.
 */
package com.galvivo.authv4.devicemanagement.serviceflow

import android.app.Activity
import android.os.Bundle
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.devicemanagement.B2_DevicesExceededGuideUi
import com.galvivo.ui.devicemanagement.model.DeviceInfo
import com.galvivo.ui.devicemanagement.model.OnBaseButtonListener

/**
 * B-2. 기기 등록가능 개수 초과
 */
internal class B2_DevicesExceeded(
    private val activity: Activity,
    private val account: HiveLifecycle.HiveAccount,
    private val phoneCode: String,
    private val phoneNumber: String,
    private val deviceInfoList: List<DeviceInfo>,
    private val maxDeviceCount: Int,
    private var listener: ((Boolean) -> Unit)?
) {
    /**
     * Clears the listener after the first call, so the result is reported at most once.
     */
    fun callback(result: Boolean) {
        listener?.invoke(result)
        listener = null
    }

    fun start() {
        // B-2. 기기 등록 가능 개수 초과 가이드
        val b2 = B2_DevicesExceededGuideUi(activity)
        b2.show(object : OnBaseButtonListener {
            override fun onCancel() {
                callback(false)
                b2.finish()
            }

            override fun onClose() {
                callback(false)
                b2.finish()
            }

            // The listener is handed on unchanged, so C1_DeviceManagementInfo reports the final
            // result instead of this class.
            override fun onActive(summit: Bundle?) {
                // B-2-1.기기 등록 관리 정보
                C1_DeviceManagementInfo(
                    activity = activity,
                    account = account,
                    phoneCode = phoneCode,
                    phoneNumber = phoneNumber,
                    deviceInfoList = deviceInfoList,
                    mode = maxDeviceCount,
                    listener = listener
                ).start()
                b2.finish()
            }
        })
    }
}

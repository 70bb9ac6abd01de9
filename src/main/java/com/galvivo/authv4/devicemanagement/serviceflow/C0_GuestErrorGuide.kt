/*
 * Shows the guest-login error guide; whichever of its three buttons is pressed, the listener runs
 * once and the guide is closed.
 */
package com.galvivo.authv4.devicemanagement.serviceflow

import android.app.Activity
import android.os.Bundle
import com.galvivo.ui.devicemanagement.C0_GuestErrorGuideUi
import com.galvivo.ui.devicemanagement.model.OnBaseButtonListener

/**
 * C-0. 게스트 로그인에 따른 오류 가이드
 */
internal class C0_GuestErrorGuide(
    private val activity: Activity,
    private var listener: (() -> Unit)?
){
    /**
     * Nulls the listener after invoking it, so a second button event cannot fire it again.
     */
    fun callback() {
        listener?.invoke()
        listener = null
    }

    fun start() {
        val c0 = C0_GuestErrorGuideUi(activity)
        c0.show(object : OnBaseButtonListener {
            override fun onCancel() {
                callback()
                c0.finish()
            }

            override fun onClose() {
                callback()
                c0.finish()
            }

            override fun onActive(summit: Bundle?) {
                callback()
                c0.finish()
            }
        })
    }
}

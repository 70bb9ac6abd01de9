package com.galvivo.auth

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.CountDownTimer
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.galvivo.Auth
import com.prilerex.hivecore.startActivityCatching

/**
 * A maintenance or blacklist notice: its title, message and buttons. A DONE button only closes it (onDismiss);
 * the others (open the page, exit) and the end of its time close it with their action (onDismissWithButtonAction).
 */
class MaintenanceDialog(private val activity: Activity, val info: Auth.AuthMaintenanceInfo, private val listener: OnDismissListener) :
    Dialog(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar) {

    interface OnDismissListener {
        fun onDismiss(dialog: DialogInterface)
        fun onDismissWithButtonAction(dialog: DialogInterface, buttonAction: Auth.AuthMaintenanceActionType)
    }

    val buttons = ArrayList<Button>()
    private var action: Auth.AuthMaintenanceActionType? = null
    private var timer: CountDownTimer? = null

    init {
        val layout = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        layout.addView(TextView(activity).apply { text = info.title })
        layout.addView(TextView(activity).apply { text = info.message })
        val all = listOf(Auth.AuthMaintenanceExtraButton(info.action, info.url, info.button)) + info.extraButtons
        all.forEach { extra ->
            val button = Button(activity).apply {
                text = extra.button.ifBlank { activity.getString(android.R.string.ok) }
                setOnClickListener { onButton(extra.action, extra.url) }
            }
            buttons.add(button)
            layout.addView(button)
        }
        setContentView(layout)
        setCancelable(true)
        setOnDismissListener {
            timer?.cancel()
            val buttonAction = action
            if (buttonAction == null) listener.onDismiss(it) else listener.onDismissWithButtonAction(it, buttonAction)
        }
        if (info.remaining_time > 0) {
            timer = object : CountDownTimer(info.remaining_time * 1000L, 1000L) {
                override fun onTick(millisUntilFinished: Long) {}
                override fun onFinish() {
                    action = Auth.AuthMaintenanceActionType.TIMEOVER
                    dismiss()
                }
            }.start()
        }
    }

    private fun onButton(buttonAction: Auth.AuthMaintenanceActionType, url: String) {
        if (buttonAction == Auth.AuthMaintenanceActionType.OPEN_URL && url.isNotBlank()) {
            activity.startActivityCatching(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
        if (buttonAction != Auth.AuthMaintenanceActionType.DONE) action = buttonAction
        dismiss()
    }
}

package com.galvivo.authv4

import android.app.Activity
import android.app.Dialog
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.galvivo.ResultAPI

/**
 * The agreements the player is asked for at set-up, each with its page; the player accepts them all or denies.
 */
class AuthV4AgreementDialog(activity: Activity, private val agreementList: ArrayList<AuthV4Impl.Agreement>, private val listener: AuthV4AgreementDialogListener) :
    Dialog(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar) {

    interface AuthV4AgreementDialogListener {
        fun onAgreementDeny(resultAPI: ResultAPI)
        fun onAgreementFinish(agreementList: ArrayList<AuthV4Impl.Agreement>, jsMessage: String)
    }

    val agreeButton = Button(activity).apply {
        setText(android.R.string.ok)
        setOnClickListener {
            agreementList.forEach { it.agreed = true }
            answered = true
            dismiss()
            listener.onAgreementFinish(agreementList, "")
        }
    }
    val denyButton = Button(activity).apply {
        setText(android.R.string.cancel)
        setOnClickListener { dismiss() }
    }
    private var answered = false

    init {
        val layout = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        agreementList.forEach { layout.addView(TextView(activity).apply { text = "${it.type} (${it.version})\n${it.url}" }) }
        layout.addView(agreeButton)
        layout.addView(denyButton)
        setContentView(layout)
        setCancelable(false)
        setOnDismissListener {
            if (!answered) {
                answered = true
                listener.onAgreementDeny(ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.AuthV4CancelDialog, "agreement denied"))
            }
        }
    }
}

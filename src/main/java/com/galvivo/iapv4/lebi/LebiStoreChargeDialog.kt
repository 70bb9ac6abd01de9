package com.galvivo.iapv4.lebi

import android.app.Activity
import android.app.AlertDialog
import com.galvivo.ui.Resource

/** Asks the player whose Lebi balance is short to charge it first. */
class LebiStoreChargeDialog(activity: Activity, balance: Int, listener: LebiChargeListener) {
    interface LebiChargeListener {
        fun onCharge()
        fun onCancel()
    }

    private val dialog: AlertDialog = AlertDialog.Builder(activity)
        .setMessage(Resource.getString(activity, "hive_lebistore_charge_dialog_message", balance))
        .setPositiveButton(Resource.getString(activity, "hive_lebistore_charge_dialog_btn_charge")) { _, _ -> listener.onCharge() }
        .setNegativeButton(Resource.getString(activity, "hive_lebistore_charge_dialog_btn_cancel")) { _, _ -> listener.onCancel() }
        .setCancelable(false)
        .create()

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()
}

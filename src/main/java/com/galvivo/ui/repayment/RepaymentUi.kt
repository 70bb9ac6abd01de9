package com.galvivo.ui.repayment

import android.app.Activity
import android.app.AlertDialog
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.galvivo.ui.R
import com.galvivo.ui.repayment.model.RepaymentListener
import com.galvivo.ui.repayment.model.RepaymentState
import com.galvivo.ui.repayment.source.RepaymentSource

/**
 * The repayment window: the guide, one row a refunded purchase with its button to pay it back, the customer
 * centre and the button that starts the game once every purchase is paid back; closed before that, it is
 * destroyed (and its owner opens it again).
 */
class RepaymentUi(private val activity: Activity, private val source: RepaymentSource) {
    private var listener: RepaymentListener? = null
    private var dialog: AlertDialog? = null
    private val content = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }

    fun show(listener: RepaymentListener) = activity.runOnUiThread {
        this.listener = listener
        fill()
        (content.parent as? ViewGroup)?.removeView(content)
        var started = false
        dialog = AlertDialog.Builder(activity).setTitle(source.guideTitle).setView(content).setCancelable(false)
            .setPositiveButton(R.string.hive_repayment_start_game) { _, _ ->
                started = source.isFullComplete()
                listener.onStartGame()
            }
            .setNeutralButton(R.string.hive_repayment_inquiry) { _, _ -> listener.onInquiry(source.customerSite) }
            .setOnDismissListener { if (!started) listener.onDestroy() }
            .show()
    }

    /** Shows the items' states again. */
    fun refresh() = activity.runOnUiThread { fill() }

    private fun fill() {
        content.removeAllViews()
        content.addView(TextView(activity).apply { text = source.guideContent })
        for (item in source.list) {
            content.addView(Button(activity).apply {
                text = activity.getString(R.string.hive_repayment_item, item.market, item.title, item.displayPrice, item.state.name)
                isEnabled = item.state == RepaymentState.Require
                setOnClickListener { listener?.onRepayment(item) }
            })
        }
    }
}

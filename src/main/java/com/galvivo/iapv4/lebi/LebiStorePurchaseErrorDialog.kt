/*
 * Builds a one-button error popup once, at construction, from localized resource strings, with a
 * message colour chosen from the current theme. It is then shown or dismissed on request. The
 * caller's listener is registered as the dialog's dismiss listener, and the button's own handler
 * does nothing.
 */
package com.galvivo.iapv4.lebi

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.galvivo.ui.Configuration
import com.galvivo.ui.Resource
import com.galvivo.ui.dialog.HiveDefaultPopupDialog

class LebiStorePurchaseErrorDialog(context: Context, listener: () -> Unit) {
    private val lebiPurchaseErrorDialog : HiveDefaultPopupDialog
    private val textTitle: String = ""
    /**
     * If a resource string is missing, the text falls back to "" instead of null.
     */
    private var textMessage = Resource.getString("hive_lebistore_purchase_error_dialog_message") ?: ""
    private var textBtn = Resource.getString("hive_lebistore_purchase_error_dialog_btn") ?: ""

    init {
        HiveDefaultPopupDialog.Builder(context).run {
            // The light theme gets one colour and every other theme gets the second. The colour is
            // applied by wrapping the message in a font tag.
            val colorString = if (Configuration.hiveTheme == Configuration.HiveTheme.hiveLight) "#627793" else "#828FAB"
            val html =
                "<font color=\"${colorString}\">$textMessage</font>"
            setTitle(textTitle)
            setHtmlMessage(html)
            setMainButton(textBtn) { }
            setDismissListener {
                listener()
            }
            lebiPurchaseErrorDialog = create()
        }
    }

    fun show() {
        // Posting to the main looper lets show() be called from a thread other than the UI thread.
        Handler(Looper.getMainLooper()).post {
            lebiPurchaseErrorDialog.show()
        }
    }

    fun dismiss() {
        lebiPurchaseErrorDialog.dismiss()
    }
}

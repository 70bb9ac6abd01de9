package com.galvivo.ui.dialog

import android.app.AlertDialog
import android.content.Context
import android.text.Html

/** The library's plain pop-up: a title, an HTML message and one button. */
class HiveDefaultPopupDialog private constructor(private val dialog: AlertDialog) {

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()

    class Builder(private val context: Context) {
        private val builder = AlertDialog.Builder(context)

        fun setTitle(title: String) = apply { builder.setTitle(title) }

        fun setHtmlMessage(html: String) = apply { builder.setMessage(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)) }

        fun setMainButton(text: String, listener: () -> Unit) = apply { builder.setPositiveButton(text) { _, _ -> listener() } }

        fun setDismissListener(listener: () -> Unit) = apply { builder.setOnDismissListener { listener() } }

        fun create() = HiveDefaultPopupDialog(builder.create())
    }
}

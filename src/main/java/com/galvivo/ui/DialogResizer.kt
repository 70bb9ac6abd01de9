package com.galvivo.ui

import android.app.Dialog
import android.view.ViewGroup

/**
 * Makes a dialog of the library fill the screen, whatever the theme's window size.
 */
class DialogResizer(dialog: Dialog) {
    init {
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}

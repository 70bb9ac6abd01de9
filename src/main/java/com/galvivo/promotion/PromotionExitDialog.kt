package com.galvivo.promotion

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import com.prilerex.hivecore.startActivityCatching
import com.prilerex.hiveprotocol.promotionv2.MoreGames

/**
 * The exit pop-up: more games (opens the server's more-games page), exit, or cancel. Each button closes it and its
 * activity.
 */
class PromotionExitDialog(
    private val activity: Activity,
    moreGames: MoreGames.MoreGamesResponse,
    private val listener: PromotionExitDialogListener
) : AlertDialog(activity) {

    interface PromotionExitDialogListener {
        fun onDialogShow()
        fun onMoreGames()
        fun onExit()
        fun onCancel()
    }

    init {
        setMessage(moreGames.labelMsg)
        setCancelable(false)
        setButton(DialogInterface.BUTTON_NEUTRAL, moreGames.labelMore) { _, _ ->
            if (moreGames.url.isNotBlank()) activity.startActivityCatching(Intent(Intent.ACTION_VIEW, Uri.parse(moreGames.url)))
            listener.onMoreGames()
        }
        setButton(DialogInterface.BUTTON_POSITIVE, moreGames.labelClose) { _, _ -> listener.onExit() }
        setButton(DialogInterface.BUTTON_NEGATIVE, moreGames.labelCancel) { _, _ -> listener.onCancel() }
        setOnShowListener { listener.onDialogShow() }
        setOnDismissListener { if (!activity.isFinishing) activity.finish() }
    }
}

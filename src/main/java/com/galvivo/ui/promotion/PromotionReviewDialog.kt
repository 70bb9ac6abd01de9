package com.galvivo.ui.promotion

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import com.galvivo.ui.promotion.model.Review
import com.prilerex.hivecore.startActivityCatching

/**
 * The review pop-up: its first button opens the store's page, and each button closes it and its activity.
 */
class PromotionReviewDialog(
    private val activity: Activity,
    review: Review,
    private val listener: PromotionReviewDialogListener
) : AlertDialog(activity) {

    interface PromotionReviewDialogListener {
        fun onDialogShow()
        fun onReview()
        fun onCancel()
        fun onNext()
    }

    init {
        setTitle(review.title)
        setMessage(review.message)
        setCancelable(false)
        setButton(DialogInterface.BUTTON_POSITIVE, review.ok) { _, _ ->
            activity.startActivityCatching(Intent(Intent.ACTION_VIEW, Uri.parse(review.url)))
            listener.onReview()
        }
        setButton(DialogInterface.BUTTON_NEGATIVE, review.no) { _, _ -> listener.onCancel() }
        setButton(DialogInterface.BUTTON_NEUTRAL, review.next) { _, _ -> listener.onNext() }
        setOnShowListener { listener.onDialogShow() }
        setOnDismissListener { if (!activity.isFinishing) activity.finish() }
    }
}

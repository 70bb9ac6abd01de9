/*
 * Bridges promotion dialog events to an optional PromotionViewListener and to shared state in
 * PromotionImpl. Showing reports OPENED with a fresh ResultAPI. Playback start and finish forward
 * the given result, and finishing playback also finishes the host activity. Both close paths
 * dismiss the dialog held in PromotionImpl, clear its listener and showing flag, report CLOSED or
 * GOBACK, and then finish the activity.
 */
package com.galvivo.promotion

import android.app.Activity

import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl


class PromotionDialogListener(private val activity: Activity, private val apiName: String, private val listener: Promotion.PromotionViewListener?) : PromotionDialog.Listener {
    override fun onDialogShow() {
        // A new ResultAPI is built here because the show event carries no result of its own.
        val result = ResultAPI()
        LoggerImpl.apiCallbackLog(Promotion.TAG, apiName, result.toString())

        if (listener != null) {
            val resultType = Promotion.PromotionViewResultType.OPENED
            listener.onPromotionView(result, resultType)
        }
    }

    override fun onPlaybackStart(result: ResultAPI) {
        if (listener != null) {
            val resultType = Promotion.PromotionViewResultType.START_PLAYBACK
            listener.onPromotionView(result, resultType)
        }
    }

    override fun onPlaybackFinish(result: ResultAPI) {
        if (listener != null) {
            val resultType = Promotion.PromotionViewResultType.FINISH_PLAYBACK
            listener.onPromotionView(result, resultType)
        }

        activity.finish()
    }

    override fun needDialogClosed(result: ResultAPI) {
        val dialog = PromotionImpl.mPromotionDialog
        // With no dialog held, nothing is dismissed or reported, yet the reference is still
        // cleared and the activity still finishes.
        if (dialog != null) {
            dialog.dismissPromotion()
            PromotionImpl.mPromotionDialogListener = null
            PromotionImpl.mShowing = false
            LoggerImpl.apiCallbackLog(Promotion.TAG, apiName, result.toString())

            if (listener != null) {
                val resultType = Promotion.PromotionViewResultType.CLOSED
                listener.onPromotionView(result, resultType)
            }
        }

        PromotionImpl.mPromotionDialog = null
        activity.finish()
    }

    /**
     * Same steps as the overload above, but reports GOBACK; the scheme argument is not used here.
     */
    override fun needDialogClosed(result: ResultAPI, scheme: String) {
        val dialog = PromotionImpl.mPromotionDialog
        if (dialog != null) {
            dialog.dismissPromotion()
            PromotionImpl.mPromotionDialogListener = null
            PromotionImpl.mShowing = false
            LoggerImpl.apiCallbackLog(Promotion.TAG, apiName, result.toString())

            if (listener != null) {
                val resultType = Promotion.PromotionViewResultType.GOBACK
                listener.onPromotionView(result, resultType)
            }
        }

        PromotionImpl.mPromotionDialog = null
        activity.finish()
    }
}

/*
 * Receives offerwall dialog events for a host activity, logs them under apiName and forwards them
 * to viewListener. A close dismisses the offerwall, clears PromotionImpl's offerwall listener, its
 * showing flag and its dialog reference, then finishes the activity. The end of playback also
 * finishes the activity.
 */
package com.galvivo.promotion

import android.app.Activity
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl

internal class OfferwallDialogListener(
    private val activity: Activity,
    private val apiName: String,
    private val viewListener: Promotion.PromotionViewListener?
) : PromotionDialog.Listener {

    override fun onDialogShow() {
        val result = ResultAPI()
        LoggerImpl.apiCallbackLog(Promotion.TAG, apiName, result.toString())

        viewListener?.onPromotionView(result, Promotion.PromotionViewResultType.OPENED)
    }

    override fun needDialogClosed(result: ResultAPI) {
        // The callback and the reset run only while PromotionImpl still holds a dialog. It is
        // nulled afterwards, so repeated closes finish the activity without a second CLOSED
        // report.
        PromotionImpl.mPromotionDialog?.let { dialog ->
            dialog.dismissOfferwall()
            PromotionImpl.mPromotionDialogOfferwallListener = null
            PromotionImpl.mShowingOfferwall = false

            LoggerImpl.apiCallbackLog(Promotion.TAG, apiName, result.toString())
            viewListener?.onPromotionView(result, Promotion.PromotionViewResultType.CLOSED)
        }
        PromotionImpl.mPromotionDialog = null

        activity.finish()
    }

    /**
     * Same as the one-argument close but reported as GOBACK; scheme is unused.
     */
    override fun needDialogClosed(result: ResultAPI, scheme: String) {
        PromotionImpl.mPromotionDialog?.let { dialog ->
            dialog.dismissOfferwall()
            PromotionImpl.mPromotionDialogOfferwallListener = null
            PromotionImpl.mShowingOfferwall = false

            LoggerImpl.apiCallbackLog(Promotion.TAG, apiName, result.toString())
            viewListener?.onPromotionView(result, Promotion.PromotionViewResultType.GOBACK)
        }
        PromotionImpl.mPromotionDialog = null

        activity.finish()
    }

    override fun onPlaybackStart(result: ResultAPI) {
        viewListener?.onPromotionView(result, Promotion.PromotionViewResultType.START_PLAYBACK)
    }

    override fun onPlaybackFinish(result: ResultAPI) {
        viewListener?.onPromotionView(result, Promotion.PromotionViewResultType.FINISH_PLAYBACK)

        // Ends the host activity right after playback without going through the close path, so
        // this handler sends no CLOSED result itself.
        activity.finish()
    }
}

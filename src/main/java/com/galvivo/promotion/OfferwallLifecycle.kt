/*
 * Hosts the offerwall promotion dialog for the length of an activity's lifecycle. onCreate
 * publishes its listener and the built dialog through PromotionImpl's shared fields and then shows
 * the dialog. The listener reports OPENED when the dialog is shown. On close it dismisses the
 * offerwall, clears the shared listener and showing flag, reports CLOSED and finishes the
 * activity. onDestroy runs the same close path through the shared listener, so a destroy that
 * skipped the normal close still clears the shared state.
 */
package com.galvivo.promotion

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.promotion.PromotionView
import java.util.ArrayList

internal class OfferwallLifecycle(
    private val webViewInfoList: ArrayList<PromotionNetwork.WebViewInfo>,
    private val apiName: String,
    private val listener: Promotion.PromotionViewListener?
): OnActivityLifecycle() {
    /**
     * Assigned only in onCreate and read in onDestroy, so onDestroy must not run before onCreate
     * or the lateinit access throws.
     */
    private lateinit var dialog: PromotionDialog

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        PromotionImpl.onActivityResult(activity, requestCode, resultCode, data)
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        val promotionDialogListener = object : PromotionDialog.Listener {
            override fun onDialogShow() {
                val result = ResultAPI()
                LoggerImpl.apiCallbackLog(Promotion.TAG, apiName, result.toString())

                listener?.onPromotionView(result, Promotion.PromotionViewResultType.OPENED)
            }

            // The dismissal and the CLOSED callback run only while PromotionImpl.mPromotionDialog
            // is set, so a repeated call skips them but still finishes the activity.
            override fun needDialogClosed(result: ResultAPI) {
                PromotionImpl.mPromotionDialog?.let {
                    it.dismissOfferwall()
                    PromotionImpl.mPromotionDialogOfferwallListener = null
                    PromotionImpl.mShowingOfferwall = false

                    LoggerImpl.apiCallbackLog(Promotion.TAG, apiName, result.toString())

                    listener?.onPromotionView(result, Promotion.PromotionViewResultType.CLOSED)
                }
                PromotionImpl.mPromotionDialog = null

                activity.finish()
            }
        }

        PromotionImpl.mPromotionDialogOfferwallListener = promotionDialogListener

        dialog = PromotionDialog.Builder(
            activity,
            PromotionImpl.convertWebViewInfoList(webViewInfoList),
            promotionDialogListener
        )
            .setShowAlways(true)
            .setSchemeHandler {
                return@setSchemeHandler PromotionImpl.processPromotionScheme(it)
            }
            .setPostDataGenerator { webViewInfo: PromotionView.WebViewInfo, url: String ->
                return@setPostDataGenerator PromotionImpl.generatePromotionViewPostData(webViewInfo, url)
            }
            .build()
        PromotionImpl.mPromotionDialog = dialog

        dialog.show()
    }

    override fun onDestroy(activity: Activity) {
        // After a normal close the shared listener is already null, so this call does nothing
        // unless the activity is destroyed without needDialogClosed having run.
        PromotionImpl.mPromotionDialogOfferwallListener?.needDialogClosed(ResultAPI())

        // The dialog is dismissed here only when the base class's isCalledFinish flag is false.
        if (!isCalledFinish) dialog.dismiss()
        super.onDestroy(activity)
    }
}

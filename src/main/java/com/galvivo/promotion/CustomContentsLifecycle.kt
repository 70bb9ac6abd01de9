/*
 * Hosts a promotion web-view dialog inside an activity and relays its events to the caller. In
 * onCreate it builds a PromotionDialog from the web-view list, stores its listener and the dialog
 * in PromotionImpl's shared fields, and shows it. Dialog events are logged under apiName and
 * passed to viewListener as OPENED, CLOSED, GOBACK or playback results. A close clears the shared
 * fields and finishes the activity, and onDestroy runs a close itself if the listener is still
 * registered.
 */
package com.galvivo.promotion

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.ui.OnActivityLifecycle

internal class CustomContentsLifecycle(
    private val webViewInfoList: ArrayList<PromotionNetwork.WebViewInfo>,
    private val apiName: String,
    private val viewListener: Promotion.PromotionViewListener?
) : OnActivityLifecycle() {
    /**
     * Assigned in onCreate and read in onDestroy, so onCreate must run before onDestroy.
     */
    lateinit var dialog: PromotionDialog

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        PromotionImpl.onActivityResult(activity, requestCode, resultCode, data)
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        // Read before the dialog is shown, so that onPlaybackFinish can put the activity back to
        // this orientation after playback.
        val orientation = activity.resources.configuration.orientation

        val dialogListener = object : PromotionDialog.Listener {
            override fun onDialogShow() {
                val result = ResultAPI()
                LoggerImpl.apiCallbackLog(Promotion.TAG, apiName, result.toString())

                viewListener?.onPromotionView(result, Promotion.PromotionViewResultType.OPENED)
            }

            override fun needDialogClosed(result: ResultAPI) {
                // The report and the shared-state reset run only while PromotionImpl still holds a
                // dialog. That reference is nulled afterwards, so a second close skips the CLOSED
                // callback but still finishes the activity.
                PromotionImpl.mPromotionDialog?.let { dialog ->
                    dialog.dismissPromotion()
                    PromotionImpl.mPromotionDialogListener = null
                    PromotionImpl.mShowing = false

                    LoggerImpl.apiCallbackLog(Promotion.TAG, apiName, result.toString())

                    viewListener?.onPromotionView(result, Promotion.PromotionViewResultType.CLOSED)
                }
                PromotionImpl.mPromotionDialog = null
                activity.finish()
            }

            // Same teardown as the one-argument close, but reported as GOBACK; the scheme argument
            // is not used here.
            override fun needDialogClosed(result: ResultAPI, scheme: String) {
                PromotionImpl.mPromotionDialog?.let { dialog ->
                    dialog.dismissPromotion()
                    PromotionImpl.mPromotionDialogListener = null
                    PromotionImpl.mShowing = false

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

                activity.requestedOrientation = orientation
            }
        }

        // Registered before the dialog is built so onDestroy can reach it; needDialogClosed sets
        // it back to null.
        PromotionImpl.mPromotionDialogListener = dialogListener

        // Scheme links and post data are routed through PromotionImpl, and the built dialog is
        // stored in PromotionImpl.mPromotionDialog before show(), so the close callbacks find it.
        dialog = PromotionDialog.Builder(
            activity,
            PromotionImpl.convertWebViewInfoList(webViewInfoList),
            dialogListener
        ).apply {
            setShowAlways(true)
            setSchemeHandler { scheme -> PromotionImpl.processPromotionScheme(scheme) }
            setPostDataGenerator(PromotionImpl::generatePromotionViewPostData)
        }.build().also { PromotionImpl.mPromotionDialog = it }
        dialog.show()
    }

    override fun onDestroy(activity: Activity) {
        // If no close has happened yet, the still-registered listener closes with a default
        // ResultAPI, reporting CLOSED and clearing shared state. After an earlier close the field
        // is null and this call does nothing.
        PromotionImpl.mPromotionDialogListener?.needDialogClosed(ResultAPI())

        // 명시적으로 종료한게 아닐때
        if (!isCalledFinish) {
            dialog.dismiss()
        }

        super.onDestroy(activity)
    }
}

/*
 * Shows the exit dialog built from the MoreGames response and turns the user's choice into logged
 * results for viewListener. Each choice (more games, exit, cancel) acts only while
 * PromotionImpl.mShowingExit is true and clears that flag at its end, so only one choice is
 * reported per showing. Before calling back, each choice passes its matching key from the response
 * to PromotionImpl.logExit. onDestroy cancels the dialog when the activity ended without
 * isCalledFinish set.
 */
package com.galvivo.promotion

import android.app.Activity
import android.os.Bundle
import com.prilerex.hiveprotocol.promotionv2.MoreGames
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.auth.AuthImpl
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.base.Android
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.ui.OnActivityLifecycle

internal class ExitLifecycle(
    private val moreGames: MoreGames,
    private val apiName: String,
    private val viewListener: Promotion.PromotionViewListener?
) : OnActivityLifecycle() {

    lateinit var promotionExitDialog: PromotionExitDialog

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        promotionExitDialog = PromotionExitDialog(activity, moreGames.response,
            object : PromotionExitDialog.PromotionExitDialogListener {
                override fun onDialogShow() {
                    val result = ResultAPI()
                    LoggerImpl.apiCallbackLog(Promotion.TAG, apiName, result.toString())

                    viewListener?.onPromotionView(result, Promotion.PromotionViewResultType.OPENED)
                }

                override fun onMoreGames() {
                    // Stops a second choice once one has been handled; the flag is cleared at the
                    // end of each handler.
                    if (!PromotionImpl.mShowingExit) return

                    PromotionImpl.logExit(moreGames.response.keyMore)

                    // Reported as CLOSED with the message MORE; this handler does not finish the
                    // activity.
                    ResultAPI(ResultAPI.Code.Success, "MORE").also {
                        LoggerImpl.apiCallbackLog(Promotion.TAG, apiName, it.toString())
                        viewListener?.onPromotionView(it, Promotion.PromotionViewResultType.CLOSED)
                    }

                    PromotionImpl.mShowingExit = false
                }

                override fun onExit() {
                    if (!PromotionImpl.mShowingExit) return

                    PromotionImpl.logExit(moreGames.response.keyClose)

                    ResultAPI(ResultAPI.Code.Success, "CLOSE").also {
                        LoggerImpl.apiCallbackLog(Promotion.TAG, apiName, it.toString())

                        viewListener?.onPromotionView(it, Promotion.PromotionViewResultType.CLOSED)
                    }

                    // With exit events disabled this calls Android.finish(); otherwise it resets
                    // AuthImpl and AuthV4Impl memory instead. Either way, NEED_TO_EXIT is sent
                    // next.
                    if (!ConfigurationImpl.exitEventEnabled) {
                        Android.finish()
                    } else {
                        // 이전 로그인 정보 리셋
                        AuthImpl.memoryReset()
                        AuthV4Impl.memoryReset()
                    }

                    // A single exit therefore produces two callbacks in order: CLOSED with CLOSE,
                    // then NEED_TO_EXIT with EXIT.
                    ResultAPI(ResultAPI.Code.Success, "EXIT").also {
                        LoggerImpl.apiCallbackLog(Promotion.TAG, apiName, it.toString())

                        viewListener?.onPromotionView(it, Promotion.PromotionViewResultType.NEED_TO_EXIT)
                    }

                    PromotionImpl.mShowingExit = false
                }

                override fun onCancel() {
                    if (!PromotionImpl.mShowingExit) return

                    PromotionImpl.logExit(moreGames.response.keyCancel)

                    // Cancel is also reported as CLOSED, so callers tell more games, close and
                    // cancel apart only by the message.
                    ResultAPI(ResultAPI.Code.Success, "CANCEL").also {
                        LoggerImpl.apiCallbackLog(Promotion.TAG, apiName, it.toString())

                        viewListener?.onPromotionView(it, Promotion.PromotionViewResultType.CLOSED)
                    }

                    PromotionImpl.mShowingExit = false
                }
            })
        promotionExitDialog.show()
    }

    override fun onDestroy(activity: Activity) {
        // 명시적으로 종료한게 아닐때
        if (!isCalledFinish) {
            // Uses cancel() here, whereas the other lifecycles in this package call dismiss().
            promotionExitDialog.cancel()
        }

        super.onDestroy(activity)
    }
}

/*
 * Runs a repayment flow for an account: on construction it asks the server for the account's
 * refund list on an IO coroutine, retrying until the call succeeds, and stops early if the list is
 * empty. Otherwise it connects to the market, loads product info, builds the item list into the
 * shared data source, and settles earlier purchases through restore before marking itself
 * initialized on the main thread. show() then runs the start-game callback, opens the UI, or holds
 * the callback until setup ends. Each repayment buys the item's marketPid, has the server verify
 * the receipt, and marks the item Complete or Impossible; the game callback runs from the UI only
 * once every item is complete.
 */
package com.galvivo.repayment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.startActivityCatching
import com.prilerex.hiveprotocol.iapv4.RefundInfo.RefundInfoResponse
import com.galvivo.IAPV4
import com.galvivo.IAPV4.IAPV4MarketInfoListener
import com.galvivo.IAPV4.IAPV4Product
import com.galvivo.IAPV4.IAPV4ProductInfoListener
import com.galvivo.IAPV4.IAPV4PurchaseListener
import com.galvivo.IAPV4.IAPV4Receipt
import com.galvivo.IAPV4.IAPV4RestoreListener
import com.galvivo.IAPV4.IAPV4TransactionFinishListener
import com.galvivo.IAPV4.IAPV4Type
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.standalone.HiveLifecycle.HiveAccount
import com.galvivo.ui.R
import com.galvivo.ui.repayment.RepaymentUi
import com.galvivo.ui.repayment.model.RepaymentItem
import com.galvivo.ui.repayment.model.RepaymentListener
import com.galvivo.ui.repayment.model.RepaymentState
import com.galvivo.ui.repayment.source.RepaymentSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONArray
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap

class Repayment(val activity: Activity, val account: HiveAccount = HiveLifecycle.account) {
    /**
     * Shared with RepaymentUi, so state changes made here by setTo and changeItemState are what
     * the UI shows on its next refresh.
     */
    private val dataSource: RepaymentSource = RepaymentSource()
    internal val repaymentUi = RepaymentUi(activity, dataSource)
    /**
     * Set to true only on the main thread at the end of the init coroutine; show() reads it to
     * choose between opening the UI and parking its listener.
     */
    private var init = false
    /**
     * Holds a callback passed to show() before setup finished; the init coroutine runs it or
     * reopens show() with it, and show() clears it once setup is done.
     */
    private var showListener: (() -> Unit)? = null
    /**
     * Keyed by marketPid; stays empty if product info comes back null, in which case createSource
     * marks every item Impossible.
     */
    private var productMap: HashMap<String, IAPV4Product> = HashMap()
    /**
     * Starts true and is replaced by the refund list check, so show() only trusts it after init is
     * true.
     */
    private var isRequireRepayment: Boolean = true

    init {
        CoroutineScope(Dispatchers.IO).launch {
            LoggerImpl.d("[Repayment] init")

            // 환불 가능 유저인지 검증한다. 실패하면 성공할 때까지 재시도한다.
            var refundInfoResponse = getRefundInfo()

            // There is no attempt limit: with connectTimeoutSeconds of 10 each retry waits 10 *
            // 1000 = 10000 ms.
            while (refundInfoResponse.isFailure) {
                delay(Configuration.connectTimeoutSeconds * 1000L)
                refundInfoResponse = getRefundInfo()
            }

            // 환불이 필요하지 않으면 프로세스를 종료한다.
            isRequireRepayment = refundInfoResponse.refundList?.let { it.length() > 0 } ?: false
            if (!isRequireRepayment) {
                // Switching to Main keeps init and showListener on the same thread that show()
                // runs on.
                withContext(Dispatchers.Main) {
                    init = true
                    // 환불 대상이 아니면 대기 중인 리스너를 바로 호출한다.
                    showListener?.let {
                        it.invoke()
                    }
                }
                // 루틴을 종료한다.
                return@launch
            }

            // The connect result is discarded; the call only has to finish before product info is
            // requested.
            iapV4marketConnect()
            // A null product map leaves the earlier empty map in place.
            iapV4getProductInfo()?.let {
                productMap = it
            }

            // 환불목록을 받아 데이터를 구성한다.
            val source = createSource(IAPV4.selectedMarket, refundInfoResponse)
            source?.let {
                dataSource.setTo(it)
            }

            // 기존에 결제된 건을 자동 환불 처리 한다.
            restoreRepayment()
            withContext(Dispatchers.Main) {
                init = true

                // 초기화 전에 show()가 호출되었으면 여기서 환불창을 연다.
                showListener?.let {
                    // Calling show() again with init now true clears showListener and opens the
                    // repayment UI.
                    show(it)
                }
            }
        }
    }

    private fun createSource(
        selectedMarket: IAPV4Type,
        refundInfoResponse: RefundInfoResponse
    ): RepaymentSource? {
        LoggerImpl.d("[Repayment] createSource")
        return if (refundInfoResponse.isSuccess) {
            // 기존에 등록된 정보가 실패하면 해당 데이터만 누락 시켜야 한다.
            val list = ArrayList<RepaymentItem>()
            refundInfoResponse.refundList?.let { jsonArray: JSONArray ->
                val length = jsonArray.length()
                // The range includes length itself; optJSONObject returns null for that index, so
                // the let skips it.
                for (idx in 0..length) {
                    jsonArray.optJSONObject(idx)?.let { jo: JSONObject ->
                        try {

                            // getInt and getString throw on missing or mistyped keys; the catch
                            // below drops only that entry and keeps the rest.
                            val refundIdx = jo.getInt("refund_idx")
                            val marketId = jo.getInt("market_id")
                            val market = IAPV4Type.findValue(marketId).displayName
                            val marketPid = jo.getString("market_pid")

                            val refundTime = jo.getString("refund_time")

                            var title = ""
                            var displayPrice = ""
                            var repaymentState = RepaymentState.Impossible

                            // A product is looked up only when the entry's market matches the
                            // selected one: market_id 1 with selected value 2 gives null, so the
                            // item gets the non-payable title, an empty price and Impossible
                            // state.
                            val iapV4Product =
                                if (marketId == selectedMarket.value) productMap[marketPid] else null

                            if (iapV4Product != null) {
                                title = iapV4Product.title
                                displayPrice = iapV4Product.displayPrice
                                repaymentState = RepaymentState.Require
                            } else {
                                title =
                                    activity.getString(R.string.hive_repayment_non_payable_product)
                            }

                            val item = RepaymentItem(
                                refundIdx,
                                marketId,
                                market,
                                marketPid,
                                title,
                                displayPrice,
                                refundTime,
                                repaymentState
                            )
                            LoggerImpl.v("[Repayment] createSource - RepaymentItem : $item")
                            list.add(item)
                        } catch (e: Throwable) {
                            LoggerImpl.w("[Repayment] createSource exception : $e")
                        }
                    }
                }
            }

            // 기본 정보 리턴
            RepaymentSource(
                selectedMarket.value,
                refundInfoResponse.customerSite,
                account.vid ?: (account.uid ?: ""),
                list,
                refundInfoResponse.guideTitle,
                refundInfoResponse.guideContent
            )
        } else {
            null
        }
    }

    private suspend fun getRefundInfo(): RefundInfoResponse {
        LoggerImpl.d("[Repayment] getRefundInfo")

        // 환불 정보를 가져온다.
        return RepaymentNetwork.refundInfo(account)
    }

    private suspend fun iapV4getProductInfo(): HashMap<String, IAPV4Product>? {
        // The listener resumes only while the continuation is active, so a cancelled caller is
        // never resumed.
        return suspendCancellableCoroutine {
            LoggerImpl.d("[Repayment] iapV4getProductInfo")
            IAPV4.getProductInfo(object : IAPV4ProductInfoListener {
                override fun onIAPV4ProductInfo(
                    result: ResultAPI,
                    iapV4ProductList: java.util.ArrayList<IAPV4Product>?,
                    balance: Int
                ) {
                    LoggerImpl.d("[Repayment] iapV4getProductInfo result: $result")
                    // Products with the same marketPid collapse to the last one; a null list gives
                    // a null map.
                    val productMap = iapV4ProductList?.associateBy({ i -> i.marketPid },
                        { i -> i } ) as HashMap<String, IAPV4Product>?
                    if (it.isActive) {
                        it.resume(productMap)
                    }
                }
            })
        }
    }

    private suspend fun iapV4marketConnect(): ArrayList<IAPV4Type>? {
        // Suspends until the market connect callback delivers the market type list, which may be
        // null.
        return suspendCancellableCoroutine {
            LoggerImpl.d("[Repayment] iapV4marketConnect")
            IAPV4.marketConnect(object : IAPV4MarketInfoListener {
                override fun onIAPV4MarketInfo(
                    result: ResultAPI,
                    iapV4TypeList: ArrayList<IAPV4Type>?
                ) {
                    LoggerImpl.d("[Repayment] iapV4marketConnect result: $result")
                    if (it.isActive) {
                        it.resume(iapV4TypeList)
                    }
                }
            })
        }
    }

    /**
     * 환불 결제 함수.
     * */
    internal suspend fun iapV4voidPurchase(marketPid: String): Pair<ResultAPI, IAPV4Receipt?> {
        // Suspends until the purchase callback, returning both the result and the possibly null
        // receipt so callers can inspect the error code.
        return suspendCancellableCoroutine {
            LoggerImpl.d("[Repayment] iapV4voidPurchase: $marketPid")
            IAPV4.purchase(marketPid, null, object : IAPV4PurchaseListener {
                override fun onIAPV4Purchase(result: ResultAPI, iapV4Receipt: IAPV4Receipt?) {
                    LoggerImpl.d("[Repayment] iapV4voidPurchase result: $result")
                    if (it.isActive) {
                        it.resume(Pair(result, iapV4Receipt))
                    }
                }
            })
        }
    }

    /**
     * 이전 구매 내역 가져오기 함수.
     * */
    private suspend fun iapV4voidRestore(): ArrayList<IAPV4Receipt>? {
        // Resumes with the restored receipt list, which may be null when nothing comes back.
        return suspendCancellableCoroutine {
            LoggerImpl.d("[Repayment] iapV4voidRestore")
            IAPV4.restore(object : IAPV4RestoreListener {
                override fun onIAPV4Restore(
                    result: ResultAPI,
                    iapv4ReceiptList: ArrayList<IAPV4Receipt>?
                ) {
                    LoggerImpl.d("[Repayment] iapV4voidRestore result: $result")
                    if (it.isActive) {
                        it.resume(iapv4ReceiptList)
                    }
                }
            })
        }
    }

    /**
     * 트랜젝션 종료 함수.
     * */
    private fun iapV4voidTransactionFinish(marketPid: String) {
        LoggerImpl.d("[Repayment] iapV4voidTransactionFinish: $marketPid")
        // Fire and forget: the finish result is only logged and nothing waits for it.
        IAPV4.transactionFinish(
            marketPid,
            object : IAPV4TransactionFinishListener {
                override fun onIAPV4TransactionFinish(result: ResultAPI, marketPid: String) {
                    LoggerImpl.d("[Repayment] iapV4voidTransactionFinish result: $result")
                }
            }
        )
    }

    /**
     * 환불 결제.
     * */
    private fun repayment(item: RepaymentItem) {
        LoggerImpl.d("[Repayment] repayment")

        // Runs in its own IO scope, so the UI callback returns at once and the work continues
        // independently of it.
        CoroutineScope(Dispatchers.IO).launch {
            // Items not in Require state skip the purchase and only refresh the UI.
            if (item.state != RepaymentState.Require) {
                repaymentUi.refresh()
                return@launch
            }

            val iapV4receipt = iapV4voidPurchase(item.marketPid)
            if (iapV4receipt.first.isSuccess) {
                // A successful purchase without a receipt skips verification and just refreshes.
                iapV4receipt.second?.let { iapV4Receipt: IAPV4Receipt ->
                    verifyRepayment(iapV4Receipt, item)
                }
            } else {
                when (iapV4receipt.first.errorCode) {
                    // NEED_RESTORE runs a restore that verifies every restored receipt; any other
                    // error just falls through to the refresh.
                    ResultAPI.NEED_RESTORE -> {
                        // 복구를 진행한다.
                        restoreRepayment()
                    }
                }
            }

            repaymentUi.refresh()
        }

    }

    internal suspend fun restoreRepayment() {
        LoggerImpl.d("[Repayment] restoreRepayment")
        // Each receipt is verified with no item, so the item is looked up by the receipt's
        // marketPid.
        iapV4voidRestore()?.let {
            for (receipt in it) {
                verifyRepayment(receipt)
            }
        }
    }

    /**
     * 환불 요청.
     * */
    internal suspend fun verifyRepayment(receipt: IAPV4Receipt, item: RepaymentItem? = null) {
        LoggerImpl.d("[Repayment] verifyRepayment")

        // Uses the item passed in when the data source resolves it; from the restore path it
        // instead looks for an item in Require state with the receipt's marketPid.
        val item = dataSource.getItem(item) ?: run {
            dataSource.getRequireItem(receipt.product.marketPid)
        }

        // A receipt with no matching item is only logged and its transaction is left open.
        if (item == null) {
            LoggerImpl.w("[Repayment] verifyRepayment - not found item : $receipt")
            return
        }

        val verifyRepaymentResponse =
            RepaymentNetwork.verifyRepayment(account, item, receipt, false)

        if (verifyRepaymentResponse.isSuccess) {
            LoggerImpl.v("[Repayment] verifyRepayment - complete : $item")
            // The market transaction is finished only after the server accepts the receipt, so
            // failed verifications leave it unfinished.
            dataSource.changeItemState(item, RepaymentState.Complete)
            iapV4voidTransactionFinish(item.marketPid)
        } else {
            LoggerImpl.w("[Repayment] verifyRepayment - impossible : $item")
            // A rejected receipt marks the item Impossible.
            dataSource.changeItemState(item, RepaymentState.Impossible)
        }
    }

    /**
     * 환불창을 화면에 등록한다.
     * 초기화가 끝나지 않았으면 리스너를 보관했다가 초기화 완료 후 다시 호출된다.
     * */
    fun show(startGameListener: () -> Unit) {
        LoggerImpl.i("[Repayment] show")

        if (init) {
            showListener = null
            // With nothing to repay the callback runs at once and no UI opens.
            if (!isRequireRepayment) {
                startGameListener.invoke()
                return
            }
            repaymentUi.show(object : RepaymentListener {
                override fun onDestroy() {
                    LoggerImpl.e("[Repayment] onDestroy")
                    // Destroying the UI reposts show() on the main looper with the same listener,
                    // which opens the repayment UI again.
                    Handler(Looper.getMainLooper()).post {
                        show(startGameListener)
                    }
                }

                override fun onInquiry(url: String) {
                    LoggerImpl.i("[Repayment] onInquiry")
                    // Blank URLs are ignored; NEW_TASK is set and launch failures are only
                    // printed.
                    if (!url.isBlank()) {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        activity.startActivityCatching(intent) {
                            it.printStackTrace()
                        }
                    }
                }

                override fun onRepayment(item: RepaymentItem) {
                    LoggerImpl.i("[Repayment] onRepayment")
                    repayment(item)
                }

                override fun onStartGame() {
                    LoggerImpl.i("[Repayment] onStartGame")
                    // If any item is not complete nothing happens and the UI stays open.
                    if (dataSource.isFullComplete()) {
                        // 모든 바른 환불이 되었을때의 케이스
                        LoggerImpl.i("[Repayment] onStartGame - Full Completed")
                        Handler(Looper.getMainLooper()).post {
                            startGameListener.invoke()
                        }
                    }
                }
            })
        } else {
            // A later call before setup ends replaces an earlier parked listener, so only the last
            // one runs.
            showListener = startGameListener
        }
    }
}

/*
 * Runs the Lebi market behind the shared IAPV4 market interface as a single object that holds
 * process-wide state. marketConnect must run first, because it creates the LebiStoreHelper that
 * every later call uses: products, balance, purchase, the charge URL and the blacklist. A purchase
 * goes through several steps: it checks the in-progress flags and the account's uid and session,
 * reads the balance, and then either buys at once or shows a charge dialog and web page before
 * buying. Each successful purchase is stored as a HIVE_LEBI transaction in
 * IAPV4Impl.TransactionInfo. restore reads those stored transactions back, and
 * transactionFinish/transactionMultiFinish read them back and remove them. isPurchasing and
 * isRestoring stop a purchase and a restore from overlapping.
 */
package com.galvivo.iapv4.lebi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import com.prilerex.hivecore.Configuration
import com.galvivo.HiveActivity
import com.galvivo.IAPV4
import com.galvivo.IAPV4.IAPV4BalanceInfoListener
import com.galvivo.IAPV4.IAPV4MarketInfoListener
import com.galvivo.IAPV4.IAPV4ProductInfoListener
import com.galvivo.IAPV4.IAPV4RestoreListener
import com.galvivo.IAPV4.IAPV4Type
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.iapv4.BaseMarketAPI
import com.galvivo.iapv4.IAPV4Impl
import com.galvivo.iapv4.IAPWebViewDialog
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.Resource
import com.galvivo.ui.Util

import java.util.ArrayList
import java.util.HashMap

/**
 * A Kotlin object, so the flags, helper, product list and charge dialog below exist once per
 * process and are shared by all callers.
 */
internal object LebiStore : BaseMarketAPI() {
    /**
     * Set in purchase once both sign-in checks pass. It is cleared by finishPurchaseTransaction,
     * the unknown-pid and charge-cancel branches, both transaction-finish methods and onDestroy.
     * While it is true, purchase and restore reply IN_PROGRESS without doing anything.
     */
    internal var isPurchasing = false
    /**
     * Set by restore when at least one HIVE_LEBI transaction is stored. It is cleared by
     * finishRestoreTransaction, both transaction-finish methods and onDestroy.
     */
    internal var isRestoring = false

    /**
     * Filled asynchronously by requestBlackListScheme during marketConnect; being lateinit,
     * reading it before that callback has run throws UninitializedPropertyAccessException.
     */
    internal lateinit var lebiBlackListUrl: ArrayList<String>

    /**
     * Replaced by a new helper on every marketConnect, even when market data turns out to be
     * missing; any method below that touches it before the first marketConnect throws, since it is
     * lateinit.
     */
    private lateinit var mHelper: LebiStoreHelper
    /** The charge page open now: WeChat Pay's answer ([LebiOnWXPay]) closes it. */
    private var chargeDialog: IAPWebViewDialog? = null

    /**
     * The safe call makes this a no-op when no charge page has been opened yet; nothing in this
     * object resets chargeDialog to null, so it keeps the last page shown.
     */
    internal fun onWXPayAnswer() = chargeDialog?.dismiss()
    /**
     * Assigned only in a successful initialize callback; getProductInfo(listener) reads it, so
     * that call throws until one connect has succeeded.
     */
    private lateinit var lebiStoreProducts: ArrayList<LebiStoreProduct>

    init {
        LoggerImpl.v("[HiveIAP] create LebiStore")
    }

    /**
     * Builds a receipt only when the result is a success and both the product info (looked up by
     * pid) and the parsed purchase info exist; otherwise the receipt is null and the result is
     * passed on unchanged. For example, a successful result for a pid that getProductInfo cannot
     * find still reaches the listener as a success, but with a null receipt.
     */
    private fun finishPurchaseTransaction(result: ResultAPI, marketPid: String, additionalInfo: String?,
                                          purchaseInfo: LebiStorePurchaseInfo?, purchaseListener: IAPV4.IAPV4PurchaseListener) {
        LoggerImpl.d("[HiveIAP] LebiStore finish purchase transaction: $result")

        val productInfo = getProductInfo(marketPid)

        val receiptLebiStore =
                if (result.isSuccess && productInfo != null && purchaseInfo != null)
                    LebiStoreReceipt(productInfo, additionalInfo, purchaseInfo)
                else null

        // Cleared before notifying, so a purchase started from inside the listener is not refused
        // as already in progress.
        isPurchasing = false

        IAPV4Impl.onPurchaseFinish(result, receiptLebiStore, purchaseListener)
    }

    /**
     * Rebuilds receipts from the locally stored transactions, keeping only those whose marketId is
     * HIVE_LEBI. It does not remove them; only the transaction-finish methods do. For example,
     * three stored Lebi transactions, one with an unparsable receipt, give a SUCCESS result with
     * two receipts.
     */
    private fun finishRestoreTransaction(restoreListener: IAPV4.IAPV4RestoreListener) {
        LoggerImpl.d("[HiveIAP] LebiStore finish restore transaction")

        val receiptLebiStores = ArrayList<IAPV4.IAPV4Receipt>()
        for (transaction in IAPV4Impl.TransactionInfo.get()) {
            if (transaction.marketId != IAPV4Type.HIVE_LEBI.value) continue

            var purchaseInfo: LebiStorePurchaseInfo? = null
            try {
                // The stored receipt is the JSON saved at purchase time. A parse failure is caught
                // so that one bad entry is skipped instead of aborting the whole restore.
                purchaseInfo = LebiStorePurchaseInfo(transaction.receipt)
            } catch (e: Exception) {
                LoggerImpl.w("[HiveIAP] LebiStore invalid response data: $e")
            }

            val productInfo = getProductInfo(transaction.marketPid)

            if (productInfo != null && purchaseInfo != null)
                // A missing additionalInfo becomes an empty string here, whereas the purchase path
                // passes the callback's value straight through.
                receiptLebiStores.add(LebiStoreReceipt(productInfo, transaction.additionalInfo
                        ?: "", purchaseInfo))
            else LoggerImpl.w("[HiveIAP] LebiStore invalid response data")
        }

        // Also reached when Lebi transactions exist but none of them parsed or matched a known
        // product.
        if (receiptLebiStores.isEmpty()) {
            LoggerImpl.i("[HiveIAP] LebiStore restore not owned.")
            isRestoring = false

            IAPV4Impl.onRestoreFinish(ResultAPI(ResultAPI.RESTORE_NOT_OWNED,
                    ResultAPI.Code.IAPV4NothingToRestore, "[HiveIAP] LebiStore restore not owned"),
                    null, restoreListener)
            return
        }

        // Cleared before onRestoreFinish so the listener may start a new purchase or restore right
        // away.
        isRestoring = false
        LoggerImpl.i("[HiveIAP] LebiStore restore success: ${receiptLebiStores.size}")
        IAPV4Impl.onRestoreFinish(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success,
                "[HiveIAP] LebiStore restore success: ${receiptLebiStores.size}"),
                receiptLebiStores, restoreListener)

    }

    /**
     * Hands the cached list from the last successful connect to the base class; no new request is
     * made here.
     */
    override fun getProductInfo(listener: IAPV4ProductInfoListener) {
        LoggerImpl.v("[HiveIAP] LebiStore shopInfo")

        super.internalProductInfo("LebiStore", this.lebiStoreProducts, listener)
    }

    /**
     * Fails at once with NETWORK/IAPV4FailMarketConnect when the base class has no market data,
     * and then starts neither initialize nor the blacklist request. Otherwise it initializes the
     * helper and separately fetches the blacklist, whose outcome never affects the listener's
     * result.
     */
    override fun marketConnect(listener: IAPV4MarketInfoListener) {
        LoggerImpl.v("[HiveIAP] LebiStore marketConnect")
        val handler = Handler(Looper.getMainLooper())

        mHelper = LebiStoreHelper()

        // The listener receives this one-element list on both the success and the failure path.
        val marketIds: ArrayList<IAPV4Type> = ArrayList()
        marketIds.add(IAPV4Type.HIVE_LEBI)

        if (!isMarketValueInitialized) {
            LoggerImpl.e("[HiveIAP] LebiStore market data is nothing.")
            isInitialized = false

            listener.onIAPV4MarketInfo(ResultAPI(ResultAPI.NETWORK,
                    ResultAPI.Code.IAPV4FailMarketConnect,
                    "[HiveIAP] LebiStore market data is nothing."), marketIds)
            return
        }

        for (pid in market.marketPidList)
            LoggerImpl.i("[HiveIAP] LebiStore pid : $pid")

        // Codes are converted before anything else, so the stored state and the listener both see
        // IAPV4 codes. Success needs both a successful result and a non-null itemList.
        mHelper.initialize { result, itemList ->
            LoggerImpl.iL("[HiveIAP] LebiStore onLebiStoreInitializeListener: $result, itemList: $itemList")
            LoggerImpl.iR("[HiveIAP] LebiStore onLebiStoreInitializeListener: $result, itemList: ")

            lebiIAPV4ErrorCodeConvert(result)

            if (result.isSuccess && itemList != null) {
                LoggerImpl.i("[HiveIAP] LebiStore initialize success")
                lebiStoreProducts = itemList.lebiStoreProductList
                isInitialized = true
            } else {
                LoggerImpl.w("[HiveIAP] LebiStore initialize failed")
                isInitialized = false
            }

            // Posted so that the listener always runs on the main thread, whatever thread the
            // helper calls back on.
            handler.post {
                listener.onIAPV4MarketInfo(result, marketIds)
            }
        }

        mHelper.requestBlackListScheme { blackListUrlList ->
            lebiBlackListUrl = blackListUrlList
        }
    }

    /**
     * Resets the initialized state and both flags so the next session starts free. The product
     * list, chargeDialog and helper are left as they are.
     */
    override fun onDestroy(activity: Activity) {
        LoggerImpl.v("[HiveIAP] LebiStore destroy")

        isInitialized = false

        isPurchasing = false
        isRestoring = false

        super.onDestroy(activity)
    }

    /**
     * Synchronized on the object so that two callers cannot both pass the isPurchasing check
     * before it is set. The flag is set before this method returns, so a second caller sees it
     * even while the asynchronous balance and purchase steps are still running.
     */
    @Synchronized
    override fun purchase(marketPid: String, additionalInfo: String?, listener: IAPV4.IAPV4PurchaseListener) {
        LoggerImpl.v("[HiveIAP] LebiStore purchase")

        // Used by both purchase callbacks to deliver the outcome on the main thread.
        val handler = Handler(Looper.getMainLooper())

        // 구매 상태인지 검사
        if (isPurchasing) {
            LoggerImpl.e("[HiveIAP] LebiStore purchase error: now Purchasing!")
            IAPV4Impl.onPurchaseFinish(ResultAPI(ResultAPI.IN_PROGRESS,
                    ResultAPI.Code.IAPV4InProgressPurchasing,
                    "[HiveIAP] LebiStore purchase error: now Purchasing!"),
                    null, listener)
            return
        }
        // 복원 중인지 검사
        if (isRestoring) {
            LoggerImpl.e("[HiveIAP] LebiStore purchase error: now Restoring!")
            IAPV4Impl.onPurchaseFinish(ResultAPI(ResultAPI.IN_PROGRESS,
                    ResultAPI.Code.IAPV4InProgressRestoring,
                    "[HiveIAP] LebiStore purchase error: now Restoring!"),
                    null, listener)
            return
        }

        // hive sync 상태 검사
        val account = HiveLifecycle.account

        val uid = account.uid
        // For a missing uid, this opens a host activity that shows an error dialog. The listener
        // gets INVALID_SESSION/IAPV4NeedSignIn only when the dialog's callback runs, after which
        // the activity finishes. isPurchasing is not set on this path.
        if (uid.isNullOrBlank()) {
            LoggerImpl.e("[HiveIAP] LebiStore purchase error: Need to sync to HIVE!")
            // The orientation extra is chosen from whether the most recent activity is currently
            // portrait.
            HiveUiActivity.launch(HiveActivity.recentActivity,
                    Intent().apply { putExtra("hive_ui_activity_orientation", if (Util.isPortrait(HiveActivity.recentActivity)) 7 else 6) },
                    object : OnActivityLifecycle() {
                        private lateinit var dialog: LebiStorePurchaseErrorDialog
                        override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                            super.onCreate(activity, savedInstanceState)

                            dialog = LebiStorePurchaseErrorDialog(activity) {

                                IAPV4Impl.onPurchaseFinish(ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.IAPV4NeedSignIn, ""), null, listener)

                                activity.finish()
                            }
                            dialog.show()
                        }

                        override fun onDestroy(activity: Activity) {
                            // Dismisses the dialog only when isCalledFinish() is false, so a
                            // dialog whose activity is torn down by other means is not left
                            // attached to a destroyed window.
                            if (!isCalledFinish()) dialog.dismiss()
                            super.onDestroy(activity)
                        }
                    })
            return
        }

        // Same error dialog and listener result as the uid branch, for an account that has a uid
        // but no session.
        if (account.uidSession.isNullOrBlank()) {
            LoggerImpl.e("[HiveIAP] LebiStore purchase error: Need to sync to HIVE!")
            HiveUiActivity.launch(HiveActivity.recentActivity,
                    Intent().apply { putExtra("hive_ui_activity_orientation", if (Util.isPortrait(HiveActivity.recentActivity)) 7 else 6) },
                    object : OnActivityLifecycle() {
                        private lateinit var dialog: LebiStorePurchaseErrorDialog
                        override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                            super.onCreate(activity, savedInstanceState)
                            dialog = LebiStorePurchaseErrorDialog(activity) {

                                IAPV4Impl.onPurchaseFinish(ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.IAPV4NeedSignIn, ""), null, listener)

                                activity.finish()
                            }
                            dialog.show()
                        }

                        override fun onDestroy(activity: Activity) {
                            if (!isCalledFinish()) dialog.dismiss()
                            super.onDestroy(activity)
                        }
                    })
            return
        }

        // Set only after both account checks, so the sign-in error paths leave it false and do not
        // need to clear it.
        isPurchasing = true

        // The balance result itself is not checked: a failed read arrives as 0, so any product
        // with a positive price takes the charge path.
        getBalanceInfo(object : IAPV4BalanceInfoListener {

            override fun onIAPV4Balance(result: ResultAPI, current: Int) {

                val productInfo = getProductInfo(marketPid)
                // The 0.0 fallback never matters for the price comparison, because a null
                // productInfo returns just below.
                val productPrice = productInfo?.price ?: 0.0

                LoggerImpl.i("[HiveIAP] LebiStore purchase marketPid: $marketPid")

                // 조회 가능한 marketPid 검사
                if (marketPid.isBlank() || productInfo == null) {
                    LoggerImpl.w("[HiveIAP] LebiStore purchase error: need product info for market pid: $marketPid")
                    IAPV4Impl.onPurchaseFinish(ResultAPI(ResultAPI.INVALID_PARAM,
                            ResultAPI.Code.IAPV4EmptyParamMarketPID,
                            "[HiveIAP] LebiStore purchase error: need product info for market pid"
                    ), null, listener)

                    // Must be cleared here because the flag was already set before the balance
                    // request.
                    isPurchasing = false
                    return
                }

                LoggerImpl.iL("[HiveIAP] LebiStore purchase - productPrice : $productPrice, balance : $current")
                LoggerImpl.iR("[HiveIAP] LebiStore purchase - productPrice : $productPrice, balance : ")

                // Compares the Double price with the Int balance. Price 30.0 with balance 25 opens
                // the charge dialog, while price 25.0 with balance 25 buys directly, because an
                // equal balance is enough.
                if (productPrice > current) {
                    HiveUiActivity.launch(
                            HiveActivity.recentActivity,
                            Intent().apply { putExtra("hive_ui_activity_orientation", if (Util.isPortrait(HiveActivity.recentActivity)) 7 else 6) },
                            object : OnActivityLifecycle() {
                                private lateinit var dialog: LebiStoreChargeDialog

                                override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                                    super.onCreate(activity, savedInstanceState)
                                    // The dialog shows the current balance. onCharge opens the
                                    // charge page through showCharge and finishes this host
                                    // activity at once. The purchase is sent to the helper only
                                    // when showCharge's listener fires, which happens after the
                                    // page is closed and the balance is re-read.
                                    dialog = LebiStoreChargeDialog(
                                            activity,
                                            current,
                                            object : LebiStoreChargeDialog.LebiChargeListener {

                                                override fun onCharge() {

                                                    showCharge(object : IAPV4BalanceInfoListener {

                                                        override fun onIAPV4Balance(result: ResultAPI, balance: Int) {
                                                            // The stored transaction uses the pid,
                                                            // additionalInfo and purchase info returned by the
                                                            // callback, not the arguments passed in.
                                                            mHelper.purchase(marketPid, marketPid, additionalInfo) { purchaseResult, _, pid, aInfo, info ->
                                                                lebiIAPV4ErrorCodeConvert(purchaseResult)
                                                                handler.post {
                                                                    if (purchaseResult.isSuccess && info != null) {
                                                                        // Stored only on success with purchase info.
                                                                        // originalJson becomes the receipt that restore and
                                                                        // transaction finishing parse back with
                                                                        // LebiStorePurchaseInfo. vid is kept as text, and
                                                                        // serverId is taken from Configuration at purchase
                                                                        // time.
                                                                        val transaction = IAPV4Impl.TransactionInfo.Transaction(IAPV4Type.HIVE_LEBI.value, pid)
                                                                        transaction.serverId = Configuration.serverId
                                                                        transaction.additionalInfo = aInfo
                                                                        transaction.purchaseVid = info.vid.toString()
                                                                        transaction.receipt = info.originalJson

                                                                        IAPV4Impl.TransactionInfo.add(transaction)
                                                                    }

                                                                    // Runs on every outcome, so isPurchasing is cleared
                                                                    // even when the helper's purchase fails.
                                                                    finishPurchaseTransaction(purchaseResult, pid, aInfo, info, listener)
                                                                }
                                                            }
                                                        }
                                                    })

                                                    activity.finish()
                                                }

                                                // Reports CANCELED/IAPV4LebiCancel. No helper call
                                                // was made, so the flag has to be cleared here.
                                                override fun onCancel() {
                                                    LoggerImpl.w("[HiveIAP] LebiStore purchase error: lebi charge popup user canceled.")
                                                    IAPV4Impl.onPurchaseFinish(ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.IAPV4LebiCancel, "[HiveIAP] LebiStore purchase error: lebi charge popup user canceled."), null, listener)

                                                    isPurchasing = false
                                                    activity.finish()
                                                }
                                            }
                                    )
                                    dialog.show()
                                }

                                override fun onDestroy(activity: Activity) {
                                    // Same teardown rule as the other host activities: dismiss
                                    // only when isCalledFinish() is false.
                                    if (!isCalledFinish()) dialog.dismiss()
                                    super.onDestroy(activity)
                                }
                            })

                } else {
                    // The balance covers the price, so the purchase goes straight to the helper.
                    // The callback handling is the same as in the charge path.
                    mHelper.purchase(marketPid, marketPid, additionalInfo) { purchaseResult, _, pid, aInfo, info ->
                        lebiIAPV4ErrorCodeConvert(purchaseResult)
                        handler.post {
                            if (purchaseResult.isSuccess && info != null) {
                                val transaction = IAPV4Impl.TransactionInfo.Transaction(IAPV4Type.HIVE_LEBI.value, pid)
                                transaction.serverId = Configuration.serverId
                                transaction.additionalInfo = aInfo
                                transaction.purchaseVid = info.vid.toString()
                                transaction.receipt = info.originalJson

                                IAPV4Impl.TransactionInfo.add(transaction)
                            }

                            finishPurchaseTransaction(purchaseResult, pid, aInfo, info, listener)
                        }
                    }
                }
            }
        })
    }

    /**
     * Uses no helper or network call; it works only from transactions already stored on the
     * device.
     */
    override fun restore(listener: IAPV4RestoreListener) {
        LoggerImpl.v("[HiveIAP] LebiStore restore")

        // 구매 상태인지 검사
        if (isPurchasing) {
            LoggerImpl.e("[HiveIAP] LebiStore restore error: now Purchasing!")
            IAPV4Impl.onRestoreFinish(ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.IAPV4InProgressPurchasing, "[HiveIAP] LebiStore restore error: now Purchasing!"), null, listener)
            return
        }
        // 복원 중인지 검사
        if (isRestoring) {
            LoggerImpl.e("[HiveIAP] LebiStore restore error: now Restoring!")
            IAPV4Impl.onRestoreFinish(ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.IAPV4InProgressRestoring, "[HiveIAP] LebiStore restore error: now Restoring!"), null, listener)
            return
        }

        // The flag doubles as a "found" marker: it becomes true when any stored transaction is
        // HIVE_LEBI, and finishRestoreTransaction clears it again.
        for (transaction in IAPV4Impl.TransactionInfo.get())
            if (transaction.marketId == IAPV4Type.HIVE_LEBI.value)
                isRestoring = true

        if (isRestoring) {
            // 레비 트잭 있음
            finishRestoreTransaction(listener)
        } else {
            // 근데 트잭이 없음.
            LoggerImpl.i("[HiveIAP] LebiStore restore transaction is nothing")
            IAPV4Impl.onRestoreFinish(ResultAPI(ResultAPI.RESTORE_NOT_OWNED, ResultAPI.Code.IAPV4NothingToRestore, "[HiveIAP] LebiStore restore HIVEIAP_RESTORE_NOT_OWNED"), null, listener)
        }
    }

    /**
     * Requires both uid and session. Without them, the listener gets INVALID_SESSION with a
     * balance of 0 once the error dialog is answered. Otherwise it builds a form-style body and
     * opens the charge web page, and when that page completes it re-reads the balance for the
     * listener.
     */
    override fun showCharge(listener: IAPV4BalanceInfoListener) {
        LoggerImpl.v("[HiveIAP] LebiStore showCharge")

        val account = HiveLifecycle.account
        val uid = account.uid
        val session = account.uidSession

        if (uid.isNullOrBlank() || session.isNullOrBlank()) {
            LoggerImpl.e("[HiveIAP] LebiStore purchase error: Need to sync to HIVE!")
            HiveUiActivity.launch(
                    HiveActivity.recentActivity,
                    Intent().apply { putExtra("hive_ui_activity_orientation", if (Util.isPortrait(HiveActivity.recentActivity)) 7 else 6) },
                    object : OnActivityLifecycle() {
                        private lateinit var dialog: LebiStorePurchaseErrorDialog
                        override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                            super.onCreate(activity, savedInstanceState)
                            dialog = LebiStorePurchaseErrorDialog(activity) {

                                listener.onIAPV4Balance(ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.IAPV4NeedSignIn, ""), 0)

                                activity.finish()
                            }
                            dialog.show()
                        }

                        override fun onDestroy(activity: Activity) {
                            if (!isCalledFinish()) dialog.dismiss()
                            super.onDestroy(activity)
                        }
                    })
            return
        }

        // The order of the pairs follows HashMap iteration, which is unspecified.
        val data = HashMap<String, String>()
        // uid and session were checked above, so their fallbacks do not apply. The other missing
        // account fields are sent as empty strings.
        data["uid"] = account.uid ?: ""
        data["sessionKey_hive"] = account.uidSession ?: ""
        data["vid"] = account.vid ?: ""
        data["vid_type"] = account.vidType ?: ""
        data["sessionKey_lc"] = account.accessToken ?: ""
        data["appid"] = Configuration.appId
        data["did"] = account.did ?: ""
        data["wid"] = LebiOnWXPay.getWechatAppId() ?: ""
        // "Y" only when the WeChat app id and payment key are both non-blank and the WeChat app is
        // installed on the device; in every other case, "N".
        data["isWcht"] = if (LebiOnWXPay.getWechatAppId().isNullOrBlank()
                        || LebiOnWXPay.getWechatPaymentKey().isNullOrBlank()
                        || !LebiOnWXPay.isWechatAppInstalled(HiveActivity.recentActivity)) "N" else "Y"
        data["accType"] = "i"
        data["sessionkey"] = account.uidSession ?: ""
        data["enable_cookie"] = "no"

        val sb = StringBuilder()
        // Puts "&" only between pairs, using index + 1 < size. For example, entries a=1 and b=2
        // give "a=1&b=2", with no trailing "&".
        for ((index, item) in data.entries.withIndex()) {
            sb.append(item.key)
            sb.append("=")
            sb.append(item.value)
            if (index + 1 < data.size) sb.append("&")
        }

        val postData = sb.toString()

        HiveUiActivity.launch(
                HiveActivity.recentActivity,
                Intent().apply { putExtra("hive_ui_clear_background", true) },
                object : OnActivityLifecycle() {
                    private lateinit var dialog: IAPWebViewDialog
                    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                        super.onCreate(activity, savedInstanceState)
                        dialog = IAPWebViewDialog(
                                activity,
                                IAPWebViewDialog.ACTION_TYPE.ACTION_LEBISTORE,
                                mHelper.chargeUrl,
                                postData
                        ) {

                            // Runs when the web dialog reports completion; the listener therefore
                            // receives a freshly fetched balance, or 0 on failure.
                            getBalanceInfo(listener)
                        }
                        dialog.show()
                        // Kept after showing so that onWXPayAnswer can close this page.
                        chargeDialog = dialog
                    }

                    override fun onDestroy(activity: Activity) {
                        if (!isCalledFinish()) dialog.dismiss()
                        super.onDestroy(activity)
                    }
                })
    }

    /**
     * Lebi has no market selection screen, so this always returns NOT_SUPPORTED with a null list
     * and shows no UI.
     */
    override fun showMarketSelection(listener: IAPV4MarketInfoListener) {
        LoggerImpl.v("[HiveIAP] LebiStore showPayment")
        LoggerImpl.w("[HiveIAP] LebiStore showPayment not supported mIWXAPI")

        listener.onIAPV4MarketInfo(ResultAPI(ResultAPI.NOT_SUPPORTED,
                ResultAPI.Code.IAPV4MarketNotSupportedAPI,
                "[HiveIAP] LebiStore showPayment not supported mIWXAPI"), null)
    }

    /**
     * Finds the stored HIVE_LEBI transaction for this pid. The transaction is removed whether or
     * not its receipt parses, so an unusable entry is dropped with
     * RESPONSE_FAIL/IAPV4LebiFinishFail instead of staying stored. Both flags are cleared on every
     * path, including a pid that is not found.
     */
    override fun transactionFinish(marketPid: String, listener: IAPV4.IAPV4TransactionFinishListener) {
        LoggerImpl.v("[HiveIAP] LebiStore transactionFinish : $marketPid")

        var purchaseResult: ResultAPI
        var lebiReceipt: LebiStoreReceipt? = null

        val transaction = IAPV4Impl.TransactionInfo.get(IAPV4Type.HIVE_LEBI.value, marketPid)
        if (transaction != null) {
            var purchaseInfo: LebiStorePurchaseInfo? = null
            try {
                purchaseInfo = LebiStorePurchaseInfo(transaction.receipt)
            } catch (e: Exception) {
                LoggerImpl.w("[HiveIAP] LebiStore invalid transaction data: $e")
            }

            val productInfo = getProductInfo(transaction.marketPid)

            if (productInfo != null && purchaseInfo != null) {
                LoggerImpl.dL("[HiveIAP] LebiStore transaction consume : $transaction")
                LoggerImpl.dR("[HiveIAP] LebiStore transaction consume : ${transaction.marketPid}")

                // The matched case reports a default ResultAPI(), together with a receipt rebuilt
                // from the stored JSON.
                purchaseResult = ResultAPI()
                lebiReceipt = LebiStoreReceipt(productInfo, transaction.additionalInfo
                        ?: "", purchaseInfo)
            } else {
                LoggerImpl.w("[HiveIAP] LebiStore invalid transaction data")

                purchaseResult = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4LebiFinishFail, "[HiveIAP] LebiStore invalid response data")
            }

            IAPV4Impl.TransactionInfo.remove(transaction)
        } else {
            LoggerImpl.w("[HiveIAP] LebiStore transactionFinish consume - not owned purchase item : $marketPid")

            purchaseResult = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4LebiFinishFail, "[HiveIAP] LebiStore transactionFinish - not owned purchase item : $marketPid")
        }

        isPurchasing = false
        isRestoring = false

        IAPV4Impl.onTransactionFinish(purchaseResult, marketPid, lebiReceipt, listener)
    }

    /**
     * Applies the single-finish logic to each pid. resultList and receiptList line up with
     * marketPidList by index. For example, ["a","b"] with only "a" stored gives [ResultAPI(),
     * RESPONSE_FAIL] and [receipt, null]. An empty input still clears both flags and reports empty
     * lists.
     */
    override fun transactionMultiFinish(marketPidList: ArrayList<String>, listener: IAPV4.IAPV4TransactionMultiFinishListener) {
        LoggerImpl.v("[HiveIAP] LebiStore transactionMultiFinish")

        val resultList = ArrayList<ResultAPI>()
        val receiptList = ArrayList<IAPV4.IAPV4Receipt?>()

        for (marketPid in marketPidList) {
            LoggerImpl.v("[HiveIAP] LebiStore transactionMultiFinish : $marketPid")

            var purchaseResult: ResultAPI
            var lebiReceipt: LebiStoreReceipt? = null

            val transaction = IAPV4Impl.TransactionInfo.get(IAPV4Type.HIVE_LEBI.value, marketPid)
            if (transaction != null) {
                var purchaseInfo: LebiStorePurchaseInfo? = null
                try {
                    purchaseInfo = LebiStorePurchaseInfo(transaction.receipt)
                } catch (e: Exception) {
                    LoggerImpl.w("[HiveIAP] LebiStore invalid transaction data: $e")
                }

                val productInfo = getProductInfo(transaction.marketPid)

                if (productInfo != null && purchaseInfo != null) {
                    LoggerImpl.dL("[HiveIAP] LebiStore transaction consume : $transaction")
                    LoggerImpl.dR("[HiveIAP] LebiStore transaction consume : ")

                    purchaseResult = ResultAPI()
                    lebiReceipt = LebiStoreReceipt(productInfo, transaction.additionalInfo
                            ?: "", purchaseInfo)
                } else {
                    LoggerImpl.w("[HiveIAP] LebiStore invalid transaction data")

                    purchaseResult = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4LebiFinishFail, "[HiveIAP] LebiStore invalid response data")
                }

                IAPV4Impl.TransactionInfo.remove(transaction)
            } else {
                LoggerImpl.w("[HiveIAP] LebiStore transactionFinish consume - not owned purchase item : $marketPid")

                purchaseResult = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4LebiFinishFail, "[HiveIAP] LebiStore transactionFinish - not owned purchase item : $marketPid")
            }

            resultList.add(purchaseResult)
            receiptList.add(lebiReceipt)
        }

        // Cleared once after the loop, whatever the results were.
        isPurchasing = false
        isRestoring = false

        IAPV4Impl.onTransactionMultiFinish(resultList, marketPidList, receiptList, listener)
    }

    /**
     * Changes the passed ResultAPI in place: each of the eleven IAPLebi codes is replaced by its
     * IAPV4Lebi counterpart. Any other code returns early with its code and message untouched. For
     * a mapped code, the message becomes the localized string for the new code's key, or the
     * code's name when no resource exists.
     */
    private fun lebiIAPV4ErrorCodeConvert(result: ResultAPI) {
        when (result.code) {
            ResultAPI.Code.IAPLebiInitializeNetworkError -> result.code = ResultAPI.Code.IAPV4LebiInitializeNetworkError
            ResultAPI.Code.IAPLebiInitializeJsonException -> result.code = ResultAPI.Code.IAPV4LebiInitializeJsonException
            ResultAPI.Code.IAPLebiPurchaseNetworkError -> result.code = ResultAPI.Code.IAPV4LebiPurchaseNetworkError
            ResultAPI.Code.IAPLebiPurchaseJsonException -> result.code = ResultAPI.Code.IAPV4LebiPurchaseJsonException
            ResultAPI.Code.IAPLebiVerifyOrderNetworkError -> result.code = ResultAPI.Code.IAPV4LebiVerifyOrderNetworkError
            ResultAPI.Code.IAPLebiVerifyOrderJsonException -> result.code = ResultAPI.Code.IAPV4LebiVerifyOrderJsonException
            ResultAPI.Code.IAPLebiBalanceNetworkError -> result.code = ResultAPI.Code.IAPV4LebiBalanceNetworkError
            ResultAPI.Code.IAPLebiBalanceParamJsonException -> result.code = ResultAPI.Code.IAPV4LebiBalanceParamJsonException
            ResultAPI.Code.IAPLebiPostException -> result.code = ResultAPI.Code.IAPV4LebiPostException
            ResultAPI.Code.IAPLebiInternalRequestException -> result.code = ResultAPI.Code.IAPV4LebiInternalRequestException
            ResultAPI.Code.IAPLebiRestoreNetworkError -> result.code = ResultAPI.Code.IAPV4LebiRestoreNetworkError
            else -> return
        }

        val codeMessage = Resource.getString(result.code.key)
        result.message = codeMessage ?: result.code.name
    }

    /**
     * Relies on mHelper from marketConnect. The listener gets the converted result on the main
     * thread, with the total balance on success and 0 on failure or when no balance was returned.
     */
    override fun getBalanceInfo(listener: IAPV4BalanceInfoListener) {
        LoggerImpl.v("[HiveIAP] LebiStore balance")
        val handler = Handler(Looper.getMainLooper())

        mHelper.balance { result, balance ->
            lebiIAPV4ErrorCodeConvert(result)
            handler.post {
                listener.onIAPV4Balance(result, if (result.isSuccess && balance != null) balance.total else 0)
            }
        }
    }
}

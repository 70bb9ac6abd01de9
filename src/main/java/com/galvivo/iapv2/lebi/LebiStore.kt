/*
 * Connects the Hive in-app purchase layer to the Lebi store through LebiStoreHelper, which handles
 * store setup, balance lookup, the charge URL and purchases, and reports results through IAP and
 * Market callbacks. initialize must succeed first because it loads the product list that shop
 * info, purchase completion and restore all read. A purchase checks the Lebi balance first. If the
 * price is above the balance, a charge dialog and then the charge web view are shown before the
 * helper purchase runs. Each completed purchase is saved as a PurchaseRecord and then verified
 * through IAPV2Network. restore later replays any saved Lebi records on a background thread. The
 * shared isPurchasing flag keeps purchase and restore from overlapping.
 */
package com.galvivo.iapv2.lebi

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.put
import com.galvivo.HiveActivity
import com.galvivo.IAP
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.auth.AuthKeys
import com.galvivo.authv4.AuthV4Keys
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.iapv2.IAPV2BaseMarketAPI
import com.galvivo.iapv2.IAPV2Network
import com.galvivo.iapv4.IAPWebViewDialog
import com.galvivo.iapv4.MarketProduct
import com.galvivo.iapv4.lebi.LebiOnWXPay
import com.galvivo.iapv4.lebi.LebiStoreChargeDialog
import com.galvivo.iapv4.lebi.LebiStoreHelper
import com.galvivo.iapv4.lebi.LebiStorePurchaseErrorDialog
import com.galvivo.iapv4.lebi.LebiStoreProduct
import com.galvivo.iapv4.lebi.LebiStorePurchaseInfo
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.Util

import org.json.JSONObject

import com.galvivo.iapv2.Market

/**
 * A single object, so isPurchasing, the helper and the product list are shared by every caller in
 * the process.
 */
object LebiStore : IAPV2BaseMarketAPI() {

    /**
     * Set when a purchase or restore starts. It is cleared on every path that ends by notifying a
     * listener, and also by onDestroy. While it is set, new purchase and restore calls are
     * rejected with IAPInProgressPurchasing.
     */
    private var isPurchasing = false

    /**
     * Created fresh on each initialize call. Any method that reaches mHelper before initialize has
     * run throws UninitializedPropertyAccessException.
     */
    private lateinit var mHelper: LebiStoreHelper
    /**
     * Assigned only when the helper's initialize succeeds with a non-null item list. Until then,
     * getShopInfo, purchase completion and restore matching all throw on access. Entries are
     * MarketProduct values whose receipt field is overwritten when a purchase or restore
     * completes.
     */
    private lateinit var lebiStoreProducts: ArrayList<LebiStoreProduct>

    init {
        LoggerImpl.v("[HiveIAP] create LebiStore")
    }

    override fun onDestroy(activity: Activity) {
        LoggerImpl.v("[HiveIAP] LebiStore destroy")

        // clear data
        setInitialized(false)
        // Clears the in-progress guard so a purchase or restore that never reached a listener
        // cannot block later calls after the object is reused.
        isPurchasing = false

        super.onDestroy(activity)
    }

    /**
     * Reports the result through listener.onIAPMarketInfo with HIVE_LEBI as the only market id.
     * The early failure is reported on the calling thread; the helper's result is posted to the
     * main thread.
     */
    override fun initialize(listener: IAP.IAPMarketInfoListener) {
        LoggerImpl.v("[HiveIAP] LebiStore marketConnect")

        // The handler is captured before the helper callback runs, so the listener is invoked on
        // the main looper whatever thread the helper answers on.
        val handler = Handler(Looper.getMainLooper())
        mHelper = LebiStoreHelper()

        val marketIds = ArrayList<IAP.IAPType>()
        marketIds.add(IAP.IAPType.HIVE_LEBI)
        // Fails fast without calling the helper when the base class has no market data, so mHelper
        // exists but lebiStoreProducts stays unassigned.
        if (!isMarketValueInitialized()) {
            LoggerImpl.e("[HiveIAP] LebiStore market data is nothing.")
            setInitialized(false)
            listener.onIAPMarketInfo(
                ResultAPI(
                    ResultAPI.NETWORK,
                    ResultAPI.Code.IAPFailMarketInitialize,
                    "[HiveIAP] LebiStore market data is nothing."
                ),
                marketIds
            )
            return
        }

        for (i in market.pidList) {
            LoggerImpl.i("[HiveIAP] LebiStore pid : $i")
        }

        // The initialized state and the product list are set before the listener is posted. A
        // caller reacting to onIAPMarketInfo therefore already sees the list.
        mHelper.initialize { result, itemList ->
            LoggerImpl.i("[HiveIAP] LebiStore onLebiStoreInitializeListener: $result, itemList: $itemList")
            // Both conditions are needed: a success result with a null item list is still treated
            // as a failure, and lebiStoreProducts is left untouched.
            if (result.isSuccess && (itemList != null)) {
                LoggerImpl.i("[HiveIAP] LebiStore initialize success")
                lebiStoreProducts = itemList.lebiStoreProductList
                setInitialized(true)
            } else {
                LoggerImpl.w("[HiveIAP] LebiStore initialize failed")
                setInitialized(false)
            }

            handler.post {
                listener.onIAPMarketInfo(result, marketIds)
            }
        }
    }

    /**
     * Delegates to the base-class internalShopInfo using the list loaded by initialize. Calling it
     * before a successful initialize throws, because the list is lateinit.
     */
    override fun getShopInfo(locationCode: String, listener: IAP.IAPShopInfoListener) {
        LoggerImpl.v("[HiveIAP] LebiStore shopInfo")
        internalShopInfo("LebiStore", lebiStoreProducts, locationCode, listener)
    }

    /**
     * The helper's result is posted to the main looper. A failed result or a null response is
     * reported as a balance of 0, so callers must check result to tell failure apart from an empty
     * balance.
     */
    override fun getBalanceInfo(listener: IAP.IAPBalanceInfoListener) {
        LoggerImpl.v("[HiveIAP] LebiStore balance")

        val handler = Handler(Looper.getMainLooper())
        mHelper.balance { result, resultResponse ->
            handler.post {
                listener.onIAPBalance(
                    result,
                    if (result.isSuccess && (resultResponse != null)) resultResponse.total else 0
                )
            }
        }
    }

    /**
     * Builds a query string from account, configuration and stored session values, then opens the
     * helper's charge URL in a web view hosted by HiveUiActivity. When the dialog's completion
     * block runs, the balance is fetched again and sent to the same listener, which is how
     * purchase continues after charging.
     */
    override fun showCharge(listener: IAP.IAPBalanceInfoListener) {
        LoggerImpl.v("[HiveIAP] LebiStore showCharge")
        // Null account fields are sent as empty values instead of being skipped, so each named key
        // is always present in the query.
        val account = HiveLifecycle.getAccount()
        val queryMap = HashMap<String, String>()
        queryMap.put("uid", account.uid ?: "")
        queryMap.put("sessionKey_hive", account.uidSession ?: "")
        queryMap.put("", account.vid ?: "")
        queryMap.put("", account.vidType ?: "")
        queryMap.put("sessionKey_lc", account.accessToken ?: "")
        queryMap.put("appid", ConfigurationImpl.appId)
        queryMap.put("did", Property.INSTANCE.getValue(AuthKeys.DID) ?: "")
        val wxPay = LebiOnWXPay
        val wechatAppId = wxPay.wechatAppId
        queryMap.put("", wechatAppId)
        if (!wechatAppId.isBlank() && !wxPay.wechatPaymentKey.isBlank()
            && wxPay.isWechatAppInstalled(HiveActivity.recentActivity)
        ) {
            queryMap.put("", "")
        } else {
            queryMap.put("", "")
        }
        queryMap.put("", "")
        var sessionKey = ""
        if (!account.vidType.isNullOrBlank()) {
            when (account.vidType) {
                "" -> {
                    sessionKey = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_SESSION_KEY, "")
                }
                "" -> {
                    sessionKey = Property.INSTANCE.getValue(AuthV4Keys.HIVE_SESSION, "")
                }
            }
        }
        queryMap.put("sessionkey", sessionKey)
        queryMap.put("enable_cookie", "")

        // Joins entries as key=value separated by "&". Entries follow HashMap iteration order, not
        // insertion order; for example {uid=7, appid=a} may produce either "uid=7&appid=a" or
        // "appid=a&uid=7". Values are appended as they are.
        var queryString = ""
        run {
            var index = 0
            for ((key, value) in queryMap) {
                if (index > 0) {
                    queryString += "&"
                }
                queryString += "${key}=${value}"
                ++index
            }
        }

        // Passes a flag to HiveUiActivity through the intent; the dialog itself is created only
        // once that activity's onCreate runs.
        val intent = Intent()
        intent.putExtra("hive_ui_clear_background", true)
        HiveUiActivity.launch(HiveActivity.recentActivity, intent, object: OnActivityLifecycle() {
            lateinit var dialog: IAPWebViewDialog

            override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                super.onCreate(activity, savedInstanceState)
                dialog = IAPWebViewDialog(
                    activity,
                    IAPWebViewDialog.ACTION_TYPE.ACTION_LEBISTORE,
                    mHelper.chargeUrl,
                    queryString
                ) {
                    // Runs when the web view dialog completes, so the listener receives the
                    // refreshed balance rather than the one from before charging.
                    getBalanceInfo(listener)
                }
                dialog.show()
            }

            // When isCalledFinish() is false, the dialog is dismissed before the host activity is
            // destroyed, so the dialog does not outlive its activity. The same pattern appears in
            // each lifecycle object below.
            override fun onDestroy(activity: Activity) {
                if (!isCalledFinish()) dialog.dismiss()
                super.onDestroy(activity)
            }
        })
    }

    /**
     * Synchronized so two callers cannot both pass the isPurchasing check before either one sets
     * it. The flag stays set across the later asynchronous steps until finishPurchaseTransaction
     * or a cancel or error path clears it.
     */
    @Synchronized
    override fun purchase(pid: String, listener: Market.PurchaseListener) {
        LoggerImpl.v("[HiveIAP] LebiStore purchase")

        val handler = Handler(Looper.getMainLooper())
        // A second purchase during an active purchase or restore is rejected immediately, and the
        // flag is left as it is for the operation already running.
        if (isPurchasing) {
            LoggerImpl.e("[HiveIAP] LebiStore purchase error: now Purchasing!")
            Market.Callbacks.notifyPurchase(
                ResultAPI(
                    ResultAPI.IN_PROGRESS,
                    ResultAPI.Code.IAPInProgressPurchasing,
                    "[HiveIAP] LebiStore purchase error: now Purchasing!"
                ),
                null,
                listener
            )
            return
        }

        // A blank uid means no synced Hive account. That case skips the store entirely and shows
        // the purchase error dialog instead.
        if (!HiveLifecycle.getAccount().uid.isNullOrBlank()) {
            // Set before the asynchronous balance call so the guard covers the whole chain,
            // including the charge dialog and the web view.
            isPurchasing = true
            getBalanceInfo(object : IAP.IAPBalanceInfoListener {
                override fun onIAPBalance(result: ResultAPI, balance: Int) {
                    // onIAPBalance ignores result here. A failed lookup arrives as balance 0,
                    // which sends any positively priced product to the charge dialog.
                    val productInfo = getProductInfo(pid)
                    val marketPid = productInfo?.marketPid
                    // A missing product or price becomes 0.0, but such a product is rejected below
                    // anyway because marketPid would be null.
                    val productPrice = productInfo?.price ?: 0.0

                    LoggerImpl.i("[HiveIAP] LebiStore purchase marketPid: $marketPid")
                    if (!marketPid.isNullOrBlank() && (productInfo != null)) {
                        LoggerImpl.i("[HiveIAP] LebiStore purchase - productPrice : $productPrice, balance : $balance")
                        // Compares a Double price with an Int balance. For example, price 6.0 with
                        // balance 0 opens the charge dialog; price 6.0 with balance 10 purchases
                        // directly.
                        if (productPrice > balance) {
                            val intent = Intent()
                            // Locks the charge dialog's activity to the sensor-driven variant of
                            // the current activity's orientation, so the dialog does not flip
                            // during the charge.
                            intent.putExtra(
                                "hive_ui_activity_orientation",
                                if (Util.isPortrait(HiveActivity.recentActivity)) ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                            )
                            HiveUiActivity.launch(HiveActivity.recentActivity, intent, object : OnActivityLifecycle() {
                                lateinit var dialog: LebiStoreChargeDialog

                                override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                                    super.onCreate(activity, savedInstanceState)
                                    dialog =
                                        LebiStoreChargeDialog(activity, balance, object : LebiStoreChargeDialog.LebiChargeListener {
                                            // Runs showCharge and closes the dialog's activity at
                                            // once. The purchase itself starts only when the
                                            // charge web view later reports a balance, and it
                                            // starts whatever that balance is.
                                            override fun onCharge() {
                                                showCharge(object : IAP.IAPBalanceInfoListener {
                                                    override fun onIAPBalance(result: ResultAPI, balance: Int) {
                                                        // The lambda parameters shadow the outer pid and
                                                        // marketPid with the values the helper echoes back;
                                                        // those echoed values are the ones recorded and
                                                        // verified.
                                                        mHelper.purchase(
                                                            pid,
                                                            marketPid,
                                                            listener.additionalInfo
                                                        ) { result, pid, marketPid, additionalInfo, purchaseInfo ->
                                                            handler.post {
                                                                // The record is saved before server verification so
                                                                // restore can replay it if verification does not
                                                                // remove it. Only successful helper results with
                                                                // purchase info are saved.
                                                                if (result.isSuccess && purchaseInfo != null) {
                                                                    val record = Market.PurchaseRecord()
                                                                    record.marketId = IAP.IAPType.HIVE_LEBI.value
                                                                    record.marketPid = marketPid
                                                                    record.gamePid = pid
                                                                    record.serverId = ConfigurationImpl.serverId
                                                                    record.additionalInfo = additionalInfo
                                                                    record.receipt = purchaseInfo.originalJson
                                                                    Market.PurchaseRecord.save(record)
                                                                }

                                                                // Called for both success and failure.
                                                                // finishPurchaseTransaction owns clearing
                                                                // isPurchasing and notifying the listener.
                                                                finishPurchaseTransaction(result, pid, marketPid, purchaseInfo, listener)
                                                            }
                                                        }
                                                    }
                                                })

                                                activity.finish()
                                            }

                                            // Ends the purchase with IAPCancelPayment and clears
                                            // the guard, because no helper purchase was started on
                                            // this path.
                                            override fun onCancel() {
                                                LoggerImpl.w("[HiveIAP] LebiStore purchase error: lebi charge popup user canceled.")
                                                Market.Callbacks.notifyPurchase(
                                                    ResultAPI(
                                                        ResultAPI.CANCELED,
                                                        ResultAPI.Code.IAPCancelPayment,
                                                        "[HiveIAP] LebiStore purchase error: lebi charge popup user canceled."
                                                    ),
                                                    null,
                                                    listener
                                                )
                                                isPurchasing = false
                                                activity.finish()
                                            }
                                        })
                                    dialog.show()
                                }

                                override fun onDestroy(activity: Activity) {
                                    if (!isCalledFinish()) dialog.dismiss()
                                    super.onDestroy(activity)
                                }
                            })
                        } else {
                            // Enough balance, so this purchases without any dialog. The
                            // record-then-verify steps match the charge path above.
                            mHelper.purchase(pid, marketPid, listener.additionalInfo) { result, pid, marketPid, additionalInfo, purchaseInfo ->
                                handler.post {
                                    if (result.isSuccess && purchaseInfo != null) {
                                        val record = Market.PurchaseRecord()
                                        record.marketId = IAP.IAPType.HIVE_LEBI.value
                                        record.marketPid = marketPid
                                        record.gamePid = pid
                                        record.serverId = ConfigurationImpl.serverId
                                        record.additionalInfo = additionalInfo
                                        record.receipt = purchaseInfo.originalJson
                                        Market.PurchaseRecord.save(record)
                                    }

                                    finishPurchaseTransaction(result, pid, marketPid, purchaseInfo, listener)
                                }
                            }
                        }
                    } else {
                        // Reached when the product is not in the base-class product info or has no
                        // market pid, usually because shop info was never loaded. The guard is
                        // cleared because nothing else will clear it on this path.
                        LoggerImpl.w("[HiveIAP] LebiStore purchase error: need product info for market pid: $marketPid")
                        Market.Callbacks.notifyPurchase(
                            ResultAPI(
                                ResultAPI.INVALID_PARAM,
                                ResultAPI.Code.IAPNeedShopInitialize,
                                "[HiveIAP] LebiStore purchase error: need product info for market pid"
                            ),
                            null,
                            listener
                        )
                        isPurchasing = false
                    }
                }
            })
        } else {
            // isPurchasing is never set on this path, so only the dialog's dismissal action
            // notifies the listener with IAPNeedLogin.
            LoggerImpl.e("[HiveIAP] LebiStore purchase error: Need to sync to HIVE!")
            val intent = Intent()
            intent.putExtra(
                "hive_ui_activity_orientation",
                if (Util.isPortrait(HiveActivity.recentActivity)) ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            )
            HiveUiActivity.launch(HiveActivity.recentActivity, intent, object : OnActivityLifecycle() {
                lateinit var dialog: LebiStorePurchaseErrorDialog

                override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                    super.onCreate(activity, savedInstanceState)
                    dialog = LebiStorePurchaseErrorDialog(activity) {
                        Market.Callbacks.notifyPurchase(
                            ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.IAPNeedLogin, ""),
                            null,
                            listener
                        )
                        activity.finish()
                    }
                    dialog.show()
                }

                override fun onDestroy(activity: Activity) {
                    if (!isCalledFinish()) dialog.dismiss()
                    super.onDestroy(activity)
                }
            })
        }
    }

    /**
     * Restore runs only when at least one saved PurchaseRecord belongs to HIVE_LEBI. If none do,
     * IAPNothingToRestore is reported synchronously without touching the network.
     */
    override fun restore(listener: Market.RestoreListener) {
        LoggerImpl.v("[HiveIAP] LebiStore restore")
        if (isPurchasing) {
            LoggerImpl.e("[HiveIAP] LebiStore restore error: now Purchasing!")
            Market.Callbacks.notifyRestore(
                ResultAPI(
                    ResultAPI.IN_PROGRESS,
                    ResultAPI.Code.IAPInProgressPurchasing,
                    "[HiveIAP] LebiStore restore error: now Purchasing!"
                ),
                null,
                listener
            )
            return
        }

        // The scan reuses isPurchasing as both the "found a record" flag and the guard for the
        // restore that follows. finishRestoreTransaction clears it on every exit.
        for (record in Market.PurchaseRecord.loadAll()) {
            if (record.marketId == IAP.IAPType.HIVE_LEBI.value) {
                isPurchasing = true
            }
        }

        if (isPurchasing) {
            finishRestoreTransaction(listener)
        } else {
            LoggerImpl.i("[HiveIAP] LebiStore restore transaction is nothing")
            Market.Callbacks.notifyRestore(
                ResultAPI(
                    ResultAPI.RESTORE_NOT_OWNED,
                    ResultAPI.Code.IAPNothingToRestore,
                    "[HiveIAP] LebiStore restore HIVEIAP_RESTORE_NOT_OWNED"
                ),
                null,
                listener
            )
        }
    }

    /**
     * On a new thread, each saved Lebi record's receipt is parsed back into LebiStorePurchaseInfo,
     * rebuilt into a verification request and sent with IAPV2Network.purchaseSync. Verified items
     * are gathered and reported together. Listener callbacks run on this worker thread, not the
     * main looper.
     */
    private fun finishRestoreTransaction(listener: Market.RestoreListener) {
        LoggerImpl.d("[HiveIAP] LebiStore finish restore transaction")

        Thread {
            var restoreError: ResultAPI? = null
            val responsePurchaseList = ArrayList<Triple<IAP.IAPProduct, String, Market.PurchaseRecord>>()

            // Records are loaded again rather than reusing the scan in restore, so records saved
            // or removed in between are reflected.
            val purchaseRecordList = Market.PurchaseRecord.loadAll()
            for (purchaseRecord in purchaseRecordList) {
                if(purchaseRecord.marketId == IAP.IAPType.HIVE_LEBI.value) {
                    var queryInfo: LebiStorePurchaseInfo? = null
                    try {
                        // A receipt that cannot be parsed is logged and marked as
                        // IAPLebiRestoreNetworkError. The record stays saved and is tried again on
                        // the next restore.
                        queryInfo = LebiStorePurchaseInfo(purchaseRecord.receipt)
                    } catch (e: Exception) {
                        LoggerImpl.w("[HiveIAP] LebiStore invalid response data: $e")
                        restoreError = ResultAPI(
                            ResultAPI.NETWORK,
                            ResultAPI.Code.IAPLebiRestoreNetworkError,
                            "[HiveIAP] LebiStore create LebiStorePurchaseInfo, invalid response data: $e"
                        )
                    }

                    if (queryInfo != null) {
                        val receipt = JSONObject()
                        try {
                            val data = JSONObject()
                            data.put(HiveKeys.KEY_uid, queryInfo.uid)
                            data.put(HiveKeys.KEY_vid, queryInfo.vid)
                            val account = HiveLifecycle.getAccount()
                            // vid_type is added only when the receipt's vid matches the currently
                            // signed-in account, because the type is taken from that account.
                            if (queryInfo.vid.toString() == account.vid) {
                                data.put(HiveKeys.KEY_vid_type, account.vidType)
                            }
                            data.put(HiveKeys.KEY_tradeno, queryInfo.tradeNo)
                            data.put(HiveKeys.KEY_billitemid, queryInfo.billItemId)

                            receipt.put(HiveKeys.KEY_receipt, data)
                            receipt.put(HiveKeys.KEY_pid, purchaseRecord.gamePid)
                            receipt.put(HiveKeys.KEY_market_pid, queryInfo.billItemId)
                            receipt.put(HiveKeys.KEY_market_purchase_status, 1)
                            // request_type 2 marks the request as a restore replay;
                            // finishPurchaseTransaction sends 1 for a fresh purchase. Restore also
                            // includes the record's saved server id.
                            receipt.put(HiveKeys.KEY_request_type, 2)
                            receipt.put(HiveKeys.KEY_server_id, purchaseRecord.serverId)
                            receipt.put(HiveKeys.KEY_additionalinfo, purchaseRecord.additionalInfo)

                            IAPV2Network.purchaseSync(receipt) { result, _, product, signature, removeRecord ->
                                LoggerImpl.i("[HiveIAP] LebiStore restore REQUEST_PURCHASE was: $result")

                                // A record is dropped only when the server asks for removal and
                                // returns both a product and a non-blank signature. Otherwise it
                                // stays saved for a later restore.
                                if (removeRecord && product != null && !signature.isNullOrBlank()) {
                                    Market.PurchaseRecord.remove(purchaseRecord)
                                    // The signature field of the in-memory record is set to the
                                    // receipt JSON sent for verification. The match loop below
                                    // copies it into the product's receipt.
                                    purchaseRecord.signature = data.toString()
                                    responsePurchaseList.add(Triple(product, signature, purchaseRecord))
                                }

                                // keep the result with the highest error code
                                if ((restoreError == null) || (restoreError!!.errorCode < result.errorCode)) {
                                    // For example, a stored error with code 100 is replaced by a
                                    // result with code 200, but a later success with a lower code
                                    // does not replace it.
                                    restoreError = result
                                }
                                LoggerImpl.i("[HiveIAP] LebiStore restore finishRestoreTransactionResult : $restoreError")
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            restoreError = ResultAPI(
                                ResultAPI.RESPONSE_FAIL,
                                ResultAPI.Code.IAPFailRestore,
                                "[HiveIAP] LebiStore restore HIVEIAP_PURCHASE_TRANSACTION_ERROR: $e"
                            )
                            LoggerImpl.e("[HiveIAP] LebiStore restore HIVEIAP_PURCHASE_TRANSACTION_ERROR: $e")
                        }
                    } else {
                        LoggerImpl.w("[HiveIAP] LebiStore invalid response data")
                        restoreError = ResultAPI(
                            ResultAPI.NETWORK,
                            ResultAPI.Code.IAPLebiRestoreNetworkError,
                            "[HiveIAP] LebiStore create LebiStorePurchaseInfo, invalid response data"
                        )
                    }
                }
            }

            // If even one record was verified, restore reports success, and errors from other
            // records are dropped from the result.
            if (responsePurchaseList.isNotEmpty()) {
                val products = ArrayList<MarketProduct>()
                val iapProducts = ArrayList<IAP.IAPProduct>()
                val signatures = ArrayList<String>()
                val additionalInfos = ArrayList<String>()
                for ((iapProduct, signature, purchaseRecord) in responsePurchaseList) {
                    // Verified items whose market pid is not in lebiStoreProducts are left out of
                    // the notified lists. The four lists stay index-aligned, but products.size can
                    // be smaller than the count in the log line.
                    for (product in lebiStoreProducts) {
                        if (purchaseRecord.marketPid == product.marketPid) {
                            product.receipt = purchaseRecord.signature
                            products.add(product)
                            iapProducts.add(iapProduct)
                            signatures.add(signature)
                            additionalInfos.add(purchaseRecord.additionalInfo ?: "")
                            break
                        }
                    }
                }

                // The guard is cleared before notifying, so a listener may start a new purchase
                // from inside the callback.
                isPurchasing = false
                LoggerImpl.i("[HiveIAP] LebiStore restore success: ${responsePurchaseList.size}")
                Market.Callbacks.notifyRestoreResult(
                    ResultAPI(
                        ResultAPI.SUCCESS,
                        ResultAPI.Code.Success,
                        "[HiveIAP] LebiStore restore success: ${products.size}"
                    ),
                    products,
                    iapProducts,
                    signatures,
                    additionalInfos,
                    listener
                )
            } else {
                // With nothing verified, the worst error collected is reported. Only when no error
                // was collected at all is it treated as nothing to restore.
                var finishResult = restoreError
                if (finishResult == null) {
                    finishResult = ResultAPI(
                        ResultAPI.RESTORE_NOT_OWNED,
                        ResultAPI.Code.IAPNothingToRestore,
                        "[HiveIAP] LebiStore restore HIVEIAP_RESTORE_NOT_OWNED"
                    )
                    LoggerImpl.i("[HiveIAP] LebiStore restore transaction is nothing.")
                } else {
                    LoggerImpl.w("[HiveIAP] LebiStore restore error: $finishResult")
                }

                isPurchasing = false
                Market.Callbacks.notifyRestore(finishResult, null, listener)
            }
        }.start()
    }

    /**
     * On success, builds a receipt from the helper's purchase info and sends it to
     * IAPV2Network.purchase. That callback clears isPurchasing and notifies the listener. On
     * failure, it sends a fail log and notifies directly. purchaseError decides whether the direct
     * notification at the end runs.
     */
    private fun finishPurchaseTransaction(result: ResultAPI, pid: String, marketPid: String, queryInfo: LebiStorePurchaseInfo?, listener: Market.PurchaseListener) {
        LoggerImpl.d("[HiveIAP] LebiStore finish purchase transaction: $result")

        // Starts as the incoming result, so any path that never hands off to the network callback
        // triggers the final notification.
        var purchaseError: ResultAPI? = result
        if (result.isSuccess && (queryInfo != null)) {
            val receipt = JSONObject()
            try {
                val jObj = JSONObject()
                jObj.put(HiveKeys.KEY_uid, queryInfo.uid)
                jObj.put(HiveKeys.KEY_vid, queryInfo.vid)
                val account = HiveLifecycle.getAccount()
                if (queryInfo.vid.toString() == account.vid) {
                    jObj.put(HiveKeys.KEY_vid_type, account.vidType)
                }
                jObj.put(HiveKeys.KEY_tradeno, queryInfo.tradeNo)
                jObj.put(HiveKeys.KEY_billitemid, queryInfo.billItemId)

                receipt.put(HiveKeys.KEY_receipt, jObj)
                receipt.put(HiveKeys.KEY_pid, pid)
                receipt.put(HiveKeys.KEY_market_pid, queryInfo.billItemId)
                receipt.put(HiveKeys.KEY_market_purchase_status, 1)
                // request_type 1 marks a fresh purchase; status 1 is sent here for success and 0
                // in the fail log below.
                receipt.put(HiveKeys.KEY_request_type, 1)
                receipt.put(HiveKeys.KEY_additionalinfo, listener.additionalInfo)
                IAPV2Network.purchase(receipt) { result, _, iapProduct, signature, removeRecord ->
                    LoggerImpl.i("[HiveIAP] LebiStore onRequestNetworkTaskListener REQUEST_PURCHASE: $result")
                    // The saved record is removed by market id, market pid and game pid, so it no
                    // longer appears in restore.
                    if (removeRecord) {
                        Market.PurchaseRecord.remove(
                            IAP.IAPType.HIVE_LEBI.value,
                            marketPid,
                            pid
                        )
                    }

                    if (result.isSuccess) {
                        var product: MarketProduct? = null
                        // Looks up the product by market pid. On success its receipt is replaced
                        // with the sent receipt JSON, and that product is passed in the result.
                        for (iap in lebiStoreProducts) {
                            if (marketPid == iap.marketPid) {
                                product = iap
                                break
                            }
                        }

                        if (product != null) {
                            product.receipt = jObj.toString()
                            isPurchasing = false
                            Market.Callbacks.notifyPurchaseResult(
                                result,
                                product,
                                iapProduct,
                                signature,
                                listener
                            )
                            // Returns from the IAPV2Network.purchase lambda only, skipping the
                            // fallback notification below so the listener is notified once.
                            return@purchase
                        }
                    }

                    // Reached on a server failure or when no product matches. The listener still
                    // gets the server result and signature, with a null product.
                    isPurchasing = false
                    Market.Callbacks.notifyPurchaseResult(result, null, iapProduct, signature, listener)
                }
                // Cleared only after the request is handed off, so the final block does not notify
                // a second time. An exception before this line leaves purchaseError set.
                purchaseError = null
            } catch (e: Exception) {
                LoggerImpl.e("[HiveIAP] LebiStore HIVEIAP_PURCHASE_TRANSACTION_ERROR: $e")
                purchaseError = ResultAPI(
                    ResultAPI.NEED_RESTORE,
                    ResultAPI.Code.IAPNeedRestore,
                    "[HiveIAP] LebiStore purchase Error : $e"
                )
            }
        } else {
            // Reports the failure to the server for logging only. Its response is just logged, and
            // any exception while building it is swallowed, so it cannot change what the listener
            // receives.
            try {
                val receipt = JSONObject()
                receipt.put(HiveKeys.KEY_receipt, JSONObject.NULL)

                receipt.put(HiveKeys.KEY_pid, pid)
                receipt.put(HiveKeys.KEY_market_pid, marketPid)
                // Status 0 with KEY_market_fail_msg carries the store's failure message;
                // KEY_receipt is sent as JSON null because there is no purchase info.
                receipt.put(HiveKeys.KEY_market_purchase_status, 0)
                receipt.put(HiveKeys.KEY_market_fail_msg, result.message)
                receipt.put(HiveKeys.KEY_request_type, 1)
                receipt.put(HiveKeys.KEY_additionalinfo, listener.additionalInfo)
                IAPV2Network.purchase(receipt) { result, _, _, _, _ ->
                    LoggerImpl.i("[HiveIAP] LebiStore onRequestNetworkTaskListener REQUEST_PURCHASE(Fail log): $result")
                }
            } catch (e: Exception) {
                LoggerImpl.w("[HiveIAP] LebiStore REQUEST_PURCHASE(Fail log) error: $e")
            }
        }

        // Non-null on the failure branch and when building the success receipt threw. In both
        // cases the guard is cleared and the listener is notified with a null product.
        if (purchaseError != null) {
            isPurchasing = false
            Market.Callbacks.notifyPurchase(result, null, listener)
        }
    }

    /**
     * Always answers IAPMarketNotSupportedAPI synchronously with a null market list, because this
     * store does not offer market selection.
     */
    override fun showMarketSelection(listener: IAP.IAPMarketInfoListener) {
        LoggerImpl.v("[HiveIAP] LebiStore showMarketSelection")

        LoggerImpl.w("[HiveIAP] LebiStore showMarketSelection not supported api")
        listener.onIAPMarketInfo(
            ResultAPI(
                ResultAPI.NOT_SUPPORTED,
                ResultAPI.Code.IAPMarketNotSupportedAPI,
                "[HiveIAP] LebiStore showMarketSelection not supported api"
            ),
            null
        )
    }
}

/*
 * Sends the in-app purchase requests (market, shop, shop badge, purchase, purchase check) to the
 * server and turns each JSON answer into typed results for a callback. Every request first gets
 * the shared device, app and account fields from setBasePostBody, then any caller-supplied fields,
 * and is then sent through a Protocol of the matching response type. The asynchronous requests
 * parse the answer inside the Protocol callback and post the user callback to the main looper,
 * while purchaseSync waits for the answer and calls back on the calling thread. toResultAPI turns
 * the server's numeric result into a ResultAPI, but a local parse error found while reading a
 * successful answer takes its place.
 */
package com.galvivo.iapv2

import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hiveprotocol.Protocol
import com.prilerex.hiveprotocol.iapv2.IapV2
import com.prilerex.hiveprotocol.iapv2.Market
import com.prilerex.hiveprotocol.iapv2.Purchase
import com.prilerex.hiveprotocol.iapv2.PurchaseCheck
import com.prilerex.hiveprotocol.iapv2.Shop
import com.prilerex.hiveprotocol.iapv2.ShopBadge
import com.galvivo.Configuration
import com.galvivo.IAP
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.auth.AuthKeys
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.standalone.HiveLifecycle
import org.json.JSONObject
import java.util.ArrayList
import java.util.Random

object IAPV2Network {
    /**
     * Tells whether Google services can be used: false at once if the com.android.vending package
     * is not installed, otherwise whatever Android.isGooglePlayServicesAvailable returns. The
     * callback runs exactly once, on the worker thread started here and not on the caller's
     * thread.
     */
    private fun checkGoogleService(context: Context, callback: (isGooresult: Boolean) -> Unit) {
        LoggerImpl.i("[HiveIAPNetwork] checkGoogleService")
        // The package lookup and the availability check run on a plain new Thread so the caller is
        // not kept waiting for them.
        Thread(Runnable {
            val packageManager = context.packageManager
            try {
                // getPackageInfo throws NameNotFoundException when the package is absent, and that
                // exception is the only signal used here; the returned info is ignored.
                packageManager.getPackageInfo("com.android.vending" ,0)
            } catch (e: PackageManager.NameNotFoundException) {
                LoggerImpl.w("[HiveIAPNetwork] CheckGoogleService, Device does not have package com.android.vending")
                callback(false)
                // Returning from the Runnable here skips the Play Services check, so the callback
                // cannot be called a second time.
                return@Runnable
            }
            val isGooresult = Android.isGooglePlayServicesAvailable(context)
            LoggerImpl.i("[HiveIAPNetwork] CheckGoogleService, isGooglePlayServicesAvailable: $isGooresult")
            callback(isGooresult)
        }).start()
    }

    /**
     * Each value string is sent as the api parameter and tells the server which command the
     * request body is for.
     */
    enum class REQUEST_NETWORK_API(val value: String) {
        REQUEST_MARKET("market"),
        REQUEST_SHOP("shop"),
        REQUEST_SHOP_BADGE("shop_badge"),
        REQUEST_PURCHASE("purchase"),
        REQUEST_PURCHASE_CHECK("purchase_check")
    }

    /**
     * Writes the fields common to every request into the given protocol and returns that same
     * object, so callers add their own fields after these. The account and device values are read
     * at call time, so a request built before a login change carries the old session keys.
     */
    internal fun setBasePostBody(protocol: Protocol<*>, requestCmd: REQUEST_NETWORK_API): Protocol<*> {
        LoggerImpl.i("[HiveIAPNetwork] basePostBody")
        val did = Property.INSTANCE.getValue(AuthKeys.DID)
        val auth = HiveLifecycle.getAccount()
        protocol.setParam(HiveKeys.KEY_api, requestCmd.value)
        // A selected market id of 0 is sent as JSON null instead of the number 0; any other id is
        // sent as is.
        protocol.setParam(
            HiveKeys.KEY_market_id, if (MarketSettings.selectedMarketId() == 0) JSONObject.NULL else MarketSettings.selectedMarketId()
        )
        protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
        protocol.setParam(HiveKeys.KEY_appversion, Android.appVersion)
        protocol.setParam(HiveKeys.KEY_did, did)
        protocol.setParam(HiveKeys.KEY_country, Android.country)
        protocol.setParam(HiveKeys.KEY_vid_type, auth.vidType)
        protocol.setParam(HiveKeys.KEY_vid, auth.vid)
        protocol.setParam(HiveKeys.KEY_uid, auth.uid)
        protocol.setParam(HiveKeys.KEY_vid_sessionkey, auth.accessToken)
        protocol.setParam(HiveKeys.KEY_uid_sessionkey, auth.uidSession)
        protocol.setParam(HiveKeys.KEY_device_model, Android.deviceModel)
        protocol.setParam(HiveKeys.KEY_os_version, Android.getOSVersion())
        protocol.setParam(HiveKeys.KEY_os_api_level, Android.getOSVersionCode())
        // The api version field is always 1 for every command in this object.
        protocol.setParam(HiveKeys.KEY_api_ver, 1)

        return protocol
    }

    /**
     * Builds the market request only after the Google service check finishes, because its result
     * goes into the body as google_service_available. market_list and market_select_url stay null
     * unless the answer succeeded and was parsed.
     */
    fun market(callback: (result: ResultAPI, iapMarket: Market, market_list: ArrayList<MarketSettings.Item>?, market_select_url: String?) -> Unit) {
        val protocol = Protocol<Market>()
        val handler = Handler(Looper.getMainLooper())
        val context = Configuration.getContext()
        // A random number from 0 to 99998 that only tags this request's log line.
        val key = Random().nextInt(99999)
        // Runs on the checkGoogleService worker thread, so the body is built and the request is
        // sent from there, not from the caller's thread.
        val internalRequest = { isGooresult: Boolean ->
            LoggerImpl.i("[HiveIAPNetwork] [$key] internalRequestNetwork")
            setBasePostBody(protocol, REQUEST_NETWORK_API.REQUEST_MARKET)
            protocol.setParam(HiveKeys.KEY_google_service_available, isGooresult)
            protocol.setParam(HiveKeys.KEY_ios_service_available, false) // android는 false 고정
            protocol.request {
                var responseAPIExceptionResult: ResultAPI? = null
                var market_list: ArrayList<MarketSettings.Item>? = null
                var market_select_url: String? = null

                // A failed answer is not parsed: the lists stay null and the result comes only
                // from toResultAPI.
                if (it.response.isSuccess) {
                    try {
                        var jsonArray = it.response.contentJSONObject.optJSONArray("market_list")
                        if (jsonArray != null) {
                            // The list is assigned before the loop fills it, so an exception at,
                            // say, the third item still passes the two items already added,
                            // together with the IAPV4ResponseError result.
                            market_list =
                                ArrayList<MarketSettings.Item>()
                            var i = 0
                            val size = jsonArray.length()
                            while (i < size) {
                                market_list.add(MarketSettings.Item(jsonArray.getJSONObject(i++).toString()))
                            }
                        } else {
                            // A success answer with no market_list array becomes
                            // IAPV4EmptyMarketList, yet market_select_url is still read below.
                            responseAPIExceptionResult =
                                ResultAPI(
                                    ResultAPI.RESPONSE_FAIL,
                                    ResultAPI.Code.IAPV4EmptyMarketList,
                                    "market list is empty"
                                )
                        }

                        // optString gives an empty string, not null, when the key is missing, so a
                        // parsed success answer always yields a non-null URL.
                        market_select_url = it.response.contentJSONObject.optString("market_select_url")
                    } catch (e: Exception) {
                        val resultString = "create ResponseMarket Exception: " + e + ", \noriginal: " + it.response
                        LoggerImpl.w(resultString)
                        responseAPIExceptionResult = ResultAPI(
                            ResultAPI.NETWORK,
                            ResultAPI.Code.IAPV4ResponseError,
                            resultString
                        )
                    }
                }

                // The user callback is posted to the main looper, so it runs on the UI thread
                // whatever thread delivered the answer.
                handler.post {
                    callback(
                        responseAPIExceptionResult ?: it.response.toResultAPI(),
                        it,
                        market_list,
                        market_select_url
                    )
                }
            }
        }
        // Nothing is sent until the service check calls internalRequest.
        checkGoogleService(context, internalRequest)
    }

    /**
     * Sends the shop request with the caller's JSON fields and returns the answer's "shop" object
     * as an IAP.IAPShop. A success answer without "shop" gives RESPONSE_FAIL with IAPNetworkError,
     * and an exception while building IAPShop gives IAPV4ResponseError.
     */
    fun shop(
        `object`: JSONObject?,
        callback: (
            result: ResultAPI,
            iapShop: Shop,
            iapShopInfo: IAP.IAPShop?
        ) -> Unit
    ) {
        val protocol = Protocol<Shop>()
        val handler = Handler(Looper.getMainLooper())
        val key = Random().nextInt(99999)
        LoggerImpl.i("[HiveIAPNetwork] [$key] internalRequestNetwork")
        setBasePostBody(protocol, REQUEST_NETWORK_API.REQUEST_SHOP)
        // Every key of the caller's object is copied into the body after the base fields; a null
        // object adds nothing.
        `object`?.run {
            `object`.keys().forEach {
                protocol.setParam(it, `object`.opt(it))
            }
        }
        protocol.request {
            var responseAPIExceptionResult: ResultAPI? = null
            var iapShopInfo: IAP.IAPShop? = null
            if (it.response.isSuccess) {
                try {
                    // optJSONObject returns null both when "shop" is missing and when it is not an
                    // object, and both cases lead to the "shop info is empty" result.
                    val shop = it.response.contentJSONObject.optJSONObject("shop")
                    if (shop != null) {
                        iapShopInfo = IAP.IAPShop(shop.toString())
                    } else {
                        responseAPIExceptionResult = ResultAPI(
                            ResultAPI.RESPONSE_FAIL,
                            ResultAPI.Code.IAPNetworkError,
                            "shop info is empty"
                        )
                    }

                } catch (e: Exception) {
                    val resultString = "create ResponseShop Exception: " + e + ", \noriginal: " + it.response
                    LoggerImpl.w(resultString)
                    responseAPIExceptionResult = ResultAPI(
                        ResultAPI.NETWORK,
                        ResultAPI.Code.IAPV4ResponseError,
                        resultString
                    )
                }
            }
            // A local parse result replaces the server's result, so a server success with an
            // unusable shop is reported as a failure.
            handler.post {
                callback(
                    responseAPIExceptionResult ?: it.response.toResultAPI(),
                    it,
                    iapShopInfo
                )
            }
        }
    }

    /** The shop's badge of a location: the "shop" of the answer, without its products. */
    fun shopBadge(`object`: JSONObject?, callback: (result: ResultAPI, iapShopBadge: ShopBadge, iapShopInfo: IAP.IAPShop?) -> Unit) {
        // Follows the same flow as shop but with the shop_badge command and no log key; a success
        // answer missing "shop" gives "badge info is empty".
        val protocol = Protocol<ShopBadge>()
        val handler = Handler(Looper.getMainLooper())
        setBasePostBody(protocol, REQUEST_NETWORK_API.REQUEST_SHOP_BADGE)
        // The safe calls skip the copy when the object is null, so null and an empty object send
        // the same body.
        `object`?.keys()?.forEach { protocol.setParam(it, `object`.opt(it)) }
        protocol.request {
            var responseAPIExceptionResult: ResultAPI? = null
            var iapShopInfo: IAP.IAPShop? = null
            if (it.response.isSuccess) {
                val shop = it.response.contentJSONObject.optJSONObject("shop")
                if (shop != null) iapShopInfo = IAP.IAPShop(shop.toString())
                else responseAPIExceptionResult = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPNetworkError, "badge info is empty")
            }
            handler.post { callback(responseAPIExceptionResult ?: it.response.toResultAPI(), it, iapShopInfo) }
        }
    }

    /**
     * Sends a purchase request and reads the product, the transaction id and whether the
     * transaction counts as finished from a successful answer. On a failed answer the callback
     * gets a null product, a null id and false.
     */
    fun purchase(
        `object`: JSONObject?,
        callback: (
            result: ResultAPI,
            iapPurchase: Purchase,
            purchaseProduct: IAP.IAPProduct?,
            transactionId: String?,
            isTransactionFinish: Boolean
        ) -> Unit
    ) {
        val protocol = Protocol<Purchase>()
        val handler = Handler(Looper.getMainLooper())
        val key = Random().nextInt(99999)
        LoggerImpl.i("[HiveIAPNetwork] [$key] internalRequestNetwork")
        setBasePostBody(protocol, REQUEST_NETWORK_API.REQUEST_PURCHASE)
        `object`?.run {
            `object`.keys().forEach {
                protocol.setParam(it, `object`.opt(it))
            }
        }
        protocol.request {
            var responseAPIExceptionResult: ResultAPI? = null
            var purchaseProduct: IAP.IAPProduct? = null
            var transactionId: String? = null
            var isTransactionFinish = false

            if (it.response.isSuccess) {
                try {
                    //상품 등록 성공시
                    val product = it.response.contentJSONObject.optJSONObject("product")
                    // A missing "product" is not an error: the purchase result still comes from
                    // the server code and the product is just null.
                    purchaseProduct = if (product != null) {
                        IAP.IAPProduct(product.toString())
                    } else {
                        null
                    }
                    // optString makes the transaction id an empty string, not null, when the key
                    // is missing from a successful answer.
                    transactionId = it.response.contentJSONObject.optString("hiveiap_transaction_id")
                    // The transaction is finished when is_restore is missing or empty, or when the
                    // server result is 0; a non-empty is_restore with a nonzero result gives
                    // false.
                    isTransactionFinish = (it.response.contentJSONObject.optString("is_restore") == "" || it.response.iapV2Result == 0)
                } catch (e: Exception) {
                    val resultString = "create ResponsePurchase Exception: " + e + ", \noriginal: " + it.response
                    LoggerImpl.w(resultString)
                    responseAPIExceptionResult = ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.IAPV4ResponseError, resultString)
                }
            }
            handler.post {
                callback(
                    responseAPIExceptionResult ?: it.response.toResultAPI(),
                    it,
                    purchaseProduct,
                    transactionId,
                    isTransactionFinish
                )
            }
        }
    }

    /**
     * Same parsing as purchase, but the request is made with the blocking protocol.request(), so
     * the calling thread waits for the answer and must not be the main thread if that thread has
     * to stay free.
     */
    fun purchaseSync(
        `object`: JSONObject?,
        callback: (
            result: ResultAPI,
            iapPurchase: Purchase,
            purchaseProduct: IAP.IAPProduct?,
            transactionId: String?,
            isTransactionFinish: Boolean
        ) -> Unit
    ) {
        val protocol = Protocol<Purchase>()
        val handler = Handler(Looper.getMainLooper())
        val key = Random().nextInt(99999)
        LoggerImpl.i("[HiveIAPNetwork] [$key] internalRequestNetwork")
        setBasePostBody(protocol, REQUEST_NETWORK_API.REQUEST_PURCHASE)
        `object`?.run {
            `object`.keys().forEach {
                protocol.setParam(it, `object`.opt(it))
            }
        }
        // The blocking request returns the response object itself, which is cast to Purchase to
        // read its response.
        val iapPurchase = protocol.request() as Purchase

        var responseAPIExceptionResult: ResultAPI? = null
        var purchaseProduct: IAP.IAPProduct? = null
        var transactionId: String? = null
        var isTransactionFinish = false
        if (iapPurchase.response.isSuccess) {
            try {
                //상품 등록 성공시
                val product = iapPurchase.response.contentJSONObject.optJSONObject("product")
                purchaseProduct = if (product != null) {
                    IAP.IAPProduct(product.toString())
                } else {
                    null
                }
                transactionId = iapPurchase.response.contentJSONObject.optString("hiveiap_transaction_id")
                isTransactionFinish = (iapPurchase.response.contentJSONObject.optString("is_restore") == "" || iapPurchase.response.iapV2Result == 0)
            } catch (e: Exception) {
                val resultString = "create ResponsePurchase Exception: " + e + ", \noriginal: " + iapPurchase.response
                LoggerImpl.w(resultString)
                responseAPIExceptionResult = ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.IAPV4ResponseError, resultString)
            }
        }
        // No handler post here: the callback runs on the thread that called purchaseSync, right
        // after the answer is parsed.
        callback(
                responseAPIExceptionResult ?: iapPurchase.response.toResultAPI(),
                iapPurchase,
                purchaseProduct,
                transactionId,
                isTransactionFinish
        )
    }

    /**
     * Sends the purchase check and passes the raw PurchaseCheck with its converted result; no
     * field of the answer is parsed here.
     */
    fun purchaseCheck(
        `object`: JSONObject?,
        callback: (
                result: ResultAPI,
                iapPurchaseCheck: PurchaseCheck
        ) -> Unit
    ) {
        val protocol = Protocol<PurchaseCheck>()
        val handler = Handler(Looper.getMainLooper())
        val key = Random().nextInt(99999)
        LoggerImpl.i("[HiveIAPNetwork] [$key] internalRequestNetwork")
        setBasePostBody(protocol, REQUEST_NETWORK_API.REQUEST_PURCHASE_CHECK)
        `object`?.run {
            `object`.keys().forEach {
                protocol.setParam(it, `object`.opt(it))
            }
        }
        protocol.request {
            handler.post {
                callback(it.response.toResultAPI(), it)
            }
        }
    }

    /**
     * Maps the server's iapV2Result to a ResultAPI category and code; every case except -1 carries
     * the server's iapV2ResultMsg as the message.
     */
    fun IapV2.IapV2Response.toResultAPI(): ResultAPI {
        // -1 is the one case that takes its message from result.message instead of the server's
        // message and reports NETWORK with IAPNetworkError.
        val mResultAPI: ResultAPI = when (this.iapV2Result) {
            -1 -> ResultAPI(
                ResultAPI.NETWORK,
                ResultAPI.Code.IAPNetworkError,
                this.result.message
            )
            0 -> ResultAPI(
                ResultAPI.SUCCESS,
                ResultAPI.Code.Success,
                this.iapV2ResultMsg
            )
            1000008 -> ResultAPI(
                ResultAPI.BLACKLIST,
                ResultAPI.Code.IAPBlockedUser,
                this.iapV2ResultMsg
            )
            1000519 -> ResultAPI(
                ResultAPI.ITEM_PENDING,
                ResultAPI.Code.IAPPlayStorePending,
                this.iapV2ResultMsg
            )
            1000513 -> ResultAPI(
                ResultAPI.DEVELOPER_ERROR,
                ResultAPI.Code.IAPPromoCodeMatchMultiMarketPID,
                this.iapV2ResultMsg
            )
            1000514 -> ResultAPI(
                ResultAPI.DEVELOPER_ERROR,
                ResultAPI.Code.IAPPromoCodeNotMatchMarketPID,
                this.iapV2ResultMsg
            )
            1000515 -> ResultAPI(
                ResultAPI.DUPLICATED_PROMOTION_CODE,
                ResultAPI.Code.IAPPromoCodeAlreadyUsed,
                this.iapV2ResultMsg
            )
            // Any result not listed here, including codes the server may add later, becomes
            // RESPONSE_FAIL with IAPServerDefaultError.
            1000516 -> ResultAPI(
                ResultAPI.NETWORK,
                ResultAPI.Code.IAPAppleReceiptNotConnected,
                this.iapV2ResultMsg
            )

            else -> ResultAPI(
                ResultAPI.RESPONSE_FAIL,
                ResultAPI.Code.IAPServerDefaultError,
                this.iapV2ResultMsg
            )
        }
        return mResultAPI
    }
}

/*
 * Builds in-app purchase requests for a server and turns the replies into results for callers.
 * Every request starts with setBasePostBody, which fills in shared account, device and market
 * fields; the calling method then adds its own parameters. The Protocol request callback parses
 * the reply. market, product and signature pass their outcome to the caller on the main thread
 * through a Handler. purchase gives the caller nothing back: it either sends revenue to analytics
 * or passes the raw request to IAPV4LogSender. market first checks on a background thread whether
 * the Play Store and Google Play services are present, and sends that flag with the request.
 */
package com.galvivo.iapv4

import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveCoreInitProvider
import com.prilerex.hivecore.HiveKeys.*
import com.prilerex.hiveprotocol.Protocol
import com.prilerex.hiveprotocol.iapv4.IapV4
import com.prilerex.hiveprotocol.iapv4.Market
import com.prilerex.hiveprotocol.iapv4.Product
import com.prilerex.hiveprotocol.iapv4.Purchase
import com.prilerex.hiveprotocol.iapv4.Signature
import com.galvivo.IAPV4
import com.galvivo.IAPV4.IAPV4Product
import com.galvivo.IAPV4.IAPV4Receipt
import com.galvivo.ResultAPI
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.analytics.AnalyticsImpl.AnalyticsRevenue
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Android
import com.galvivo.iapv4.IAPV4Impl.IAPV4Market
import com.galvivo.standalone.HiveLifecycle
import org.json.JSONArray
import org.json.JSONObject
import java.util.Random

internal object IAPV4Network {

    /**
     * Each constant's value is sent as the api parameter, which picks the server operation that
     * runs.
     */
    enum class REQUEST_NETWORK_API(val value: String) {
        REQUEST_MARKET("market"),
        REQUEST_PRODUCT("product"),
        REQUEST_PRE_PURCHASE("pre-purchase"),
        REQUEST_PURCHASE("purchase"),
        REQUEST_POST_PURCHASE("post-purchase"),
        REQUEST_SIGNATURE("signature")
    }

    /**
     * The check runs on a new thread, so the callback is called off the caller's thread. It
     * reports false when the com.android.vending package is not installed; otherwise it reports
     * what Android.isGooglePlayServicesAvailable returns.
     */
    private fun checkGoogleService(context: Context, callback: (Boolean) -> Unit) {
        LoggerImpl.i("[HiveIAPNetwork] checkGoogleService")

        Thread {
            val packageManager = context.getPackageManager()
            try {
                packageManager.getPackageInfo("com.android.vending", 0)
            } catch (e: PackageManager.NameNotFoundException) {
                LoggerImpl.w("[HiveIAPNetwork] CheckGoogleService, Device does not have package com.android.vending")
                callback(false)
                return@Thread
            }

            val availability = Android.isGooglePlayServicesAvailable(context)
            LoggerImpl.i("[HiveIAPNetwork] CheckGoogleService, isGooglePlayServicesAvailable: $availability")
            callback(availability)
        }.start()
    }

    /**
     * Changes the given protocol in place and returns it. Account fields are read at call time, so
     * each request carries the login state of the moment it is built.
     */
    private fun setBasePostBody(protocol: Protocol<*>, requestCmd: REQUEST_NETWORK_API): Protocol<*> {
        LoggerImpl.i("[HiveIAPNetwork] basePostBody")

        val did = HiveLifecycle.account.did
        val account = HiveLifecycle.account
        val market = IAPV4Impl
        return protocol.apply {
            setParam(KEY_api, requestCmd.value)
            // A selectedMarket of 0 is sent as JSON null instead of the number.
            setParam(KEY_market_id, if (market.selectedMarket == 0) JSONObject.NULL else market.selectedMarket)
            setParam(KEY_appid, Configuration.getAppId())
            setParam(KEY_appversion, Android.getAppVersion())
            setParam(KEY_did, did)
            setParam(KEY_country, Android.getCountry())
            setParam(KEY_vid_type, account.vidType)

            // Fall back to the uid when the vid is missing.
            setParam(KEY_vid, account.vid)
            // The uid replaces the vid only when the vid is null or blank and the uid is not. For
            // example, vid "" and uid "123" sends vid "123". If both are blank, the blank vid
            // stays.
            if(account.vid.isNullOrBlank()) {
                if(!account.uid.isNullOrBlank()) {
                    setParam(KEY_vid, account.uid)
                }
            }

            setParam(KEY_uid, account.uid)
            setParam(KEY_vid_sessionkey, account.accessToken)
            setParam(KEY_uid_sessionkey, account.uidSession)

            setParam(KEY_device_model, Android.getDeviceModel())
            setParam(KEY_os_version, Android.getOSVersion())
            setParam(KEY_os_api_level, Android.getOSVersionCode())
            setParam(KEY_api_ver, 2)
        }
    }

    /**
     * Maps iapV4Result as follows: -1 becomes a network error carrying the transport message, and
     * 0 becomes success. Any other value, such as 1000503, becomes a server response error
     * carrying the server's own message.
     */
    private fun toResultAPI(response: IapV4.IapV4Response): ResultAPI {
        return when (response.iapV4Result) {
            -1 ->
                ResultAPI(
                    ResultAPI.NETWORK,
                    ResultAPI.Code.IAPV4NetworkError,
                    response.result.message
			    )

            0 ->
                ResultAPI(
                    ResultAPI.SUCCESS,
                    ResultAPI.Code.Success,
                    response.iapV4ResultMsg
			)

            else ->
                ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.IAPV4ServerResponseError,
                    response.iapV4ResultMsg
			)
        }
    }

    /**
     * @param pidType : sent to the server as market_pid_type.
     */
    fun market(pidType: String, callback: (ResultAPI, Market, ArrayList<IAPV4Market>?, String?) -> Unit): Unit {
        val protocol = Protocol<Market>()
        val handler = Handler(Looper.getMainLooper())

        val context = HiveCoreInitProvider.initContext
        // Random number from 0 to 99998, used only to tag the log line for this call.
        val order = Random().nextInt(99999)
        // The whole request is built and sent inside this callback, so it runs on the checking
        // thread and not on the caller's.
        checkGoogleService(context) { isGoogleServiceAvailable ->
            LoggerImpl.i("[HiveIAPNetwork] [$order] internalRequestNetwork")

            setBasePostBody(protocol, REQUEST_NETWORK_API.REQUEST_MARKET)
            protocol
                .apply {
                    setParam(KEY_market_pid_type, pidType)
                    setParam(KEY_google_service_available, isGoogleServiceAvailable)
                    setParam(KEY_ios_service_available, false)

                    request { response ->
                        var result: ResultAPI? = null
                        var iapMarketList: ArrayList<IAPV4Market>? = null
                        var marketSelectUrl: String? = null
                        // When the transport failed, nothing is parsed. Both outputs stay null and
                        // the result comes from toResultAPI.
                        if (response.response.isSuccess) {
                            try {
                                val marketList: JSONArray? = response.response.getContentJSONObject().optJSONArray("market_list")
                                if (marketList != null) {
                                    val size: Int = marketList.length()
                                    iapMarketList = ArrayList()
                                    for (i in 0 until size) {
                                        val item = marketList.getJSONObject(i).toString()
                                        val marketInfo = IAPV4Market(item)

                                        // Every ONESTORE entry gets the same license key, read
                                        // from the top level of the content and not from the entry
                                        // itself.
                                        if (marketInfo.iapType == IAPV4.IAPV4Type.ONESTORE) {
                                            val licenseKey = response.response.getContentJSONObject().optString("onestore_license_key") //마켓 라이센스키 할당.
                                            marketInfo.licenseKey = licenseKey
                                        }

                                        iapMarketList.add(marketInfo)
                                    }
                                } else {
                                    // A missing market_list sets an error, but market_select_url
                                    // is still read. An empty array gives an empty list and no
                                    // error.
                                    result = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4EmptyMarketList, "market list is empty")
                                }
                                marketSelectUrl = response.response.getContentJSONObject().optString("market_select_url")
                            } catch (e: Exception) {
                                val errorMessage = "create ResponseMarket Exception: $e, \noriginal: ${response.response}"
                                LoggerImpl.w(errorMessage)
                                result = ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.IAPV4ResponseError, errorMessage)
                            }
                        }

                        //Main Thread
                        handler.post {
                            callback(result ?: toResultAPI(response.response), response, iapMarketList, marketSelectUrl)
                        }
                    }
                }
        }
    }

    /**
     * Unlike market, this skips the Google service check and builds the request on the calling
     * thread.
     */
    fun product(pidType: String, jsonObj: JSONObject?, callback: (ResultAPI, Product, ArrayList<IAPV4Product>?) -> Unit): Unit {
        val protocol = Protocol<Product>()
        val handler = Handler(Looper.getMainLooper())

        val order = Random().nextInt(99999)
        LoggerImpl.i("[HiveIAPNetwork] [$order] internalRequestNetwork")

        setBasePostBody(protocol, REQUEST_NETWORK_API.REQUEST_PRODUCT)
        protocol
            .apply {
                setParam(KEY_market_pid_type, pidType)

                // Copies every key of jsonObj as a top-level parameter after the base fields. A
                // null jsonObj adds nothing.
                jsonObj?.keys()?.forEach { key -> setParam(key, jsonObj.opt(key)) }

                request { response ->
                    var result: ResultAPI? = null
                    var iapV4ProductList: ArrayList<IAPV4Product>? = null
                    if (response.response.isSuccess) {
                        try {
                            val productList: JSONArray? = response.response.getContentJSONObject().optJSONArray("product_list")
                            if (productList != null) {
                                val size: Int = productList.length()
                                iapV4ProductList = ArrayList()
                                for (i in 0 until size) {
                                    val item = productList.getJSONObject(i).toString()
                                    iapV4ProductList.add(IAPV4Product(item))
                                }
                            } else {
                                // A missing product_list gives IAPV4EmptyProductList. An empty
                                // array gives an empty list and whatever toResultAPI returns.
                                result = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4EmptyProductList, "product info is empty")
                            }
                        } catch (e: Exception) {
                            val errorMessage = "create ResponseProduct Exception: $e, \noriginal: ${response.response}"
                            LoggerImpl.w(errorMessage)
                            result = ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.IAPV4ResponseError, errorMessage)
                        }
                    }

                    //MainThread
                    handler.post {
                        callback(result ?: toResultAPI(response.response), response, iapV4ProductList)
                    }
                }
            }
    }

    /**
     * Nothing is returned to the caller; requestCmd picks which purchase stage the server handles.
     */
    fun purchase(requestCmd: REQUEST_NETWORK_API, jsonObj: JSONObject?, iapV4Receipt: IAPV4Receipt? = null): Unit {
        val protocol = Protocol<Purchase>()
        setBasePostBody(protocol, requestCmd)
        jsonObj?.keys()?.forEach { key -> protocol.setParam(key, jsonObj.opt(key)) }

        protocol.request { purchase ->
            var analyticsRevenue: AnalyticsRevenue? = null
            // Revenue is built only for post-purchase calls that carry a receipt.
            if (iapV4Receipt != null && requestCmd == REQUEST_NETWORK_API.REQUEST_POST_PURCHASE) {
                analyticsRevenue = IAPV4Impl.createAnalyticsRevenue(iapV4Receipt)
            }

            // When sendAnalyticsRevenue returns false (a network failure or an unlisted server
            // code), the request's URL, body and revenue go to IAPV4LogSender.offer. A failure
            // there is only logged.
            if (!sendAnalyticsRevenue(purchase.response.iapV4Result, analyticsRevenue)) {
                try {
                    IAPV4LogSender.offer(
                        url = purchase.coreRequest.url,
                        body = String(purchase.coreRequest.body),
                        analyticsRevenue = analyticsRevenue
			        )
                } catch (e: Exception) {
                    LoggerImpl.w("[HiveIAPNetwork] ${requestCmd} Exception: $e")
                }
            }
        }
    }

    /**
     * Returns true when no further handling is needed. For 0, revenue is sent first if present.
     * For 1000503 and 1000512, true is returned without sending revenue. Returns false for -1 and
     * every other code. For example, result 1000512 with a revenue object returns true, sends no
     * event and triggers no offer.
     */
    internal fun sendAnalyticsRevenue(iapV4Result: Int, analyticsRevenue: AnalyticsRevenue?): Boolean {
        LoggerImpl.iL("[HiveIAPNetwork] sendAnalyticsRevenue - iapV4Result: $iapV4Result, analyticsRevenue: $analyticsRevenue")
        LoggerImpl.iR("[HiveIAPNetwork] sendAnalyticsRevenue - iapV4Result: $iapV4Result, analyticsRevenue: ")
        when (iapV4Result) {
            0 -> {
                if(analyticsRevenue != null) {
                    AnalyticsImpl.sendRevenueEvent(analyticsRevenue)
                }
                return true
            }

            -1 /* network */ -> {
                return false
            }

            1000503,
            1000512 -> {
                return true
            }

            else -> {
                return false
            }
        }
    }

    /**
     * The callback receives the signature field on the main thread. It receives null when the
     * transport failed or parsing threw, and an empty string when the field is absent, because
     * optString returns "" for a missing key.
     */
    fun signature(requestCmd: REQUEST_NETWORK_API, jsonObj: JSONObject?, callback: (String?) -> Unit): Unit {
        val protocol = Protocol<Signature>()
        val handler = Handler(Looper.getMainLooper())

        setBasePostBody(protocol, requestCmd)
        // Copies every key of jsonObj into the request after the base fields; a null jsonObj adds
        // nothing.
        jsonObj?.keys()?.forEach { key -> protocol.setParam(key, jsonObj.opt(key)) }

        protocol.request { response ->
            var purchaseSignature: String? = null
            if (response.response.isSuccess) {
                try {
                    purchaseSignature = response.response.getContentJSONObject().optString("signature")
                } catch (e: Exception) {
                    val errorMessage = "create ResponseSignature Exception: $e, \noriginal: ${response.response}"
                    LoggerImpl.w(errorMessage)
                }
            }

            //MainThread
            handler.post {
                callback(purchaseSignature)
            }
        }
    }
}

/*
 * Connects the OneStoreIapPlugin to the BaseMarketAPI contract. initialize loads the product
 * catalogue for the market app id, purchase sends a payment request for one item, and restore
 * replays a store response saved on the device. Both purchase and restore end in
 * finishPurchaseTransaction. On failure it only logs the outcome to the server through
 * HiveIAPNetwork. On success it sends the rebuilt store response to the server's REQUEST_PURCHASE
 * call and reports that answer to the listener on the main thread. A successful store payment is
 * written to HiveIAPProperties before the server call and cleared once the server confirms it, so
 * an interrupted purchase can later be finished by restore. The isPurchasing flag is shared by
 * purchase and restore and lets only one transaction run at a time.
 */
package com.daldavel.module.hiveiap.onestore;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.daldavel.module.hiveiap.BaseMarketAPI;
import com.daldavel.module.hiveiap.Constants;
import com.daldavel.module.hiveiap.HiveIAP;
import com.daldavel.module.hiveiap.HiveIAPInterface;
import com.daldavel.module.hiveiap.HiveIAPNetwork;
import com.daldavel.module.hiveiap.HiveIAPProperties;
import com.daldavel.module.hiveiap.HiveIAPResult;
import com.daldavel.module.hiveiap.HiveIAPUser;
import com.daldavel.module.hiveiap.Market;
import com.daldavel.module.hiveiap.MarketProduct;
import com.daldavel.module.hiveiap.Product;
import com.daldavel.module.manager.ModuleManager;
import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;

import d.k.a.OneStoreIapPlugin;
import d.k.a.OneStoreIapResponse;
import d.k.a.RequestMode;
import d.k.a.o.OneStoreRequest;
import d.k.a.o.OneStoreResponseParser;
import d.k.a.q.OneStoreResponse;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OneStore extends BaseMarketAPI {
    public static final Logger logger = LoggerGroup.createLogger("HiveIAP");

    /**
     * Filled lazily by getInstance; every later getInstance call returns this same object.
     */
    public static OneStore mOneStore = null;
    /**
     * Catalogue built from the last successful product info response, one entry per product in
     * response order; it stays null until initialize succeeds. shopInfo reads it, and the purchase
     * result handler searches it by market pid to attach the receipt.
     */
    public OneStoreProduct[] oneStoreProducts = null;
    /**
     * Set by initialize from the server state; true selects the plugin's "development" mode, false
     * its "release" mode, for both product info and payment requests.
     */
    public boolean isSdkDevelop = false;
    /**
     * Guard shared by purchase and restore: set when a payment or restore starts and cleared just
     * before its result is reported, so a second request arriving meanwhile is refused at once.
     */
    public boolean isPurchasing = false;

    /**
     * Only stores the activity and market config used by every later call; no plugin work starts
     * until initialize.
     */
    public OneStore(Activity activity, Market market){
        logger.v("[HiveIAP] create OneStore");
        this.activity = activity;
        this.market = market;
    }

    /**
     * The first caller's activity and market are kept, and the arguments of any later call are
     * ignored because the stored instance is returned as it is.
     */
    public static OneStore getInstance(Activity activity, Market market) {
        logger.v("[HiveIAP] OneStore getInstance");

        if( null == mOneStore ){
            mOneStore = new OneStore(activity, market);
        }
        return mOneStore;
    }

    @Override
    public void destroy() {
        logger.v("[HiveIAP] OneStore destroy");

        isInitialized = false;
        isPurchasing = false;
        super.destroy();
    }

    @Override
    public void initialize(final HiveIAPInterface.OnMarketListener listener) {
        logger.v("[HiveIAP] OneStore initialize");

        // For example, SANDBOX_SERVER or STAGING_SERVER sets isSdkDevelop to true and the plugin
        // is created with "development"; every other state gives "release".
        switch (ModuleManager.getInstance().getServerState()) {
            case STAGING_SERVER:
            case SANDBOX_SERVER:
                isSdkDevelop = true;
                break;
            default:
                isSdkDevelop = false;
                break;
        }

        // Without market config there is no app id to query, so initialize fails at once. This
        // path calls the listener directly on the caller's thread, while the plugin paths post to
        // the main thread.
        if( null == market ) {
            logger.e("[HiveIAP] OneStore market data is nothing.");
            isInitialized = false;

            listener.onMarketListener(new HiveIAPResult(-1008, "[HiveIAP] OneStore market data is nothing."), 4);
            return;
        }

        {
            // Logs the configured pids only. The request below sends just the app id and receives
            // the whole catalogue of that app.
            String[] pidlist = market.getMarketPidList();
            for( String pid : pidlist ) {
                logger.i("[HiveIAP] OneStore pid : " + pid);
            }
        }
        // The result reaches the listener later from the plugin callback, which is also where
        // isInitialized and the catalogue are set.
        oneStoreSendProductInfoRequest(market.getMarketAppId(), isSdkDevelop, listener);
    }

    @Override
    public void purchase(final HiveIAPUser user, final String pid, final String additional, final HiveIAPInterface.OnPurchaseListener listener) {
        logger.v("[HiveIAP] OneStore purchase");

        // A purchase started while another purchase or a restore is pending fails at once, and
        // neither the plugin nor the saved transaction is touched.
        if( isPurchasing ) {
            logger.e("[HiveIAP] OneStore purchase error: now Purchasing!");
            HiveIAP.getInstance(activity).onPurchaseFinish(new HiveIAPResult(-1000,
                    "[HiveIAP] OneStore purchase error: now Purchasing!"), null, listener);
            return;
        }

        // Maps the game pid to the store pid through the base class product info. An unknown pid
        // gives a null product and therefore a null market pid.
        final Product product = getProductInfo(pid);
        String strMarketPid = null;
        if( null != product ) {
            strMarketPid = product.getMarketPid();
        }
        logger.i("[HiveIAP] OneStore purchase marketPid: " + strMarketPid);

        // TextUtils.isEmpty rejects both the null from an unknown pid and an empty market pid with
        // -1001.
        if( TextUtils.isEmpty(strMarketPid) ) {
            logger.w("[HiveIAP] OneStore purchase error: need shop info for market pid: " + strMarketPid);
            HiveIAP.getInstance(activity).onPurchaseFinish(new HiveIAPResult(-1001,
                    "[HiveIAP] OneStore purchase error: need shop info for market pid"), null, listener);
            return;
        }

        logger.i("[HiveIAP] OneStore purchase");
        // Set before the request is sent. Every path of finishPurchaseTransaction that reports a
        // result clears it again, including plugin errors and a request the plugin refuses.
        isPurchasing = true;

        final String marketPid = strMarketPid;
        final String additionalInfo = additional;
        final String appId = market.getMarketAppId();
        oneStoreSendPaymentRequest(user, appId, pid, marketPid, isSdkDevelop, additionalInfo, listener);
    }

    @Override
    public void balance(final HiveIAPUser user, final HiveIAPInterface.OnBalanceListener listener) {
        logger.v("[HiveIAP] OneStore balance");
        logger.w("[HiveIAP] OneStore balance not supported api");

        // Not supported by this market; answers at once on the caller's thread with -1005.
        listener.onBalanceListener(new HiveIAPResult(-1005, "[HiveIAP] OneStore balance not supported api"), 0);
    }

    @Override
    public void shopInfo(final HiveIAPUser user, final String pid, final HiveIAPInterface.OnShopInfoListener listener) {
        logger.v("[HiveIAP] OneStore shopInfo");
        // Delegates to the base class with the catalogue from initialize. Before initialize
        // succeeds, the catalogue passed is null.
        internalShopInfo(logger, "OneStore", oneStoreProducts, user, pid, listener);
    }

    @Override
    public void badge(final HiveIAPUser user, final String pid, final HiveIAPInterface.OnBadgeListener listener) {
        logger.v("[HiveIAP] OneStore badge");
        internalBadge(logger, "OneStore", user, pid, listener);
    }

    @Override
    public void restore(final HiveIAPUser user, final HiveIAPInterface.OnRestoreListener listener) {
        logger.v("[HiveIAP] OneStore restore");

        // Same single-transaction rule as purchase: a restore during a purchase fails with -1000.
        if( isPurchasing ) {
            logger.e("[HiveIAP] OneStore restore error: now Purchasing!");
            HiveIAP.getInstance(activity).onRestoreFinish(new HiveIAPResult(-1000,
                    "[HiveIAP] OneStore restore error: now Purchasing!"), null, listener);
            return;
        }

        // Reloads from storage first, so a transaction saved by an earlier payment, including one
        // from a previous run, is seen.
        HiveIAPProperties.getInstance(activity).loadProperties();
        String transaction = HiveIAPProperties.getInstance(activity).getProperty("purchase_transaction");

        // An empty value or the none marker means nothing is pending. This is reported as result
        // code 10, with no products.
        if( TextUtils.isEmpty(transaction) || TextUtils.equals(transaction, "purchase_transaction_none") ) {
            logger.i("[HiveIAP] OneStore restore transaction is nothing");
            HiveIAP.getInstance(activity).onRestoreFinish(new HiveIAPResult(10, "[HiveIAP] restore HIVEIAP_RESTORE_NOT_OWNED"), null, listener);
            return;
        }

        // A pending transaction recorded for another market is left in storage untouched and
        // reported as -1000.
        if( ! TextUtils.equals(transaction, HiveIAPProperties.PURCHASE_TRANSACTION_VALUE_LOCAL_ONESTORE) ) {
            logger.w("[HiveIAP] OneStore restore transaction other market: " + transaction);
            HiveIAP.getInstance(activity).onRestoreFinish(new HiveIAPResult(-1000, "[HiveIAP] restore transaction other market: " + transaction), null, listener);
            return;
        }

        logger.i("[HiveIAP] OneStore try restore transaction");
        // These values were written by the payment success path in oneStoreSendPaymentRequest; the
        // additional info may be empty.
        final String gamePid = HiveIAPProperties.getInstance(activity).getProperty("purchase_transaction_game_pid");
        final String onestoreResponseBody = HiveIAPProperties.getInstance(activity).getProperty("purchase_transaction_onestore_response");
        final String onestoreAdditionalInfo = HiveIAPProperties.getInstance(activity).getProperty("purchase_transaction_onestore_additional_info");

        // A marker without a saved response body cannot be replayed. The marker is reset to none
        // and the body and additional info are emptied, which discards the transaction; the saved
        // game pid is left as it is.
        if(TextUtils.isEmpty(onestoreResponseBody)) {
            logger.w("[HiveIAP] OneStore transaction data error");
            HiveIAPResult result = new HiveIAPResult(-1000, "[HiveIAP] OneStore transaction data error");
            HiveIAPProperties.getInstance(activity).setProperty("purchase_transaction", "purchase_transaction_none");
            HiveIAPProperties.getInstance(activity).setProperty("purchase_transaction_onestore_response", "");
            HiveIAPProperties.getInstance(activity).setProperty("purchase_transaction_onestore_additional_info", "");
            HiveIAPProperties.getInstance(activity).storeProperties();
            HiveIAP.getInstance(activity).onRestoreFinish(result, null, listener);
        }
        else {
            // Replays the saved body as a successful store payment. Because listener1 is null,
            // finishPurchaseTransaction sends request_type 2 and reports through onRestoreFinish.
            HiveIAPResult result = new HiveIAPResult(0, "[HiveIAP] OneStore purchase success");
            // Blocks purchases and further restores until the server answer for the replayed
            // transaction clears the flag.
            isPurchasing = true;
            finishPurchaseTransaction(result, user, gamePid, null, onestoreResponseBody, onestoreAdditionalInfo, null, listener);
        }
    }

    @Override
    public void showPayment(final HiveIAPInterface.OnMarketListener listener) {
        logger.v("[HiveIAP] OneStore showPayment");
        logger.w("[HiveIAP] OneStore showPayment not supported api");

        // Not supported by this market; answers at once with -1005 on the caller's thread.
        listener.onMarketListener(new HiveIAPResult(-1005, "[HiveIAP] OneStore showPayment not supported api"), 0);
    }

    @Override
    public void showCharge(HiveIAPUser user, HiveIAPInterface.OnBalanceListener listener) {
        logger.v("[HiveIAP] OneStore showCharge");
        logger.w("[HiveIAP] OneStore showCharge not supported api");

        // Not supported by this market; answers at once through the balance listener with -1005.
        listener.onBalanceListener(new HiveIAPResult(-1005, "[HiveIAP] OneStore showCharge not supported api"), 0);
    }

    /**
     * finish - purchase transaction process
     *
     * @param salesResult    HiveIAPResult
     * @param user           HiveIAPUser
     * @param gamePid        game's product id
     * @param marketPid      market product id
     * @param receipt        OneStore response body
     * @param additionalInfo additional info passed with the purchase
     * @param listener1      purchase listener
     * @param listener2      restore listener
     */
    private void finishPurchaseTransaction(
            HiveIAPResult salesResult,
            HiveIAPUser user,
            String gamePid,
            String marketPid,
            String receipt,
            String additionalInfo,
            final HiveIAPInterface.OnPurchaseListener listener1,
            final HiveIAPInterface.OnRestoreListener listener2){
        logger.d("[HiveIAP] OneStore finish purchase transaction: " + salesResult);
        HiveIAPResult result = salesResult;
        // The network callback uses this handler to post the final listener call onto the main
        // thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        // Failed store payment: the outcome is only logged to the server. result stays non-null,
        // so the block at the end reports the failure to the listener.
        if( result.isFailure() ) {
            try {
                JSONObject jsonObject = new JSONObject();
                // An explicit JSON null receipt and market_purchase_status 0 mark a failed
                // payment. request_type is 1 when a purchase listener is given and 2 for restore.
                jsonObject.put("receipt", JSONObject.NULL);
                jsonObject.put("pid", gamePid);
                jsonObject.put("market_pid", marketPid);
                jsonObject.put("market_purchase_status", 0);
                jsonObject.put("market_fail_msg", result.getResultMsg());
                if( listener1 != null ) {
                    jsonObject.put("request_type", 1);
                }
                else {
                    jsonObject.put("request_type", 2);
                }
                // An empty or null additionalInfo is sent as JSON null rather than as an empty
                // string.
                jsonObject.put("additionalinfo", TextUtils.isEmpty(additionalInfo) ? JSONObject.NULL : additionalInfo);

                // The answer to this log request is only written to the log and does not change
                // the result given to the listener.
                HiveIAPNetwork.requestNetworkTask(activity, Constants.Network.Gateway.REQUEST_NETWORK_API.REQUEST_PURCHASE, user, jsonObject, new HiveIAPNetwork.OnRequestNetworkTaskListener() {
                    @Override
                    public void onRequestNetworkTaskListener(Constants.Network.Gateway.REQUEST_NETWORK_API api, HiveIAPNetwork.Response response) {
                        logger.i("[HiveIAP] OneStore onRequestNetworkTaskListener REQUEST_PURCHASE(Fail log): " + response);
                    }
                });
            }
            catch (JSONException e) {
                // If the log payload cannot be built, nothing is sent, but the failure is still
                // reported by the block at the end.
                logger.w("[HiveIAP] OneStore REQUEST_PURCHASE(Fail log) error: " + e.toString());
            }
        }
        else {
            // Success path: receipt is the raw store response body, taken from the payment
            // callback or, on restore, from storage. It is parsed again here to build the server
            // payload.
            OneStoreResponse oneStoreResponseData = OneStoreResponseParser.getInstance().parse(receipt);
            if( null == oneStoreResponseData ) {
                logger.w("[HiveIAP] OneStore invalid response data");
                // An unparseable body is reported as -1008 by the block at the end, and no server
                // request is sent.
                result = new HiveIAPResult(-1008, "[HiveIAP] OneStore onResponse() invalid response data");
            }
            else {
                // Declared outside the try so the main-thread runnable can store its text as the
                // catalogue entry's receipt.
                final JSONObject jsonOneStoreResult = new JSONObject();
                try {
                    final JSONObject jsonOneStoreResponse = new JSONObject();
                    // Rebuilds the store response as api_version, identifier and method plus a
                    // result object holding code, message, txid, receipt, count and product.
                    jsonOneStoreResponse.put("api_version", oneStoreResponseData.apiVersion);
                    jsonOneStoreResponse.put("identifier", oneStoreResponseData.identifier);
                    jsonOneStoreResponse.put("method", oneStoreResponseData.method);

                    jsonOneStoreResult.put("code", oneStoreResponseData.result.code);
                    jsonOneStoreResult.put("message", oneStoreResponseData.result.message);
                    jsonOneStoreResult.put("txid", oneStoreResponseData.result.txid);
                    jsonOneStoreResult.put("receipt", oneStoreResponseData.result.receipt);
                    jsonOneStoreResult.put("count", oneStoreResponseData.result.count);

                    // Only the first entry of productList is used, both for the product JSON and
                    // for market_pid below.
                    OneStoreProduct product = new OneStoreProduct(oneStoreResponseData.result.productList.get(0));
                    jsonOneStoreResult.put("product", product.toJSONObject());

                    jsonOneStoreResponse.put("result", jsonOneStoreResult);

                    final JSONObject jsonPharameter = new JSONObject();
                    // The rebuilt response goes under receipt. market_pid is taken from the parsed
                    // response, not from the marketPid argument, which restore passes as null.
                    jsonPharameter.put("receipt", jsonOneStoreResponse);
                    jsonPharameter.put("pid", gamePid);
                    jsonPharameter.put("market_pid", oneStoreResponseData.result.productList.get(0).marketPid);
                    // Status 1 marks a completed store payment; request_type is chosen the same
                    // way as in the failure branch.
                    jsonPharameter.put("market_purchase_status", 1);
                    if( listener1 != null ) {
                        jsonPharameter.put("request_type", 1);
                    }
                    else {
                        jsonPharameter.put("request_type", 2);
                    }
                    jsonPharameter.put("additionalinfo", TextUtils.isEmpty(additionalInfo) ? JSONObject.NULL : additionalInfo);

                    // The server answer decides the final result reported to the listener; the
                    // store's own success is not enough on its own.
                    HiveIAPNetwork.requestNetworkTask(activity, Constants.Network.Gateway.REQUEST_NETWORK_API.REQUEST_PURCHASE, user, jsonPharameter, new HiveIAPNetwork.OnRequestNetworkTaskListener() {
                        @Override
                        public void onRequestNetworkTaskListener(Constants.Network.Gateway.REQUEST_NETWORK_API api, HiveIAPNetwork.Response response) {
                            logger.i("[HiveIAP] OneStore onRequestNetworkTaskListener REQUEST_PURCHASE: " + response);
                            // parse response
                            final HiveIAPResult resultResponsePurchase;
                            final HiveIAPNetwork.ResponsePurchase responsePurchase;
                            // There are three failure shapes. No response gives -1011, a success
                            // of the wrong response type also gives -1011, and a server error
                            // passes the server's own result through.
                            if( null == response ) {
                                logger.w("[HiveIAP] OneStore purchase onRequestNetworkTaskListener response null");
                                resultResponsePurchase = new HiveIAPResult(-1011, "[HiveIAP] OneStore purchase response error");
                                responsePurchase = null;
                            }
                            else {
                                if( response.isSuccess() ) {
                                    if( response instanceof HiveIAPNetwork.ResponsePurchase ) {
                                        responsePurchase = (HiveIAPNetwork.ResponsePurchase) response;
                                        logger.d("[HiveIAP] OneStore purchase REQUEST_PURCHASE was successful. " + responsePurchase.mResult);
                                        resultResponsePurchase = new HiveIAPResult(0, "[HiveIAP] OneStore purchase REQUEST_PURCHASE was successful.");
                                        // The server confirmed the purchase, so the pending marker
                                        // is set to none and the saved pid and body are emptied.
                                        // restore then finds nothing to replay.
                                        HiveIAPProperties.getInstance(activity).loadProperties();
                                        HiveIAPProperties.getInstance(activity).setProperty("purchase_transaction", "purchase_transaction_none");
                                        HiveIAPProperties.getInstance(activity).setProperty("purchase_transaction_game_pid", "");
                                        HiveIAPProperties.getInstance(activity).setProperty("purchase_transaction_onestore_response", "");
                                        HiveIAPProperties.getInstance(activity).storeProperties();
                                    }
                                    else {
                                        logger.w("[HiveIAP] OneStore REQUEST_PURCHASE ResponsePurchase instance error");
                                        resultResponsePurchase = new HiveIAPResult(-1011, "[HiveIAP] OneStore ResponsePurchase instance error");
                                        responsePurchase = null;
                                    }
                                }
                                else {
                                    logger.w("[HiveIAP] OneStore REQUEST_PURCHASE error: " + response.mResult);
                                    resultResponsePurchase = response.mResult;
                                    responsePurchase = null;
                                }
                            }
                            // Both the catalogue update and the listener call run on the main
                            // thread through the handler created at the start.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    MarketProduct product = null;
                                    // Only on server success: the catalogue entry with the same
                                    // market pid gets the rebuilt result JSON as its receipt and
                                    // becomes the reported product; otherwise product stays null.
                                    if( resultResponsePurchase.isSuccess() ) {
                                        for( OneStoreProduct one : oneStoreProducts ) {
                                            if( TextUtils.equals(marketPid, one.getMarketPid())) {
                                                one.setReceipt(jsonOneStoreResult.toString());
                                                product = one;
                                                break;
                                            }
                                        }
                                    }

                                    // Cleared before the listener runs, so the listener can start
                                    // a new purchase from inside its callback.
                                    isPurchasing = false;
                                    if( listener1 != null ) {
                                        // A purchase reports one product plus the server data. A
                                        // restore wraps each value in a one-element array, or
                                        // passes null when the server call failed.
                                        HiveIAP.getInstance(activity).onPurchaseFinish(resultResponsePurchase, product, additionalInfo, responsePurchase, listener1);
                                    }
                                    else {
                                        HiveIAP.getInstance(activity).onRestoreFinish(resultResponsePurchase,
                                                (null == product) ? null : new MarketProduct[]{product},
                                                (null == responsePurchase) ? null : new Product[]{responsePurchase.mProduct},
                                                (null == responsePurchase) ? null : new String[]{responsePurchase.mIapTransactionId},
                                                (null == responsePurchase) ? null : new String[]{additionalInfo},
                                                listener2);
                                    }
                                }
                            });
                        }
                    });

                    // the network callback reports the result
                    result = null;
                }
                catch (JSONException e) {
                    logger.e("[HiveIAP] OneStore HIVEIAP_PURCHASE_TRANSACTION_ERROR: " + e.toString());
                    // The payload could not be built, so no server request was sent and -1011 is
                    // reported by the block below.
                    result = new HiveIAPResult(-1011, "[HiveIAP] OneStore purchase Error : " + e.toString());
                }
            }
        }

        // Reports every outcome decided synchronously here: a store failure, an unparseable
        // receipt or a payload error. A restore gets no products in this case.
        if( null != result ) {
            isPurchasing = false;
            if( listener1 != null ) {
                HiveIAP.getInstance(activity).onPurchaseFinish(result, null, listener1);
            }
            else {
                HiveIAP.getInstance(activity).onRestoreFinish(result, null, listener2);
            }
        }
    }

    /**
     * プロダクト情報取得
     *
     * @param appId     market app id
     * @param isDevelop true=development, false=release
     * @param listener  market listener
     */
    private void oneStoreSendProductInfoRequest(final String appId, boolean isDevelop, final HiveIAPInterface.OnMarketListener listener) {
        logger.i("[HiveIAP] OneStoreActivity oneStoreSendProductInfoRequest - marketAppId: " + appId + ", isStaging: " + isDevelop);

        // A new plugin is created for each request and closed on each exit path once the answer
        // has been handled, so no plugin instance is reused.
        final OneStoreIapPlugin oneStoreIapPlugin  = OneStoreIapPlugin.create(activity, isDevelop ? "development" : "release");
        OneStoreIapPlugin.ResponseListener responseListener = new OneStoreIapPlugin.ResponseListener() {
            @Override
            public void onError(final String reqid, final String errcode, final String errmsg) {
                // Plugin-level error: reported as -1009 with the plugin's id, code and message.
                // The catalogue and isInitialized are left unchanged.
                logger.w("[HiveIAP] OneStore requestProductInfo : onError() identifier: " + reqid + " code: " + errcode + " msg: " + errmsg);
                final HiveIAPResult result = new HiveIAPResult(-1009, "[HiveIAP] OneStore requestProductInfo : onError() identifier: " + reqid + " code: " + errcode + " msg: " + errmsg);

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onMarketListener(result, 4);
                    }
                });

                // Close errors are only printed; the listener call has already been scheduled on
                // the main thread.
                try {
                    oneStoreIapPlugin.close();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(OneStoreIapResponse oneStoreIapResponse) {
                logger.i("[HiveIAP] OneStore requestCommand - request_product_info : onResponse()");
                HiveIAPResult result;
                OneStoreResponse response = null;
                // No response object or an empty body is treated the same way and reported as
                // -1008.
                if( null == oneStoreIapResponse || oneStoreIapResponse.getContentLength() == 0) {
                    logger.w("[HiveIAP] OneStore onResponse() response data is null.");
                    result = new HiveIAPResult(-1008, "[HiveIAP] OneStore onResponse() response data is null.");
                }
                else {
                    response = OneStoreResponseParser.getInstance().parse(oneStoreIapResponse.getBody());
                    if( null == response ) {
                        logger.w("[HiveIAP] OneStore response is null.");
                        result = new HiveIAPResult(-1008, "[HiveIAP] OneStore response is null.");
                    }
                    else {
                        StringBuffer sb = new StringBuffer();
                        sb.append("requestProductInfo - onResponse() From: \n----------\n").append(oneStoreIapResponse.getBody()).append("\n----------\n");
                        sb.append("To:" + response.toString()).append("\n----------");
                        logger.i("[HiveIAP] OneStore " + sb.toString());

                        // Success needs code "0000" and a product list. For example, code "0000"
                        // with a null productList gives -1009, and code "9999" gives -1009 with
                        // that code and message.
                        if( TextUtils.equals("0000", response.result.code) ) {
                            if( null != response.result.productList ) {
                                result = new HiveIAPResult(0, "[HiveIAP] OneStore initialize success");
                                logger.d(result.getResultMsg());
                            }
                            else {
                                result = new HiveIAPResult(-1009, "[HiveIAP] OneStore productList is null");
                                logger.w(result.getResultMsg());
                            }
                        }
                        else {
                            result = new HiveIAPResult(-1009, "[HiveIAP] OneStore requestProductInfo error: " + response.result.code + ", msg: " + response.result.message);
                            logger.w(result.getResultMsg());
                        }
                    }
                }

                // On success the catalogue is replaced as a whole, one OneStoreProduct per list
                // entry in list order. On failure the previous catalogue and isInitialized stay as
                // they were.
                if( result.isSuccess() ) {
                    isInitialized = true;
                    List<OneStoreResponse.ProductInfo> productList = response.result.productList;
                    if( null != productList ) {
                        oneStoreProducts = new OneStoreProduct[productList.size()];
                        int index = 0;
                        for( OneStoreResponse.ProductInfo oneStoreProduct : productList ) {
                            oneStoreProducts[index] = new OneStoreProduct(oneStoreProduct);
                            ++index;
                        }
                    }
                }

                // Final copy so the runnable can read the result chosen in the branches above.
                final HiveIAPResult fResult = result;
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onMarketListener(fResult, 4);
                    }
                });

                try {
                    oneStoreIapPlugin.close();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Sent with the app id in FOREGROUND_IF_NEEDED mode. An empty request id means the plugin
        // did not take the request, so the failure is reported here and the plugin is closed.
        String requestId = oneStoreIapPlugin.sendRequest(responseListener, RequestMode.FOREGROUND_IF_NEEDED, appId);
        if( TextUtils.isEmpty(requestId) ) {
            logger.w("[HiveIAP] OneStore requestProductInfo : request failure : RequestId is invalid");
            final HiveIAPResult result = new HiveIAPResult(-1008, "[HiveIAP] OneStore requestProductInfo : request failure : RequestId is invalid");
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onMarketListener(result, 4);
                }
            });

            try {
                oneStoreIapPlugin.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            logger.i("[HiveIAP] OneStore requestProductInfo - requestId : " + requestId);
        }
    }

    /**
     * request Payment
     *
     * @param user
     *            HiveIAPUser
     * @param appId
     *            market app id
     * @param gamePid
     *            game's product id
     * @param marketPid
     *            market product id
     * @param isDevelop
     *            true=development, false=release
     * @param additionalInfo
     *            additional info passed with the purchase
     * @param listener
     *            purchase listener
     */
    private void oneStoreSendPaymentRequest(final HiveIAPUser user, final String appId, final String gamePid, final String marketPid, boolean isDevelop, final String additionalInfo, final HiveIAPInterface.OnPurchaseListener listener) {
        logger.i("[HiveIAP] OneStoreActivity oneStoreSendPaymentRequest - marketAppId: " + appId + ", pid: " + gamePid + ", marketPid: " + marketPid + ", isStaging: " + isDevelop);

        // The request holds only the market app id and the store pid; the game pid is kept for the
        // saved transaction and the server payload.
        final OneStoreRequest request = new OneStoreRequest.Builder(appId, marketPid)
                .build();
        // A plugin for this payment only; it is closed after the answer or after a refused
        // request.
        final OneStoreIapPlugin oneStoreIapPlugin  = OneStoreIapPlugin.create(activity, isDevelop ? "development" : "release");
        OneStoreIapPlugin.ResponseListener responseListener = new OneStoreIapPlugin.ResponseListener() {
            @Override
            public void onError(final String reqid, final String errcode, final String errmsg) {
                // Plugin error code "-101" becomes -1006 with a user cancel message, and any other
                // code becomes -1009. Both go through finishPurchaseTransaction, so the failure is
                // logged to the server and isPurchasing is cleared.
                logger.w("[HiveIAP] OneStore requestPurchaseItem : onError() identifier: " + reqid + " code: " + errcode + " msg: " +  errmsg);
                final HiveIAPResult result;
                if(TextUtils.equals(errcode, "-101")) {
                    result = new HiveIAPResult(-1006, "[HiveIAP] OneStore requestPurchaseItem - user cancel");
                }
                else {
                    result = new HiveIAPResult(-1009, "[HiveIAP] OneStore requestPurchaseItem : onError() identifier: " + reqid + " code: " + errcode + " msg: " + errmsg);
                }
                finishPurchaseTransaction(result, user, gamePid, marketPid, null, additionalInfo, listener, null);

                try {
                    oneStoreIapPlugin.close();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(OneStoreIapResponse resp) {
                logger.i("[HiveIAP] OneStore requestPurchaseItem : onResponse");
                String receipt = null;
                HiveIAPResult result;
                OneStoreResponse oneStoreResponse = null;
                // A missing response, or a body length of zero or less, is reported as -1008
                // without parsing.
                if( null == resp || resp.getContentLength() <= 0) {
                    logger.w("[HiveIAP] OneStore onResponse() response data is null.");
                    result = new HiveIAPResult(-1008, "[HiveIAP] OneStore onResponse() response data is null.");
                }
                else {
                    oneStoreResponse = OneStoreResponseParser.getInstance().parse(resp.getBody());
                    if (null == oneStoreResponse) {
                        logger.w("[HiveIAP] OneStore onResponse() invalid response data");
                        result = new HiveIAPResult(-1008, "[HiveIAP] OneStore onResponse() invalid response data");
                    }
                    else {
                        StringBuffer sb = new StringBuffer();
                        sb.append("requestPurchaseItem - onResponse() From: \n----------\n").append(resp.getBody()).append("\n----------\n");
                        sb.append("To:" + oneStoreResponse.toString()).append("\n----------");
                        logger.i("[HiveIAP] OneStore " + sb.toString());

                        if(TextUtils.equals(oneStoreResponse.result.code, "0000")) {
                            // The success result is built first, but the server still has to
                            // confirm the purchase before the listener hears of it.
                            result = new HiveIAPResult(0, "[HiveIAP] OneStore purchase success");
                            logger.i("[HiveIAP] OneStore onResponse() response code success");

                            HiveIAPProperties.getInstance(activity).loadProperties();
                            // The raw body is saved as the pending transaction before the server
                            // call. If the server step never completes, restore can replay exactly
                            // these four values: marker, game pid, body and additional info.
                            HiveIAPProperties.getInstance(activity).setProperty("purchase_transaction", HiveIAPProperties.PURCHASE_TRANSACTION_VALUE_LOCAL_ONESTORE);
                            HiveIAPProperties.getInstance(activity).setProperty("purchase_transaction_game_pid", gamePid);
                            HiveIAPProperties.getInstance(activity).setProperty("purchase_transaction_onestore_response", resp.getBody());
                            HiveIAPProperties.getInstance(activity).setProperty("purchase_transaction_onestore_additional_info", additionalInfo);
                            HiveIAPProperties.getInstance(activity).storeProperties();

                            // receipt stays null on every failure branch, so
                            // finishPurchaseTransaction parses only a successful body.
                            receipt = resp.getBody();
                        }
                        else if ((TextUtils.equals(oneStoreResponse.result.code, "9100"))
                                || (TextUtils.equals(oneStoreResponse.result.code, "9200"))
                                || (TextUtils.equals(oneStoreResponse.result.code, "9300"))) {
                            // Store result codes 9100, 9200 and 9300 are reported like plugin
                            // error "-101", as -1006 with a user cancel message.
                            result = new HiveIAPResult(-1006, "[HiveIAP] OneStore Failed to request to purchase a item - user cancel");
                            logger.d(result.getResultMsg());
                        }
                        else {
                            result = new HiveIAPResult(-1009, "[HiveIAP] OneStore Failed to request to purchase a item: " + oneStoreResponse.result.code + ", " + oneStoreResponse.result.message);
                            logger.w("[HiveIAP] OneStore Failed to request to purchase a item");
                        }
                    }
                }

                // Every response outcome goes through this one call. The plugin is closed after it
                // returns, while the server request it started may still be running.
                finishPurchaseTransaction(result, user, gamePid, marketPid, receipt, additionalInfo, listener, null);

                try {
                    oneStoreIapPlugin.close();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // If the plugin returns no request id, the failure is reported through the same path as a
        // payment error, so isPurchasing is cleared and the failure is logged to the server.
        String requestId = oneStoreIapPlugin.sendRequest(responseListener, request);
        if( TextUtils.isEmpty(requestId) ) {
            logger.w("[HiveIAP] OneStore requestPurchaseItem : request failure : RequestId is invalid");
            final HiveIAPResult result = new HiveIAPResult(-1008, "[HiveIAP] OneStore requestPurchaseItem : request failure : RequestId is invalid");
            finishPurchaseTransaction(result, user, gamePid, marketPid, null, additionalInfo, listener, null);

            try {
                oneStoreIapPlugin.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            logger.i("[HiveIAP] OneStore requestPurchaseItem - requestId : " + requestId);
        }
    }
}

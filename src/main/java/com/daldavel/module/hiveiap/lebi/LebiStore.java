/*
 * Connects the HiveIAP market API to the Lebi store through LebiStoreHelper, keeping a single
 * shared instance. initialize must run first: it creates mHelper and caches the store's product
 * list, which shopInfo and finishPurchaseTransaction later read. A purchase first reads the
 * balance; if it is short, the user is offered a charge page, and only then does the helper
 * purchase run. Every store outcome is posted to the main thread, reported to the gateway by
 * finishPurchaseTransaction and then handed back to HiveIAP. The isPurchasing flag blocks a
 * purchase or restore from starting while another one is running. Restore resends a purchase whose
 * details were saved in HiveIAPProperties.
 */
package com.daldavel.module.hiveiap.lebi;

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
import com.daldavel.module.hiveiap.HiveIAPWebViewDialog;
import com.daldavel.module.hiveiap.Market;
import com.daldavel.module.hiveiap.MarketProduct;
import com.daldavel.module.hiveiap.Product;
import com.daldavel.module.manager.ModuleManager;
import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HiveIAP lebi store
 */
public class LebiStore extends BaseMarketAPI {

    /**
     * One logger under the "HiveIAP" group, shared by every method and callback in this class.
     */
    public static final Logger logger = LoggerGroup.createLogger("HiveIAP");
    /**
     * Instance that getInstance returns; destroy does not reset it, so later calls return the same
     * object.
     */
    public static LebiStore mLebiStore = null;

    /**
     * Created in initialize; balance, purchase, showCharge and restore dereference it, so they
     * need initialize to have run.
     */
    public LebiStoreHelper mHelper = null;
    /**
     * Filled only when initialize succeeds; a failed initialize leaves the earlier list, or null,
     * in place.
     */
    public LebiStoreProduct[] lebiStoreProducts;
    /**
     * Set when a purchase or restore starts; cleared on every exit path that reports a result, so
     * a new request is refused with -1000 until then.
     */
    public boolean isPurchasing = false;

    /**
     * Saves the activity and market into the fields inherited from BaseMarketAPI.
     */
    public LebiStore(Activity activity, Market mMarket) {
        logger.v("[HiveIAP] create LebiStore");
        this.activity = activity;
        this.market = mMarket;
    }

    /**
     * Only the first call builds the instance; the activity and market passed on later calls are
     * ignored.
     */
    public static LebiStore getInstance(Activity activity, Market mCurrentMarket) {
        logger.v("[HiveIAP] LebiStore getInstance");
        if (mLebiStore == null) {
            mLebiStore = new LebiStore(activity, mCurrentMarket);
        }
        return mLebiStore;
    }

    /**
     * Reports through listener, with the number 3 as its second argument, on both the null-market
     * path and the helper path.
     */
    @Override
    public void initialize(final HiveIAPInterface.OnMarketListener listener) {
        logger.v("[HiveIAP] LebiStore initialize");
        // The helper may call back on another thread; posting through this main-looper handler
        // delivers the listener on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());

        // Each initialize call replaces the helper, and the staging state is set on it before its
        // own initialize runs.
        mHelper = new LebiStoreHelper(activity);
        mHelper.setStaging(ModuleManager.getInstance().getServerState());
        // With no market data the failure is reported at once on the calling thread, and the
        // helper is never initialized.
        if (market == null) {
            logger.e("[HiveIAP] LebiStore market data is nothing.");

            isInitialized = false;
            listener.onMarketListener(new HiveIAPResult(-1008, "[HiveIAP] LebiStore market data is nothing."), 3);
            return;
        }

        // The market pids are only logged here; the helper is not given them.
        String[] marketPidList = market.getMarketPidList();
        for (String marketPid : marketPidList) {
            logger.i("[HiveIAP] LebiStore pid : " + marketPid);
        }

        mHelper.initialize(new LebiStoreHelper.OnLebiStoreInitializeListener() {
            @Override
            public void onLebiStoreInitializeListener(final HiveIAPResult result, ItemList list) {
                logger.i("[HiveIAP] LebiStore onLebiStoreInitializeListener: " + result + ", itemList: " + list);
                if (result.isFailure()) {
                    logger.w("[HiveIAP] LebiStore initialize failed");
                    isInitialized = false;
                } else {
                    logger.i("[HiveIAP] LebiStore initialize success");
                    // Cached for shopInfo and for matching the purchased product when a purchase
                    // completes.
                    lebiStoreProducts = list.getLebiStoreProductList();
                    isInitialized = true;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onMarketListener(result, 3);
                    }
                });
            }
        });
    }

    /**
     * The method is synchronized, so the check and set of isPurchasing cannot interleave between
     * callers; the rest of the flow runs later in callbacks, outside the lock.
     */
    @Override
    public synchronized void purchase(final HiveIAPUser user, final String pid, final String additionalInfo, final HiveIAPInterface.OnPurchaseListener listener) {
        logger.v("[HiveIAP] LebiStore purchase");
        final Handler handler = new Handler(Looper.getMainLooper());
        if (isPurchasing) {
            logger.e("[HiveIAP] LebiStore purchase error: now Purchasing!");
            HiveIAP.getInstance(activity).onPurchaseFinish(new HiveIAPResult(-1000, "[HiveIAP] LebiStore purchase error: now Purchasing!"), null, listener);
            return;
        }

        // From here on, every exit must clear the flag: the missing market pid, the canceled
        // charge dialog and finishPurchaseTransaction each do.
        isPurchasing = true;


        // The balance result is not checked: a failed read reports a balance of 0, so any product
        // with a price above 0 leads to the charge dialog.
        balance(user, new HiveIAPInterface.OnBalanceListener() {
            @Override
            public void onBalanceListener(HiveIAPResult result, final int balance) {
                // The game pid is mapped to a shop product; without one, marketPid stays null and
                // the purchase fails with -1001 below.
                Product product = getProductInfo(pid);
                String marketPid = null;
                double productPrice = 0;
                if (product != null) {
                    marketPid = product.getMarketPid();
                    productPrice = product.getPrice();
                }

                logger.i("[HiveIAP] LebiStore purchase marketPid: " + marketPid);
                if (TextUtils.isEmpty(marketPid)) {
                    logger.w("[HiveIAP] LebiStore purchase error: need shop info for market pid: " + marketPid);
                    HiveIAP.getInstance(activity).onPurchaseFinish(new HiveIAPResult(-1001, "[HiveIAP] LebiStore purchase error: need shop info for market pid"), null, listener);
                    isPurchasing = false;
                    return;
                }

                logger.i("[HiveIAP] LebiStore purchase - productPrice : " + productPrice + ", balance : " + balance);
                // The double price is compared to the int balance; for example, price 1000 and
                // balance 800 opens the charge dialog, while price 800 and balance 800 buys at
                // once.
                if (productPrice > balance) {
                    // A final copy is needed so the anonymous dialog listener can capture the
                    // market pid.
                    final String finalMarketPid = marketPid;
                    final LebiChargeDialog dialog = new LebiChargeDialog(activity, balance, new LebiChargeDialog.LebiChargeDialogListener() {
                        @Override
                        public void onCancel() {
                            logger.w("[HiveIAP] LebiStore purchase error: lebi charge popup user canceled.");
                            HiveIAP.getInstance(activity).onPurchaseFinish(new HiveIAPResult(-1006, "[HiveIAP] LebiStore purchase error: lebi charge popup user canceled."), null, listener);
                            isPurchasing = false;
                        }

                        @Override
                        public void onCharge() {
                            // After the charge page closes, showCharge reads the balance again;
                            // the helper purchase then runs whatever that result or the new
                            // balance is.
                            showCharge(user, new HiveIAPInterface.OnBalanceListener() {
                                @Override
                                public void onBalanceListener(HiveIAPResult result, final int balance) {
                                    mHelper.purchase(user, pid, finalMarketPid, additionalInfo, new LebiStoreHelper.OnLebiStorePurchaseListener() {

                                        @Override
                                        public void onLebiStorePurchaseListener(final HiveIAPResult result, final String pid, final String marketPid, final String additionalInfo, final PurchaseInfo purchaseInfo) {
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    finishPurchaseTransaction(result, user, pid, marketPid, additionalInfo, purchaseInfo, listener, null);
                                                }
                                            });
                                        }
                                    });
                                }
                            });
                        }
                    });

                    // Posting to the main looper keeps the dialog on the UI thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.show();
                        }
                    });
                } else {
                    // The balance covers the price, so the purchase goes straight to the helper;
                    // its result is posted to the main thread.
                    mHelper.purchase(user, pid, marketPid, additionalInfo, new LebiStoreHelper.OnLebiStorePurchaseListener() {

                        @Override
                        public void onLebiStorePurchaseListener(final HiveIAPResult result, final String pid, final String marketPid, final String additionalInfo, final PurchaseInfo purchaseInfo) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    finishPurchaseTransaction(result, user, pid, marketPid, additionalInfo, purchaseInfo, listener, null);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Uses the product list cached by initialize; before a successful initialize, null is passed
     * along.
     */
    @Override
    public void shopInfo(HiveIAPUser user, String pidList, HiveIAPInterface.OnShopInfoListener listener) {
        logger.v("[HiveIAP] LebiStore shopInfo");
        internalShopInfo(logger, "LebiStore", lebiStoreProducts, user, pidList, listener);
    }

    /**
     * Not supported for this store: always answers -1005 at once, with 0 as its second argument.
     */
    @Override
    public void showPayment(HiveIAPInterface.OnMarketListener listener) {
        logger.v("[HiveIAP] LebiStore showPayment");
        logger.w("[HiveIAP] LebiStore showPayment not supported api");
        listener.onMarketListener(new HiveIAPResult(-1005, "[HiveIAP] LebiStore showPayment not supported api"), 0);
    }

    /**
     * Opens the store's charge page in a web view; once it closes, the balance is read again and
     * passed to listener.
     */
    @Override
    public void showCharge(final HiveIAPUser user, final HiveIAPInterface.OnBalanceListener listener) {
        logger.v("[HiveIAP] LebiStore showCharge");
        final String uid = user.getUid();
        final String sessionkey = user.getUidSessionkey();
        final String vid = user.getVid();
        final String sessionkey_lc = user.getVidSessionkey();
        final String appid = ModuleManager.getDatas(activity).getAppID();
        final String did = ModuleManager.getDatas(activity).getDID();


        // Null or empty values are replaced with empty strings, except for the app id, which is
        // added as it is.
        Map<String, String> datas = new HashMap<String, String>() {{
            put("uid", TextUtils.isEmpty(uid) ? "" : uid);
            put("sessionKey_hive", TextUtils.isEmpty(sessionkey) ? "" : sessionkey);
            put("vid", TextUtils.isEmpty(vid) ? "" : vid);
            put("sessionKey_lc", TextUtils.isEmpty(sessionkey_lc) ? "" : sessionkey_lc);
            put("appid", appid);
            put("did", TextUtils.isEmpty(did) ? "" : did);
        }};

        // The entries are joined as key=value pairs with '&' between them; for example, two
        // entries a=1 and b=2 give "a=1&b=2". HashMap order is not fixed, so the order of the keys
        // can vary.
        StringBuilder dataBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> it = datas.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            dataBuilder.append(entry.getKey());
            dataBuilder.append('=');
            dataBuilder.append(entry.getValue());
            if (it.hasNext()) {
                dataBuilder.append('&');
            }
        }

        String datasString = dataBuilder.toString();
        // The web view is given the helper's charge URL and the joined data; the purchaseInfo
        // string it returns is not used.
        HiveIAPWebViewDialog dialog = new HiveIAPWebViewDialog(activity, HiveIAPWebViewDialog.ACTION_TYPE.ACTION_LEBISTORE, mHelper.getChargeUrl(), datasString, new HiveIAPWebViewDialog.HiveIAPWebViewDialogListener() {
            @Override
            public void onWebViewFinish(String purchaseInfo) {
                balance(user, listener);
            }
        });

        dialog.show();

    }

    /**
     * Passes the call to the shared badge handling in BaseMarketAPI under the name "LebiStore".
     */
    @Override
    public void badge(HiveIAPUser user, String pidList, HiveIAPInterface.OnBadgeListener listener) {
        logger.v("[HiveIAP] LebiStore badge");
        internalBadge(logger, "LebiStore", user, pidList, listener);
    }

    /**
     * Posts the helper's answer to the main thread, reporting the total only on success and 0 on
     * failure.
     */
    @Override
    public void balance(HiveIAPUser user, final HiveIAPInterface.OnBalanceListener listener) {
        logger.v("[HiveIAP] LebiStore balance");
        final Handler handler = new Handler(Looper.getMainLooper());
        mHelper.balance(user, new LebiStoreHelper.OnLebiStoreBalanceListener() {
            @Override
            public void onLebiStoreBalanceListener(final HiveIAPResult result, final LebiBalance balance) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onBalanceListener(result, result.isSuccess() ? balance.getTotal() : 0);
                    }
                });
            }
        });
    }

    /**
     * Resumes a purchase whose details were saved in HiveIAPProperties, by checking its Lebi trade
     * number with the server.
     */
    @Override
    public void restore(final HiveIAPUser user, final HiveIAPInterface.OnRestoreListener listener) {
        logger.v("[HiveIAP] LebiStore restore");
        final Handler handler = new Handler(Looper.getMainLooper());
        // While a purchase is running, restore is refused with -1000 rather than competing for the
        // same saved transaction.
        if (isPurchasing) {
            logger.e("[HiveIAP] LebiStore restore error: now Purchasing!");
            HiveIAP.getInstance(activity).onRestoreFinish(new HiveIAPResult(-1000, "[HiveIAP] LebiStore restore error: now Purchasing!"), null, listener);
            return;
        }

        // purchase transaction check
        HiveIAPProperties.getInstance(activity).loadProperties();
        // The properties are loaded before reading, so the values come from the stored copy.
        String purchaseTransaction = HiveIAPProperties.getInstance(activity).getProperty("purchase_transaction");
        // Nothing saved, or the "none" marker, is answered with result code 10 and the message
        // HIVEIAP_RESTORE_NOT_OWNED.
        if (TextUtils.isEmpty(purchaseTransaction) || TextUtils.equals(purchaseTransaction, "purchase_transaction_none")) {
            logger.i("[HiveIAP] LebiStore restore transaction is nothing");
            HiveIAP.getInstance(activity).onRestoreFinish(new HiveIAPResult(10, "[HiveIAP] restore HIVEIAP_RESTORE_NOT_OWNED"), null, listener);
            return;
        }

        // A transaction saved by a different market is not restored here and is answered with
        // -1000.
        if (!(TextUtils.equals(purchaseTransaction, HiveIAPProperties.PURCHASE_TRANSACTION_VALUE_DALDAVEL_LEBI))) {
            logger.w("[HiveIAP] LebiStore restore transaction other market: " + purchaseTransaction);
            HiveIAP.getInstance(activity).onRestoreFinish(new HiveIAPResult(-1000, "[HiveIAP] restore transaction other market: " + purchaseTransaction), null, listener);
            return ;
        }

        logger.i("[HiveIAP] LebiStore request verify order");
        // Set only after every check has passed, so the early returns above leave the flag
        // unchanged.
        isPurchasing = true;

        final String pid = HiveIAPProperties.getInstance(activity).getProperty("purchase_transaction_game_pid");
        String lebiTradeNo = HiveIAPProperties.getInstance(activity).getProperty("purchase_transaction_lebi_tradeno");
        final String additionalInfo = HiveIAPProperties.getInstance(activity).getProperty("purchase_transaction_lebi_additional_info");
        final long tradeno;
        try {
            // The trade number must parse as a long; a missing or malformed value is an error.
            tradeno = Long.parseLong(lebiTradeNo);
        } catch (NumberFormatException e) {
            logger.w("[HiveIAP] LebiStore PURCHASE_TRANSACTION_LEBI_TRADENO error");
            // A trade number that cannot be parsed causes all four saved properties to be reset
            // and stored, so later restores report nothing to restore.
            HiveIAPProperties.getInstance(activity).setProperty("purchase_transaction", "purchase_transaction_none");
            HiveIAPProperties.getInstance(activity).setProperty("purchase_transaction_game_pid", "");
            HiveIAPProperties.getInstance(activity).setProperty("purchase_transaction_lebi_tradeno", "");
            HiveIAPProperties.getInstance(activity).setProperty("purchase_transaction_lebi_additional_info", "");
            HiveIAPProperties.getInstance(activity).storeProperties();

            HiveIAP.getInstance(activity).onRestoreFinish(new HiveIAPResult(-1000, "[HiveIAP] LebiStore PURCHASE_TRANSACTION_LEBI_TRADENO error"), null, listener);
            return;
        }

        // The verification result goes through finishPurchaseTransaction on the main thread with a
        // null purchase listener, which marks it as a restore.
        mHelper.verifyOrder(user, tradeno, new LebiStoreHelper.OnLebiStoreVerifyOrderListener() {
            @Override
            public void onLebiStoreVerifyOrderListener(final HiveIAPResult result, final PurchaseInfo purchaseInfo) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        finishPurchaseTransaction(result, user, pid, null, additionalInfo, purchaseInfo, null, listener);
                    }
                });
            }
        });
    }

    /**
     * Shared by purchase and restore: a non-null listener means a purchase (request_type 1,
     * onPurchaseFinish), otherwise it is a restore (request_type 2, onRestoreFinish with
     * restoreListener). It reports the outcome to the gateway's REQUEST_PURCHASE and clears
     * isPurchasing before notifying the caller.
     */
    final void finishPurchaseTransaction(HiveIAPResult result, final HiveIAPUser user, final String pid, final String marketPid, final String additionalInfo, PurchaseInfo info, final HiveIAPInterface.OnPurchaseListener listener, final HiveIAPInterface.OnRestoreListener restoreListener) {
        logger.d("[HiveIAP] LebiStore finish purchase transaction: " + result);
        // non-null when the transaction must be finished here instead of in the network callback
        HiveIAPResult pendingResult = result;
        // A store failure is sent with status 0 and a null receipt; the network callback only logs
        // it, and the caller is notified at the end through pendingResult.
        if (result.isFailure()) {
            try {
                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("receipt", JSONObject.NULL);
                jsonObject.put("pid", pid);
                jsonObject.put("market_pid", marketPid);
                jsonObject.put("market_purchase_status", 0);
                jsonObject.put("market_fail_msg", result.getResultMsg());
                if (listener != null) {
                    jsonObject.put("request_type", 1);
                } else {
                    jsonObject.put("request_type", 2);
                }

                // An empty additional info is sent as JSON null rather than an empty string.
                jsonObject.put("additionalinfo", TextUtils.isEmpty(additionalInfo) ? JSONObject.NULL : additionalInfo);

                HiveIAPNetwork.requestNetworkTask(activity, Constants.Network.Gateway.REQUEST_NETWORK_API.REQUEST_PURCHASE, user, jsonObject, new HiveIAPNetwork.OnRequestNetworkTaskListener() {
                    @Override
                    public void onRequestNetworkTaskListener(final Constants.Network.Gateway.REQUEST_NETWORK_API api, final HiveIAPNetwork.Response response) {
                        logger.i("[HiveIAP] LebiStore onRequestNetworkTaskListener REQUEST_PURCHASE(Fail log): " + response);
                    }
                });
            } catch (JSONException e) {
                logger.w("[HiveIAP] LebiStore REQUEST_PURCHASE(Fail log) error: " + e.toString());
            }

        } else {

            // On success, the receipt is built from the store's PurchaseInfo: uid, vid, trade
            // number and, if present, the bill item id.
            JSONObject jsonObject = new JSONObject();
            try {
                final JSONObject jsonLebiStoreReceipt = new JSONObject();
                jsonLebiStoreReceipt.put("uid", info.getUid());
                jsonLebiStoreReceipt.put("vid", info.getVid());
                jsonLebiStoreReceipt.put("tradeno", info.getTradeNo());
                jsonLebiStoreReceipt.put("billitemid", TextUtils.isEmpty(info.getBillItemId()) ? JSONObject.NULL : info.getBillItemId());

                jsonObject.put("receipt", jsonLebiStoreReceipt);
                jsonObject.put("pid", pid);
                // The market pid sent is the bill item id from the store's answer, not the
                // marketPid argument.
                jsonObject.put("market_pid", TextUtils.isEmpty(info.getBillItemId()) ? JSONObject.NULL :info.getBillItemId());
                jsonObject.put("market_purchase_status", 1);
                if (listener != null) {
                    jsonObject.put("request_type", 1);
                } else {
                    jsonObject.put("request_type", 2);
                }

                jsonObject.put("additionalinfo", TextUtils.isEmpty(additionalInfo) ? JSONObject.NULL : additionalInfo);


                // For a success, the caller is notified only inside this callback, after the
                // gateway has answered.
                HiveIAPNetwork.requestNetworkTask(activity, Constants.Network.Gateway.REQUEST_NETWORK_API.REQUEST_PURCHASE, user, jsonObject, new HiveIAPNetwork.OnRequestNetworkTaskListener() {
                    @Override
                    public void onRequestNetworkTaskListener(final Constants.Network.Gateway.REQUEST_NETWORK_API api, final HiveIAPNetwork.Response response) {
                        logger.i("[HiveIAP] LebiStore onRequestNetworkTaskListener REQUEST_PURCHASE: " + response);

                        HiveIAPResult networkResult;
                        HiveIAPNetwork.ResponsePurchase purchaseResponse = null;

                        // A null response or one that is not a ResponsePurchase becomes -1011; a
                        // failed response passes on the server's own result.
                        if (response == null) {
                            logger.w("[HiveIAP] LebiStore purchase onRequestNetworkTaskListener response null");
                            networkResult = new HiveIAPResult(-1011, "[HiveIAP] LebiStore purchase response error");
                        } else if (response.isSuccess()) {
                            if (response instanceof HiveIAPNetwork.ResponsePurchase) {
                                purchaseResponse = (HiveIAPNetwork.ResponsePurchase) response;
                                logger.d("[HiveIAP] LebiStore purchase REQUEST_PURCHASE was successful. " + purchaseResponse.mResult);

                                /**
                                 * 구매가 성공 했을 때 PURCHASE_TRANSCATION property 정보를 초기화 처리를 해준다..
                                 */
                                HiveIAPProperties.getInstance(activity).loadProperties();
                                // After a confirmed purchase the saved transaction is cleared, so
                                // a later restore answers "not owned".
                                HiveIAPProperties.getInstance(activity).setProperty("purchase_transaction", "purchase_transaction_none");
                                HiveIAPProperties.getInstance(activity).setProperty("purchase_transaction_game_pid", "");
                                HiveIAPProperties.getInstance(activity).setProperty("purchase_transaction_lebi_tradeno", "");
                                HiveIAPProperties.getInstance(activity).setProperty("purchase_transaction_lebi_additional_info", "");
                                HiveIAPProperties.getInstance(activity).storeProperties();
                                networkResult = new HiveIAPResult(0, "[HiveIAP] LebiStore purchase successful");
                            } else {
                                logger.w("[HiveIAP] LebiStore REQUEST_PURCHASE ResponsePurchase instance error");
                                networkResult = new HiveIAPResult(-1011, "[HiveIAP] LebiStore ResponsePurchase instance error");
                            }
                        } else {
                            logger.w("[HiveIAP] LebiStore REQUEST_PURCHASE error: " + response.mResult);
                            networkResult = response.mResult;
                        }



                        // The cached product whose market pid matches gets the receipt JSON
                        // attached; with no match, the caller receives a null product.
                        LebiStoreProduct purchaseProduct = null;
                        if (networkResult.isSuccess()) {
                            for (LebiStoreProduct product : lebiStoreProducts) {
                                if (TextUtils.equals(marketPid, product.getMarketPid())) {
                                    purchaseProduct = product;
                                    purchaseProduct.setReceipt(jsonLebiStoreReceipt.toString());
                                    break;
                                }
                            }
                        }

                        // The flag is cleared before the callbacks, so a listener that starts a
                        // new purchase is not refused.
                        isPurchasing = false;
                        if (listener != null) {
                            HiveIAP.getInstance(activity).onPurchaseFinish(networkResult, purchaseProduct, additionalInfo, purchaseResponse, listener);
                        } else {
                            // For a restore, each array holds exactly one entry, or is null when
                            // there is no matching product or no purchase response.
                            HiveIAP.getInstance(activity).onRestoreFinish(networkResult, purchaseProduct == null ? null : new MarketProduct[]{purchaseProduct}, purchaseResponse == null ? null : new Product[] {purchaseResponse.mProduct}, purchaseResponse == null ? null : new String[] {purchaseResponse.mIapTransactionId}, purchaseResponse == null ? null : new String[]{additionalInfo}, restoreListener);
                        }
                    }
                });
                // The network callback now owns notifying the caller, so the final block is
                // skipped.
                pendingResult = null;

            } catch (JSONException e) {
                logger.e("[HiveIAP] LebiStore HIVEIAP_PURCHASE_TRANSACTION_ERROR: " + e.toString());
                // JSON building failed, so no request was sent and the final block notifies the
                // caller instead.
                pendingResult = new HiveIAPResult(-1011, "[HiveIAP] LebiStore purchase Error : " + e.toString());
            }
        }

        // Reached for store failures and JSON errors; the caller gets the result with no product
        // attached.
        if (pendingResult != null) {
            isPurchasing = false;
            if (listener != null) {
                HiveIAP.getInstance(activity).onPurchaseFinish(result, null, listener);
            } else {
                HiveIAP.getInstance(activity).onRestoreFinish(result, null, restoreListener);
            }
        }
    }

    /**
     * Clears both flags before the base class cleanup; the helper and the cached product list are
     * left as they are.
     */
    @Override
    public void destroy() {
        logger.v("[HiveIAP] LebiStore destroy");
        isInitialized = false;
        isPurchasing = false;
        super.destroy();
    }
}

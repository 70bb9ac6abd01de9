/*
 * Bridges the IAPV4 purchase service to the C2SModule calling style: each operation takes a
 * C2SModuleArgument or a JSON string, checks the keys it needs, starts an asynchronous IAPV4
 * request and returns a C2SModuleError at once. The real outcome comes later in an IAPV4 listener.
 * That listener turns markets, products and receipts into C2SModuleArgument values and posts a
 * completion to the UI thread of HiveActivity's most recent activity. When a caller gives no
 * handler, a default one forwards the result to delegate.C2SModuleResult with the matching
 * C2SModuleApi tag. Every IAPV4 failure is translated into a module error code by the shared
 * getInappV4Error mapping.
 */
package com.daldavel.module;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.prilerex.hivecore.Logger;
import com.galvivo.HiveActivity;
import com.galvivo.IAPV4;
import com.galvivo.ResultAPI;
import com.galvivo.standalone.HiveLifecycle;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Extends C2SModule for its lifecycle hooks, all of which are empty here. Apart from initialize
 * and its private wechat helpers, every operation is static, and their only shared state is the
 * static completionHandler field.
 */
public class C2SModuleInappV4 extends C2SModule
{
    /**
     * Flat copy of one IAPV4Product, filled field by field in getInappV4ProductInfo or
     * getInappV4ProductInfoList. ItemInfo turns it into JSON through toJSON for the product lists
     * it reports. The private constructor means only the enclosing class can create instances.
     */
    public static class InappV4ProductInfo
    {
        public String productType; ///< product type
        public String marketPid; ///< market pid(product id)
        public String currency; ///< product currency
        public double price; ///< double price
        public String displayPrice; ///< string price
        public String title; ///< product title
        public String description; ///< product description
        public String originalJson; ///< product original json data
        public String displayOriginalPrice; ///< string of original price (discount)
        public double originalPrice; ///< double of original price (discount)
        public String iconUrl; ///< icon url
        public int coinsReward; ///< reward coins

        private InappV4ProductInfo() { }

        /**
         * Builds a JSONObject with one key per field, using the field names as keys.
         * JSONObject.put removes a key when given a null value, so a product with no iconUrl
         * produces an object that has no iconUrl key at all, not one holding null.
         */
        public JSONObject toJSON() {
            try
            {
                JSONObject jsonObject = new JSONObject();

                // The puts run in field order. Any JSONException ends the whole conversion, such
                // as the one put raises for a NaN or infinite double in price or originalPrice.
                // The method then returns null instead of a partly filled object.
                jsonObject.put("productType", this.productType);
                jsonObject.put("marketPid", this.marketPid);
                jsonObject.put("currency", this.currency);
                jsonObject.put("price", this.price);
                jsonObject.put("displayPrice", this.displayPrice);
                jsonObject.put("title", this.title);
                jsonObject.put("description", this.description);
                jsonObject.put("originalJson", this.originalJson);
                jsonObject.put("displayOriginalPrice", this.displayOriginalPrice);
                jsonObject.put("originalPrice", this.originalPrice);
                jsonObject.put("iconUrl", this.iconUrl);
                jsonObject.put("coinsReward", this.coinsReward);

                return jsonObject;
            }
            catch (Exception e)
            {
                return null;
            }
        }
    }

    /**
     * Pair returned by getInappV4Error: a readable message and the C2SModuleError.Code. Callers
     * always pass the two together into a new C2SModuleError.
     */
    public static class InappV4ErrorCodeAndMsg
    {
        public String inappV4ErrorMsg;
        public C2SModuleError.Code inappV4ErrorCode;
        private InappV4ErrorCodeAndMsg() { }
    }

    /**
     * Tests getErrorCode() against each ResultAPI.Companion constant in turn, and the first match
     * wins. Every message ends with the detailed getCode().getValue() in parentheses. Several
     * IAPV4 errors share one module code: TIMEOUT and NETWORK both become NetworkError, and
     * RESTORE_NOT_OWNED and NOT_OWNED both become RestoreNotOwnedItem. Any error code not listed
     * falls through to a generic fail message with FailOperation.
     */
    static InappV4ErrorCodeAndMsg getInappV4Error(final String api, ResultAPI resultAPI)
    {
        InappV4ErrorCodeAndMsg errorCodeAndMsg = new InappV4ErrorCodeAndMsg();

        // Trace: a result whose error code is TIMEOUT fails this test and the IN_PROGRESS test. It
        // then produces the text network timeout, followed by the detailed code value in
        // parentheses, with code NetworkError.
        if (resultAPI.getErrorCode() == ResultAPI.Companion.getINVALID_PARAM()){
            errorCodeAndMsg.inappV4ErrorMsg = "invalid param(" + resultAPI.getCode().getValue() + ")";
            errorCodeAndMsg.inappV4ErrorCode = C2SModuleError.Code.InvalidArg;
        }
        else if (resultAPI.getErrorCode() == ResultAPI.Companion.getIN_PROGRESS()) {
            // IN_PROGRESS, RESPONSE_FAIL and ITEM_DELIVERY_DELAYED all map to FailOperation, so a
            // receiver can tell them apart only by the message text.
            errorCodeAndMsg.inappV4ErrorMsg = "in progress(" + resultAPI.getCode().getValue() + ")";
            errorCodeAndMsg.inappV4ErrorCode = C2SModuleError.Code.FailOperation;
        }
        else if (resultAPI.getErrorCode() == ResultAPI.Companion.getTIMEOUT()) {
            errorCodeAndMsg.inappV4ErrorMsg = "network timeout(" + resultAPI.getCode().getValue() + ")";
            errorCodeAndMsg.inappV4ErrorCode = C2SModuleError.Code.NetworkError;
        }
        else if (resultAPI.getErrorCode() == ResultAPI.Companion.getNETWORK()) {
            errorCodeAndMsg.inappV4ErrorMsg = "network error(" + resultAPI.getCode().getValue() + ")";
            errorCodeAndMsg.inappV4ErrorCode = C2SModuleError.Code.NetworkError;
        }
        else if (resultAPI.getErrorCode() == ResultAPI.Companion.getNEED_INITIALIZE()) {
            errorCodeAndMsg.inappV4ErrorMsg = "need initialize(" + resultAPI.getCode().getValue() + ")";
            errorCodeAndMsg.inappV4ErrorCode = C2SModuleError.Code.NeedInitialize;
        }
        else if (resultAPI.getErrorCode() == ResultAPI.Companion.getRESPONSE_FAIL()) {
            errorCodeAndMsg.inappV4ErrorMsg = "response fail(" + resultAPI.getCode().getValue() + ")";
            errorCodeAndMsg.inappV4ErrorCode = C2SModuleError.Code.FailOperation;
        }
        else if (resultAPI.getErrorCode() == ResultAPI.Companion.getINVALID_SESSION()) {
            errorCodeAndMsg.inappV4ErrorMsg = "invalid session(" + resultAPI.getCode().getValue() + ")";
            // A session error maps to NeedLogin, the same code Purchase returns synchronously when
            // no vid is set.
            errorCodeAndMsg.inappV4ErrorCode = C2SModuleError.Code.NeedLogin;
        }
        else if (resultAPI.getErrorCode() == ResultAPI.Companion.getRESTORE_NOT_OWNED()) {
            errorCodeAndMsg.inappV4ErrorMsg = "restore not owned(" + resultAPI.getCode().getValue() + ")";
            errorCodeAndMsg.inappV4ErrorCode = C2SModuleError.Code.RestoreNotOwnedItem;
        }
        else if (resultAPI.getErrorCode() == ResultAPI.Companion.getITEM_DELIVERY_DELAYED()) {
            errorCodeAndMsg.inappV4ErrorMsg = "item delivery delayed(" + resultAPI.getCode().getValue() + ")";
            errorCodeAndMsg.inappV4ErrorCode = C2SModuleError.Code.FailOperation;
        }
        else if (resultAPI.getErrorCode() == ResultAPI.Companion.getITEM_PENDING()) {
            errorCodeAndMsg.inappV4ErrorMsg = "item pending(" + resultAPI.getCode().getValue() + ")";
            // ITEM_PENDING is the only case mapped to OperationPending, so a receiver can tell a
            // pending item apart from a failed one.
            errorCodeAndMsg.inappV4ErrorCode = C2SModuleError.Code.OperationPending;
        }
        else if (resultAPI.getErrorCode() == ResultAPI.Companion.getCANCELED()) {
            errorCodeAndMsg.inappV4ErrorMsg = "canceled(" + resultAPI.getCode().getValue() + ")";
            errorCodeAndMsg.inappV4ErrorCode = C2SModuleError.Code.CancelOperation;
        }
        else if (resultAPI.getErrorCode() == ResultAPI.Companion.getNEED_RESTORE()) {
            errorCodeAndMsg.inappV4ErrorMsg = "need restore(" + resultAPI.getCode().getValue() + ")";
            errorCodeAndMsg.inappV4ErrorCode = C2SModuleError.Code.NeedRestore;
        }
        else if (resultAPI.getErrorCode() == ResultAPI.Companion.getNOT_OWNED()) {
            errorCodeAndMsg.inappV4ErrorMsg = "not owned(" + resultAPI.getCode().getValue() + ")";
            errorCodeAndMsg.inappV4ErrorCode = C2SModuleError.Code.RestoreNotOwnedItem;
        }
        else if (resultAPI.getErrorCode() == ResultAPI.Companion.getNOT_SUPPORTED()) {
            errorCodeAndMsg.inappV4ErrorMsg = "not supported(" + resultAPI.getCode().getValue() + ")";
            errorCodeAndMsg.inappV4ErrorCode = C2SModuleError.Code.NotSupported;
        }
        else if (resultAPI.getErrorCode() == ResultAPI.Companion.getUNKNOWN()) {
            errorCodeAndMsg.inappV4ErrorMsg = "unknown error(" + resultAPI.getCode().getValue() + ")";
            errorCodeAndMsg.inappV4ErrorCode = C2SModuleError.Code.Unknown;
        }
        else {
            // Fallback for every error code not matched above; the message is fail plus the
            // detailed code value in parentheses.
            errorCodeAndMsg.inappV4ErrorMsg = "fail(" + resultAPI.getCode().getValue() + ")";
            errorCodeAndMsg.inappV4ErrorCode = C2SModuleError.Code.FailOperation;
        }

        return errorCodeAndMsg;
    }

    /**
     * Connects to the markets for this module and returns a new C2SModuleError before
     * IAPV4.marketConnect answers. No handler can be passed in here, so every outcome goes through
     * the delegate with the InappV4Initialize tag. A null argument is replaced with an empty one
     * so the showLog lookup below can run.
     */
    public C2SModuleError initialize(C2SModuleArgument argument) {
        if (argument == null) // 하위호환.
        {
            argument = new C2SModuleArgument();
        }

        final C2SModuleArgument input = argument;

        // The only completion path for initialize: success and failure are both forwarded to
        // delegate.C2SModuleResult.
        C2SModuleCompletionHandler inAppInitializeComplete = new C2SModuleCompletionHandler() {
            @Override
            public void onComplete(C2SModuleArgument result, C2SModuleError error) {
                delegate.C2SModuleResult(C2SModuleApi.InappV4Initialize, result, error);
            }
        };

        final C2SModuleCompletionHandler handlerForCompletion = inAppInitializeComplete;

        // outputArg is created once per call and filled inside whichever UI-thread Runnable runs,
        // so concurrent calls never share a result object.
        final C2SModuleArgument outputArg = new C2SModuleArgument();

        // 디버그 로그 설정.
        if (input.getBoolean("showLog"))
        {
            // showLog turns on both the core and the regular Logger output. Nothing here turns
            // logging off, so a false value keeps whatever setting is already in effect.
            Logger.INSTANCE.setCoreLogEnable(true);
            Logger.INSTANCE.setLogEnable(true);
        }

        // Reads the wechat app id and payment key from string resources and hands them to IAPV4
        // before marketConnect is called, so they are already set when markets connect.
        setWechatPay();

        IAPV4.INSTANCE.marketConnect(new IAPV4.IAPV4MarketInfoListener() {
            @Override
            public void onIAPV4MarketInfo(ResultAPI resultAPI, ArrayList<IAPV4.IAPV4Type> marketList) {
                Logger.INSTANCE.v("[C2SModuleInappV4] InApp marketConnect, onIAPV4MarketInfo");

                final ArrayList<String> marketNames = new ArrayList<String>();

                // On success, each market's numeric value becomes a name through
                // getIAPV4TypeMarketName. An unrecognised value becomes an empty string and is
                // kept, so marketNames always has the same length as marketList.
                if (resultAPI.getErrorCode() == ResultAPI.Companion.getSUCCESS())
                {
                    if (marketList != null)
                    {
                        for (int i = 0; i < marketList.size(); i++) {
                            marketNames.add(getIAPV4TypeMarketName(marketList.get(i).getValue()));
                        }

                        // Posting to the most recent activity's UI thread means the handler runs
                        // on the UI thread whatever thread IAPV4 uses for the callback.
                        HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The result carries marketList as an Object array of market name
                                // strings; two connected markets give a two-element array.
                                outputArg.putData("marketList", marketNames.toArray(new Object[marketList.size()]));

                                C2SModuleError error = new C2SModuleError("Success", C2SModuleError.Code.Success);
                                handlerForCompletion.onComplete(outputArg, error);
                            }
                        });
                    }
                    else {
                        HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                outputArg.putData("marketList", marketNames.toArray());

                                C2SModuleError error = new C2SModuleError("MarketList is null or empty", C2SModuleError.Code.Success);
                                // A success with a null market list still reports Code.Success,
                                // but the handler receives a null result, so the marketList
                                // written into outputArg just above is not delivered.
                                handlerForCompletion.onComplete(null, error);
                            }
                        });
                    }
                }
                else {
                    HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            outputArg.putData("marketList", marketNames.toArray());

                            // The IAPV4 result is translated by getInappV4Error, and the handler
                            // again receives a null result beside the translated error.
                            InappV4ErrorCodeAndMsg errorCodeAndMsg = getInappV4Error("initialize iapv4", resultAPI);

                            C2SModuleError error = new C2SModuleError(errorCodeAndMsg.inappV4ErrorMsg, errorCodeAndMsg.inappV4ErrorCode);
                            handlerForCompletion.onComplete(null, error);
                        }
                    });
                }
            }
        });

        // Returned while marketConnect is still pending, so it only shows that the call was made;
        // the outcome arrives through the delegate.
        return new C2SModuleError();
    }


    // C2SModule override
    @Override public void onStartInternal() { }
    /**
     * Each lifecycle override in this group is empty, so activity lifecycle events, new intents,
     * activity results, permission results and focus changes get no handling in this class.
     */
    @Override public void onRestartInternal() { }
    @Override public void onResumeInternal() { }
    @Override public void onPauseInternal() { }
    @Override public void onStopInternal() { }
    @Override public void onDestroyInternal() { }
    @Override public void onNewIntentInternal(Intent intent) { }
    @Override public void onActivityResultInternal(int requestCode, int resultCode, Intent data) { }
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { }
    @Override public void onWindowFocusChangedInternal(boolean hasFocus) { }

    /* ----------------------- Inapp V4 ----------------------- */
    // internal
    private static final int IAPV4_MARKET_NUM_APPLE_APPSTORE = 1;
    /**
     * Numeric market identifiers, compared with IAPV4Type.getValue() in getIAPV4TypeMarketName.
     * There is no constant for 8, so a market that reports 8 maps to an empty name.
     */
    private static final int IAPV4_MARKET_NUM_GOOGLE_PLAYSTORE = 2;
    private static final int IAPV4_MARKET_NUM_HIVE_LEBI = 3;
    private static final int IAPV4_MARKET_NUM_ONESTORE = 4;
    private static final int IAPV4_MARKET_NUM_AMAZON_APPSTORE = 5;
    private static final int IAPV4_MARKET_NUM_SAMSUNG_GALAXYSTORE = 6;
    private static final int IAPV4_MARKET_NUM_HUAWEI_APPGALLERY = 7;
    private static final int IAPV4_MARKET_NUM_OPPO_APPMARKET = 9;
    private static final int IAPV4_MARKET_NUM_VIVO_APPSTORE = 10;
    private static final int IAPV4_MARKET_NUM_TENCENT_APPSTORE = 11;
    private static final int IAPV4_MARKET_NUM_XIAOMI_APPSTORE = 12;
    private static final int IAPV4_MARKET_NUM_HUAWAI_APPGALLERY_CHINA = 13;
    private static final int IAPV4_MARKET_NUM_FACEBOOK_CLOUD_GAME = 14;

    /**
     * Maps a market number to its lowercase name through a switch. A number with no case, such as
     * 0, 8 or 15, leaves the initial empty string. initialize, SelectMarket and GetSelectedMarket
     * all report these names without filtering, so an unknown market shows up as an empty entry.
     */
    static String getIAPV4TypeMarketName(int iapV4MarketNum)
    {
        String marketName = "";
        switch (iapV4MarketNum)
        {
            case IAPV4_MARKET_NUM_APPLE_APPSTORE:
                marketName = "apple_appstore";
                break;
            case IAPV4_MARKET_NUM_GOOGLE_PLAYSTORE:
                marketName = "google_playstore";
                break;
            case IAPV4_MARKET_NUM_HIVE_LEBI:
                marketName = "hive_lebi";
                break;
            case IAPV4_MARKET_NUM_ONESTORE:
                marketName = "onestore";
                break;
            case IAPV4_MARKET_NUM_AMAZON_APPSTORE:
                marketName = "amazon_appstore";
                break;
            case IAPV4_MARKET_NUM_SAMSUNG_GALAXYSTORE:
                marketName = "samsung_galaxystore";
                break;
            case IAPV4_MARKET_NUM_HUAWEI_APPGALLERY:
                marketName = "huawei_appgallery";
                break;
            case IAPV4_MARKET_NUM_OPPO_APPMARKET:
                marketName = "oppo_appmarket";
                break;
            case IAPV4_MARKET_NUM_VIVO_APPSTORE:
                marketName = "vivo_appstore";
                break;
            case IAPV4_MARKET_NUM_TENCENT_APPSTORE:
                marketName = "tencent_appstore";
                break;
            case IAPV4_MARKET_NUM_XIAOMI_APPSTORE:
                marketName = "xiaomi_appstore";
                break;
            case IAPV4_MARKET_NUM_HUAWAI_APPGALLERY_CHINA:
                marketName = "huawei_appgallery_china";
                break;
            case IAPV4_MARKET_NUM_FACEBOOK_CLOUD_GAME:
                marketName = "facebook_cloud";
                break;
        }
        return marketName;
    }

    /**
     * Copies every field of one IAPV4Product into a new InappV4ProductInfo; a null product yields
     * null. ItemInfo calls toJSON directly on the result for each list entry.
     */
    private static InappV4ProductInfo getInappV4ProductInfo(IAPV4.IAPV4Product iapv4Product) {
        if (iapv4Product != null) {
            InappV4ProductInfo inappV4ProductInfo = new InappV4ProductInfo();
            inappV4ProductInfo.productType = iapv4Product.getProductType();
            inappV4ProductInfo.marketPid = iapv4Product.getMarketPid();
            inappV4ProductInfo.currency = iapv4Product.getCurrency();
            inappV4ProductInfo.price = iapv4Product.getPrice();
            inappV4ProductInfo.displayPrice = iapv4Product.getDisplayPrice();
            inappV4ProductInfo.title = iapv4Product.getTitle();
            inappV4ProductInfo.description = iapv4Product.getDescription();
            inappV4ProductInfo.originalJson = iapv4Product.getOriginalJson();
            inappV4ProductInfo.displayOriginalPrice = iapv4Product.getDisplayOriginalPrice();
            inappV4ProductInfo.originalPrice = iapv4Product.getOriginalPrice();
            inappV4ProductInfo.iconUrl = iapv4Product.getIconURL();
            inappV4ProductInfo.coinsReward = iapv4Product.getCoinsReward();
            return inappV4ProductInfo;
        }

        return null;
    }

    /**
     * List form of the same copy. A null or empty input returns null, not an empty list. Otherwise
     * each product is copied in order, so index i of the output matches index i of the input.
     */
    private static ArrayList<InappV4ProductInfo> getInappV4ProductInfoList(ArrayList<IAPV4.IAPV4Product> iapV4ProductList) {
        if (iapV4ProductList != null && iapV4ProductList.size() > 0) {
            ArrayList<C2SModuleInappV4.InappV4ProductInfo> inappV4ProductInfoList = new ArrayList<>();

            for (int i = 0; i < iapV4ProductList.size(); i++){
                InappV4ProductInfo info = new InappV4ProductInfo();
                info.productType = iapV4ProductList.get(i).getProductType();
                info.marketPid = iapV4ProductList.get(i).getMarketPid();
                info.currency = iapV4ProductList.get(i).getCurrency();
                info.price = iapV4ProductList.get(i).getPrice();
                info.displayPrice = iapV4ProductList.get(i).getDisplayPrice();
                info.title = iapV4ProductList.get(i).getTitle();
                info.description = iapV4ProductList.get(i).getDescription();
                info.originalJson = iapV4ProductList.get(i).getOriginalJson();
                info.displayOriginalPrice = iapV4ProductList.get(i).getDisplayOriginalPrice();
                info.originalPrice = iapV4ProductList.get(i).getOriginalPrice();
                info.iconUrl = iapV4ProductList.get(i).getIconURL();
                info.coinsReward = iapV4ProductList.get(i).getCoinsReward();

                inappV4ProductInfoList.add(info);
            }
            return inappV4ProductInfoList;
        }
        return null;
    }



    /**
     * Looks up a string resource named wechat_appid, by name and at run time, in the application's
     * own package. If no such resource exists, getIdentifier returns 0 and getString(0) throws
     * Resources.NotFoundException, which the catch turns into null. A null activity also yields
     * null.
     */
    private String getWechatAppId(Activity activity) {
        if (activity != null) {
            try {
                return activity.getApplicationContext().getString(
                        activity.getApplicationContext().getResources().getIdentifier("wechat_appid", "string", activity.getApplicationContext().getPackageName()));
            } catch (Exception ex) {
                Logger.INSTANCE.v("[IAPV4 InAppV4Util] getWechatAppId exception");
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Same run-time lookup for the wechat_key resource, giving null for a missing activity or a
     * missing resource.
     */
    private String getWechatPaymentKey(Activity activity) {
        if (activity != null) {
            try {
                return activity.getApplicationContext().getString(
                        activity.getApplicationContext().getResources().getIdentifier("wechat_key", "string", activity.getApplicationContext().getPackageName()));
            } catch (Exception ex) {
                Logger.INSTANCE.v("[IAPV4 InAppV4Util] getWechatPaymentKey exception");
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Passes the id to IAPV4 only when it is non-empty. TextUtils.isEmpty treats null and the
     * empty string alike, so a missing resource just logs and leaves IAPV4 unchanged.
     */
    private void setWechatAppId(String wechatId) {
        Logger.INSTANCE.v("[IAPV4 InAppV4Util] InApp setWechatAppId");
        if (!TextUtils.isEmpty(wechatId))
        {
            Logger.INSTANCE.v("[IAPV4 InAppV4Util] InApp setWechatAppId, setWechatAppId : " + wechatId);
            IAPV4.INSTANCE.setWechatAppId(wechatId);
        }
        else
        {
            Logger.INSTANCE.v("[IAPV4 InAppV4Util] InApp setWechatAppId, setWechatAppId is empty ");
        }
    }

    private void setWechatPaymentKey(String wechatKey) {
        Logger.INSTANCE.v("[IAPV4 InAppV4Util] InApp setWechatPaymentKey");
        if (!TextUtils.isEmpty(wechatKey))
        {
            // Unlike the app id, the key itself is not written to this log line; only the fact
            // that it was set is logged.
            Logger.INSTANCE.v("[IAPV4 InAppV4Util] InApp setWechatPaymentKey, wechatPaymentKey is set");
            IAPV4.INSTANCE.setWechatPaymentKey(wechatKey);
        }
        else
        {
            Logger.INSTANCE.v("[IAPV4 InAppV4Util] InApp setWechatPaymentKey, wechatPaymentKey is empty ");
        }
    }

    /**
     * Reads both values from the most recent activity and applies each one on its own, so an app
     * id that is present is still set when the key is missing, and the other way round.
     */
    private void setWechatPay()
    {
        Logger.INSTANCE.v("[IAPV4 InAppV4Util] InApp setWechatPay");

        // AppId
        final String wechatAppId = getWechatAppId(HiveActivity.INSTANCE.getRecentActivity());
        setWechatAppId(wechatAppId);

        // PaymentKey
        final String wechatPaymentKey = getWechatPaymentKey(HiveActivity.INSTANCE.getRecentActivity());
        setWechatPaymentKey(wechatPaymentKey);
    }

    /**
     * The exact URI that setIAPV4LifecycleListener reacts to. The check is a full string equals,
     * so a URI with extra query text or different letter case does not match.
     */
    private static final String IAPV4_LIFE_CYCLE_ON_PROCESS_URI_SCHEME_IAP_UPDATED = "interwork://hive/iapupdated";

    /**
     * Registers a HiveLifecycle listener so the given handler learns when the iapupdated URI is
     * processed. For that URI the handler is called on the UI thread with an argument whose api
     * key is iapupdated and a null error. Every other URI and every other lifecycle event is
     * ignored. The returned error is created before registration and does not reflect its outcome.
     */
    public static C2SModuleError setIAPV4LifecycleListener(final C2SModuleCompletionHandler handler) {
        C2SModuleError error = new C2SModuleError();

        HiveLifecycle.INSTANCE.registerHiveLifecycleListeners(new HiveLifecycle.HiveLifecycleListener() {
            @Override
            public void onProcessUri(String uri) {
                if(uri.equals(IAPV4_LIFE_CYCLE_ON_PROCESS_URI_SCHEME_IAP_UPDATED)){
                    final C2SModuleArgument argument = new C2SModuleArgument();
                    // No C2SModuleError comes with this event, so a receiver tells it apart from
                    // other results by the api value.
                    argument.putData("api", "iapupdated");

                    final C2SModuleCompletionHandler handlerForCompletion = handler;

                    HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            handlerForCompletion.onComplete(argument, null);
                        }
                    });
                }
            }

            @Override public void onSetupFinished() { }
            @Override public void onInitializeFinished() { }
            @Override public void onSignIn(HiveLifecycle.HiveAccount hiveAccount) { }
            @Override public void onSignOut() { }
            @Override public void onReset() { }
        });

        return error;
    }

    /**
     * Holds the handler given to the most recent SelectMarket call, either the caller's or the
     * default delegate one. Each SelectMarket call overwrites it, and as a static field it is
     * shared across the whole process.
     */
    public static C2SModuleCompletionHandler completionHandler;


    /**
     * @brief  충전 금액 화면 시작
     */
    public static C2SModuleError ChargeBalance(final String jsonArg)
    {
        // JSON entry point. A null or empty string leaves argument null, and the two-argument
        // overload replaces null with an empty C2SModuleArgument. Text that gson cannot parse
        // returns InvalidJsonFormat with the parser's message at once, and no completion is ever
        // sent. The string overloads below follow the same pattern.
        C2SModuleArgument argument = null;
        if (jsonArg != null && !jsonArg.isEmpty())
        {
            try
            {
                argument = gson.fromJson(jsonArg, C2SModuleArgument.class);
            }
            catch (Exception e)
            {
                return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }

        return ChargeBalance(argument, null);
    }

    /**
     * @brief  스토어에서 선택한 유저마켓 가져오기
     */
    public static C2SModuleError GetSelectedMarket(String jsonArg) {
        // GetSelectedMarket never reads the parsed argument, but malformed JSON is still rejected
        // here with InvalidJsonFormat before any market lookup.
        C2SModuleArgument argument = null;
        if (jsonArg != null && !jsonArg.isEmpty())
        {
            try
            {
                argument = gson.fromJson(jsonArg, C2SModuleArgument.class);
            }
            catch (Exception e)
            {
                return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }

        return GetSelectedMarket(argument, null);
    }

    /**
     * @brief  상품 정보 가져오기
     */
    public static C2SModuleError ItemInfo(String jsonArg)
    {
        // ItemInfo reads a type key from the parsed argument. A JSON object without type passes
        // this parse and is then rejected with InvalidArg by the two-argument overload.
        C2SModuleArgument argument = null;
        if (jsonArg != null && !jsonArg.isEmpty())
        {
            try
            {
                argument = gson.fromJson(jsonArg, C2SModuleArgument.class);
            }
            catch (Exception e)
            {
                return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }

        return ItemInfo(argument, null);
    }

    /**
     * @brief  결제 창 띄우기
     */
    public static C2SModuleError Purchase(String jsonArg)
    {
        // The JSON object is expected to hold pid and type, plus optional additionalInfo and
        // oldMarketPid. All value checks happen in the two-argument overload.
        C2SModuleArgument argument = null;
        if (jsonArg != null && !jsonArg.isEmpty())
        {
            try
            {
                argument = gson.fromJson(jsonArg, C2SModuleArgument.class);
            }
            catch (Exception e)
            {
                return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }

        return Purchase(argument, null);
    }

    /**
     * @brief  유저 마일리지 금액 가져오기
     */
    public static C2SModuleError RequestBalance(String jsonArg)
    {
        // The balance request reads no keys, so any well-formed JSON, or none at all, leads to the
        // same IAPV4 call.
        C2SModuleArgument argument = null;
        if (jsonArg != null && !jsonArg.isEmpty())
        {
            try
            {
                argument = gson.fromJson(jsonArg, C2SModuleArgument.class);
            }
            catch (Exception e)
            {
                return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }

        return RequestBalance(argument, null);
    }

    /**
     * @brief  아이템 복구
     */
    public static C2SModuleError Restore(String jsonArg)
    {
        // The JSON must carry a type of consumable or subscription for the two-argument overload
        // to start a restore.
        C2SModuleArgument argument = null;
        if (jsonArg != null && !jsonArg.isEmpty())
        {
            try
            {
                argument = gson.fromJson(jsonArg, C2SModuleArgument.class);
            }
            catch (Exception e)
            {
                return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }

        return Restore(argument, null);
    }

    /**
     * @brief  유저마켓 선택창 띄우기
     */
    public static C2SModuleError SelectMarket(String jsonArg)
    {
        // SelectMarket reads no keys, so parsing here only filters out malformed input.
        C2SModuleArgument argument = null;
        if (jsonArg != null && !jsonArg.isEmpty())
        {
            try
            {
                argument = gson.fromJson(jsonArg, C2SModuleArgument.class);
            }
            catch (Exception e)
            {
                return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }

        return SelectMarket(argument, null);
    }

    /**
     * @brief  JSONstring 거래 끝낸다
     */
    public static C2SModuleError TransactionFinish(String jsonArg)
    {
        // The JSON must contain a non-empty pid. A parse error returns before that check is
        // reached.
        C2SModuleArgument argument = null;
        if (jsonArg != null && !jsonArg.isEmpty())
        {
            try
            {
                argument = gson.fromJson(jsonArg, C2SModuleArgument.class);
            }
            catch (Exception e)
            {
                return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }

        return TransactionFinish(argument, null);
    }

    // region 하위 호환

    /**
     * @brief  충전 금액 화면 시작
     */
    public static C2SModuleError ChargeBalance(C2SModuleArgument argument)
    {
        // A null handler makes the two-argument overload install its default, which reports
        // through the delegate with the InappV4ChargeBalance tag; the other compatibility
        // overloads in this region do the same with their own tags.
        return ChargeBalance(argument, null);
    }

    /**
     * @brief  스토어에서 선택한 유저마켓 가져오기
     */
    public static C2SModuleError GetSelectedMarket(C2SModuleArgument argument)
    {
        return GetSelectedMarket(argument, null);
    }
    /**
     * @brief  상품 정보 가져오기
     */
    public static C2SModuleError ItemInfo(C2SModuleArgument argument)
    {
        return ItemInfo(argument, null);
    }
    /**
     * @brief  결제 창 띄우기
     */
    public static C2SModuleError Purchase(C2SModuleArgument argument)
    {
        return Purchase(argument, null);
    }
    /**
     * @brief  유저 마일리지 금액 가져오기
     */
    public static C2SModuleError RequestBalance(C2SModuleArgument argument)
    {
        return RequestBalance(argument, null);
    }
    /**
     * @brief  아이템 복구
     */
    public static C2SModuleError Restore(C2SModuleArgument argument)
    {
        return Restore(argument, null);
    }
    /**
     * @brief  유저마켓 선택창 띄우기
     */
    public static C2SModuleError SelectMarket(C2SModuleArgument argument)
    {
        return SelectMarket(argument, null);
    }
    /**
     * @brief  JSONstring 거래 끝낸다
     */
    public static C2SModuleError TransactionFinish(C2SModuleArgument argument)
    {
        return TransactionFinish(argument, null);
    }

    // endregion

    /**
     * @brief  충전 금액 화면 시작
     */
    public static C2SModuleError ChargeBalance(C2SModuleArgument argument, C2SModuleCompletionHandler complete)
    {
        // Opens the charge screen and reports the resulting balance. The argument is not read
        // beyond this null replacement. Both the showCharge call and the completion are posted to
        // the UI thread of the most recent activity, and the method returns before the user
        // finishes.
        if (argument == null) // 하위호환.
        {
            argument = new C2SModuleArgument();
        }

        if (complete == null)
        {
            complete = new C2SModuleCompletionHandler() {
                @Override
                public void onComplete(C2SModuleArgument result, C2SModuleError error) {
                    delegate.C2SModuleResult(C2SModuleApi.InappV4ChargeBalance, result, error);
                }
            };
        }

        final C2SModuleCompletionHandler handlerForCompletion = complete;

        final C2SModuleArgument outputArg = new C2SModuleArgument();

        Logger.INSTANCE.v("[C2SModuleInappV4] InApp showCharge");

        // showCharge is started from the UI thread here. RequestBalance, by contrast, calls
        // getBalanceInfo directly on the caller's thread.
        HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
            public void run() {
                IAPV4.INSTANCE.showCharge(new IAPV4.IAPV4BalanceInfoListener() {
                    @Override
                    public void onIAPV4Balance(ResultAPI resultAPI, int balance) {
                        Logger.INSTANCE.v("[C2SModuleInappV4] InApp showCharge, onIAPV4Balance");

                        // Success is judged here by the detailed ResultAPI.Code. The other
                        // operations compare getErrorCode() with the SUCCESS constant instead.
                        if (resultAPI.getCode() == ResultAPI.Code.Success)
                        {
                            HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    outputArg.putData("balance", balance);

                                    C2SModuleError error = new C2SModuleError("Success", C2SModuleError.Code.Success);
                                    handlerForCompletion.onComplete(outputArg, error);
                                }
                            });
                        }
                        else {
                            HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The listener's balance is returned on failure too, together
                                    // with the translated error, so a receiver has to check the
                                    // error to know whether the value means anything.
                                    outputArg.putData("balance", balance);

                                    InappV4ErrorCodeAndMsg errorCodeAndMsg = getInappV4Error("chargeBalance", resultAPI);

                                    C2SModuleError error = new C2SModuleError(errorCodeAndMsg.inappV4ErrorMsg, errorCodeAndMsg.inappV4ErrorCode);
                                    handlerForCompletion.onComplete(outputArg, error);
                                }
                            });
                        }
                    }
                });
            }
        });

        return new C2SModuleError();
    }

    /**
     * @brief  스토어에서 선택한 유저마켓 가져오기
     */
    public static C2SModuleError GetSelectedMarket(C2SModuleArgument argument, C2SModuleCompletionHandler complete)
    {
        // Reads the current market selection synchronously from IAPV4 and delivers it under
        // selectedMarket. The completion is posted with runOnUiThread, which runs at once on the
        // UI thread. So a call made on the UI thread gets its handler run before this method
        // returns, and a call from another thread gets it afterwards.
        if (argument == null) // 하위호환.
        {
            argument = new C2SModuleArgument();
        }

        if (complete == null)
        {
            complete = new C2SModuleCompletionHandler() {
                @Override
                public void onComplete(C2SModuleArgument result, C2SModuleError error) {
                    delegate.C2SModuleResult(C2SModuleApi.InappV4GetSelectedMarket, result, error);
                }
            };
        }

        final C2SModuleCompletionHandler handlerForCompletion = complete;

        final C2SModuleArgument outputArg = new C2SModuleArgument();

        Logger.INSTANCE.v("[C2SModuleInappV4] InApp showCharge");

        IAPV4.IAPV4Type iapV4Type = null;
        // Any exception from getSelectedMarket is printed and treated as no selection, which leads
        // into the error branch below.
        try
        {
            iapV4Type = IAPV4.INSTANCE.getSelectedMarket();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        if (iapV4Type != null) {

            // An unmapped market number gives an empty selectedMarket with a Success code, the
            // same empty name the error branch reports.
            final String outputMarketName = getIAPV4TypeMarketName(iapV4Type.getValue());

            HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    outputArg.putData("selectedMarket", outputMarketName);

                    C2SModuleError error = new C2SModuleError("Success", C2SModuleError.Code.Success);
                    handlerForCompletion.onComplete(outputArg, error);
                }
            });
        } else {
            HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    outputArg.putData("selectedMarket", "");

                    // There is no IAPV4 result on this path, so a RESPONSE_FAIL ResultAPI is built
                    // here. getInappV4Error turns it into response fail plus the
                    // IAPV4ResponseError code value in parentheses, with FailOperation.
                    InappV4ErrorCodeAndMsg errorCodeAndMsg = getInappV4Error("getSelectedMarket", new ResultAPI(ResultAPI.Companion.getRESPONSE_FAIL(), ResultAPI.Code.IAPV4ResponseError, "invalid market"));

                    C2SModuleError error = new C2SModuleError(errorCodeAndMsg.inappV4ErrorMsg, errorCodeAndMsg.inappV4ErrorCode);
                    handlerForCompletion.onComplete(outputArg, error);
                }
            });
        }

        return new C2SModuleError();
    }

    /**
     * @brief  상품 정보 가져오기
     */
    public static C2SModuleError ItemInfo(C2SModuleArgument argument, C2SModuleCompletionHandler complete) {
        // Fetches consumable or subscription product details. An empty or missing type returns
        // InvalidArg at once without calling the handler. A non-empty type other than consumable
        // or subscription starts no request, and the handler is not called.
        if (argument == null) // 하위호환.
        {
            argument = new C2SModuleArgument();
        }

        if (complete == null)
        {
            complete = new C2SModuleCompletionHandler() {
                @Override
                public void onComplete(C2SModuleArgument result, C2SModuleError error) {
                    delegate.C2SModuleResult(C2SModuleApi.InappV4ItemInfo, result, error);
                }
            };
        }

        final C2SModuleArgument input = argument;
        final C2SModuleCompletionHandler handlerForCompletion = complete;

        final C2SModuleArgument outputArg = new C2SModuleArgument();

        final String type = input.getString("type");
        if (TextUtils.isEmpty(type)) {
            return new C2SModuleError("ItemInfo type is empty", C2SModuleError.Code.InvalidArg);
        }
        // type is written into the result before the request, so outputArg carries it in every
        // branch.
        outputArg.put("type", type);

        Logger.INSTANCE.v("[C2SModuleInappV4] InApp ItemInfo");

        if (type.equals("consumable")) {
            IAPV4.INSTANCE.getProductInfo(new IAPV4.IAPV4ProductInfoListener() {
                @Override
                public void onIAPV4ProductInfo(ResultAPI resultAPI, @Nullable final ArrayList<IAPV4.IAPV4Product> productArrayList, int productLen) {
                    Logger.INSTANCE.v("[C2SModuleInappV4] InApp ItemInfo, getProductInfo onIAPV4ProductInfo");

                    final ArrayList<C2SModuleArgument> productJsons = new ArrayList<C2SModuleArgument>();

                    if (resultAPI.getErrorCode() == ResultAPI.Companion.getSUCCESS()) {
                        if (productArrayList != null && productArrayList.size() > 0) {
                            // Each product is copied into an InappV4ProductInfo, serialized with
                            // toJSON and wrapped in a C2SModuleArgument. A product whose wrapping
                            // throws is printed and skipped, and the loop moves on to the next
                            // one.
                            for (int i = 0; i < productArrayList.size(); i++) {
                                try {
                                    C2SModuleArgument product = new C2SModuleArgument(getInappV4ProductInfo(productArrayList.get(i)).toJSON());
                                    productJsons.add(product);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                            HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The products go into productList as an Object array of
                                    // C2SModuleArgument values.
                                    outputArg.put("productList", productJsons.toArray(new Object[productArrayList.size()]));

                                    C2SModuleError error = new C2SModuleError("Success(consumable)", C2SModuleError.Code.Success);
                                    handlerForCompletion.onComplete(outputArg, error);
                                }
                            });
                        } else {
                            HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    outputArg.put("productList", productJsons.toArray());

                                    // A null or empty product list still reports Success with an
                                    // empty productList array, so a receiver can tell it apart
                                    // only by the message text.
                                    C2SModuleError error = new C2SModuleError("ProductInfo(consumable) is null or empty", C2SModuleError.Code.Success);
                                    handlerForCompletion.onComplete(outputArg, error);
                                }
                            });
                        }
                    } else {
                        HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                outputArg.put("productList", productJsons.toArray());

                                InappV4ErrorCodeAndMsg errorCodeAndMsg = getInappV4Error("consumable", resultAPI);

                                C2SModuleError error = new C2SModuleError(errorCodeAndMsg.inappV4ErrorMsg, errorCodeAndMsg.inappV4ErrorCode);
                                // On failure the handler gets a null result, unlike the empty-list
                                // case above, which still delivers outputArg.
                                handlerForCompletion.onComplete(null, error);
                            }
                        });
                    }
                }
            });
        }
        else if (type.equals("subscription")) {
            // Subscription products follow the same flow through getSubscriptionProductInfo; only
            // the messages differ, naming subscription instead.
            IAPV4.INSTANCE.getSubscriptionProductInfo(new IAPV4.IAPV4ProductInfoListener() {
                @Override
                public void onIAPV4ProductInfo(ResultAPI resultAPI, @Nullable final ArrayList<IAPV4.IAPV4Product> productArrayList, int productLen) {
                    Logger.INSTANCE.v("[C2SModuleInappV4] InApp ItemInfo, getSubscriptionProductInfo onIAPV4ProductInfo");

                    final ArrayList<C2SModuleArgument> productJsons = new ArrayList<C2SModuleArgument>();

                    if (resultAPI.getErrorCode() == ResultAPI.Companion.getSUCCESS()) {
                        if (productArrayList != null && productArrayList.size() > 0) {
                            for (int i = 0; i < productArrayList.size(); i++) {
                                try {
                                    C2SModuleArgument product = new C2SModuleArgument(getInappV4ProductInfo(productArrayList.get(i)).toJSON());
                                    productJsons.add(product);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                            HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    outputArg.put("productList", productJsons.toArray(new Object[productArrayList.size()]));

                                    C2SModuleError error = new C2SModuleError("Success(subscription)", C2SModuleError.Code.Success);
                                    handlerForCompletion.onComplete(outputArg, error);
                                }
                            });
                        } else {
                            HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    outputArg.put("productList", productJsons.toArray());

                                    C2SModuleError error = new C2SModuleError("ProductInfo(subscription) is null or empty", C2SModuleError.Code.Success);
                                    handlerForCompletion.onComplete(outputArg, error);
                                }
                            });
                        }
                    } else {
                        HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                outputArg.put("productList", productJsons.toArray());

                                InappV4ErrorCodeAndMsg errorCodeAndMsg = getInappV4Error("subscription", resultAPI);

                                C2SModuleError error = new C2SModuleError(errorCodeAndMsg.inappV4ErrorMsg, errorCodeAndMsg.inappV4ErrorCode);
                                handlerForCompletion.onComplete(null, error);
                            }
                        });
                    }
                }
            });
        }

        return new C2SModuleError();
    }

    /**
     * @brief  결제 창 띄우기
     */
    public static C2SModuleError Purchase(C2SModuleArgument argument, C2SModuleCompletionHandler complete) {
        // Login is checked before anything else. While C2SModule.social.vid is null the call
        // returns NeedLogin, and no handler runs.
        if (C2SModule.social.vid == null) // 로그인 상태 체크.
        {
            return new C2SModuleError("login first", C2SModuleError.Code.NeedLogin);
        }

        if (argument == null) // 하위호환.
        {
            argument = new C2SModuleArgument();
        }

        if (complete == null)
        {
            complete = new C2SModuleCompletionHandler() {
                @Override
                public void onComplete(C2SModuleArgument result, C2SModuleError error) {
                    delegate.C2SModuleResult(C2SModuleApi.InappV4Purchase, result, error);
                }
            };
        }

        final C2SModuleArgument input = argument;
        final C2SModuleCompletionHandler handlerForCompletion = complete;

        final C2SModuleArgument outputArg = new C2SModuleArgument();

        // pid and type are both required, and either one missing returns InvalidArg synchronously.
        // additionalInfo is optional and becomes the empty string when absent, so IAPV4 never
        // receives null for it.
        final String marketPid = input.getString("pid");
        if (TextUtils.isEmpty(marketPid)) {
            return new C2SModuleError("Purchase pid is empty", C2SModuleError.Code.InvalidArg);
        }

        final String type = input.getString("type");
        if (TextUtils.isEmpty(type)) {
            return new C2SModuleError("Purchase type is empty", C2SModuleError.Code.InvalidArg);
        }

        String additionalInfo = input.getString("additionalInfo");
        if (TextUtils.isEmpty(additionalInfo)) {
            additionalInfo = "";
        }

        Logger.INSTANCE.v("[C2SModuleInappV4] InApp Purchase");

        // consumable goes through IAPV4.purchase, and subscription goes through
        // purchaseSubscriptionUpdate with an optional old product id. Any other type starts
        // nothing, and the handler is not called.
        if (type.equals("consumable")) {
            IAPV4.INSTANCE.purchase(marketPid, additionalInfo, new IAPV4.IAPV4PurchaseListener() {
                @Override
                public void onIAPV4Purchase(ResultAPI resultAPI, IAPV4.IAPV4Receipt receipt) {
                    Logger.INSTANCE.v("[C2SModuleInappV4] InApp Purchase, onIAPV4Purchase");

                    if (resultAPI.getErrorCode() == ResultAPI.Companion.getSUCCESS()) {
                        if (receipt != null) {
                            C2SModuleArgument receiptJson = new C2SModuleArgument();
                            // If the receipt cannot be converted, the exception is printed and an
                            // empty C2SModuleArgument is reported as the receipt, while the code
                            // stays Success.
                            try {
                                receiptJson = new C2SModuleArgument(receipt.toJSON());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            final C2SModuleArgument outputReceiptArg = receiptJson;

                            HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The result echoes type and pid next to the receipt, so the
                                    // receiver can match it to its request.
                                    outputArg.putData("type", type);
                                    outputArg.putData("pid", marketPid);
                                    outputArg.putData("receipt", outputReceiptArg);

                                    C2SModuleError error = new C2SModuleError("Success(consumable)", C2SModuleError.Code.Success);
                                    handlerForCompletion.onComplete(outputArg, error);
                                }
                            });
                        } else {
                            HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    outputArg.putData("type", type);
                                    outputArg.putData("pid", marketPid);
                                    outputArg.putData("receipt", new C2SModuleArgument());

                                    C2SModuleError error = new C2SModuleError("Receipt(consumable) is null or empty", C2SModuleError.Code.Success);
                                    // A successful purchase with no receipt reports Success but
                                    // passes a null result to the handler.
                                    handlerForCompletion.onComplete(null, error);
                                }
                            });
                        }
                    } else {
                        HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                outputArg.putData("type", type);
                                outputArg.putData("pid", marketPid);
                                outputArg.putData("receipt", new C2SModuleArgument());

                                InappV4ErrorCodeAndMsg errorCodeAndMsg = getInappV4Error("consumable", resultAPI);

                                C2SModuleError error = new C2SModuleError(errorCodeAndMsg.inappV4ErrorMsg, errorCodeAndMsg.inappV4ErrorCode);
                                // Consumable failures pass a null result. The subscription branch
                                // below passes the filled outputArg instead.
                                handlerForCompletion.onComplete(null, error);
                            }
                        });
                    }
                }
            });
        }
        else if (type.equals("subscription")) {
            // oldMarketPid is optional and is passed to purchaseSubscriptionUpdate exactly as read
            // from the argument.
            final String oldMarketPid = input.getString("oldMarketPid");

            IAPV4.INSTANCE.purchaseSubscriptionUpdate(marketPid, oldMarketPid, additionalInfo, new IAPV4.IAPV4PurchaseListener() {
                @Override
                public void onIAPV4Purchase(ResultAPI resultAPI, IAPV4.IAPV4Receipt receipt) {
                    Logger.INSTANCE.v("[C2SModuleInappV4] InApp Purchase, purchaseSubscriptionUpdate onIAPV4Purchase");

                    if (resultAPI.getErrorCode() == ResultAPI.Companion.getSUCCESS()) {
                        if (receipt != null) {
                            C2SModuleArgument receiptJson = new C2SModuleArgument();
                            try {
                                receiptJson = new C2SModuleArgument(receipt.toJSON());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            final C2SModuleArgument outputReceiptArg = receiptJson;

                            HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    outputArg.putData("type", type);
                                    outputArg.putData("pid", marketPid);
                                    // When no old pid was given, an empty C2SModuleArgument is
                                    // stored under oldMarketPid instead of a string, so that key
                                    // is present in every subscription result.
                                    outputArg.putData("oldMarketPid", TextUtils.isEmpty(oldMarketPid) ? new C2SModuleArgument() : (Object) oldMarketPid);
                                    outputArg.putData("receipt", outputReceiptArg);

                                    C2SModuleError error = new C2SModuleError("Success(subscription)", C2SModuleError.Code.Success);
                                    handlerForCompletion.onComplete(outputArg, error);
                                }
                            });
                        } else {
                            HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    outputArg.putData("type", type);
                                    outputArg.putData("pid", marketPid);
                                    outputArg.putData("oldMarketPid", TextUtils.isEmpty(oldMarketPid) ? new C2SModuleArgument() : (Object) oldMarketPid);
                                    outputArg.putData("receipt", new C2SModuleArgument());

                                    C2SModuleError error = new C2SModuleError("Receipt(subscription) is null or empty", C2SModuleError.Code.Success);
                                    handlerForCompletion.onComplete(outputArg, error);
                                }
                            });
                        }
                    } else {
                        HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                outputArg.putData("type", type);
                                outputArg.putData("pid", marketPid);
                                outputArg.putData("oldMarketPid", TextUtils.isEmpty(oldMarketPid) ? new C2SModuleArgument() : (Object) oldMarketPid);
                                outputArg.putData("receipt", new C2SModuleArgument());

                                InappV4ErrorCodeAndMsg errorCodeAndMsg = getInappV4Error("subscription", resultAPI);

                                C2SModuleError error = new C2SModuleError(errorCodeAndMsg.inappV4ErrorMsg, errorCodeAndMsg.inappV4ErrorCode);
                                // On failure the subscription branch still delivers outputArg with
                                // type, pid, oldMarketPid and an empty receipt, beside the
                                // translated error.
                                handlerForCompletion.onComplete(outputArg, error);
                            }
                        });
                    }
                }
            });
        }

        return new C2SModuleError();
    }

    /**
     * @brief  유저 마일리지 금액 가져오기
     */
    public static C2SModuleError RequestBalance(C2SModuleArgument argument, C2SModuleCompletionHandler complete) {
        // Asks IAPV4 for the current balance without showing any screen and returns it under
        // balance. getBalanceInfo is called on the caller's thread, but the completion is still
        // posted to the UI thread.
        if (argument == null) // 하위호환.
        {
            argument = new C2SModuleArgument();
        }

        if (complete == null)
        {
            complete = new C2SModuleCompletionHandler() {
                @Override
                public void onComplete(C2SModuleArgument result, C2SModuleError error) {
                    delegate.C2SModuleResult(C2SModuleApi.InappV4RequestBalance, result, error);
                }
            };
        }

        final C2SModuleCompletionHandler handlerForCompletion = complete;

        final C2SModuleArgument outputArg = new C2SModuleArgument();

        Logger.INSTANCE.v("[C2SModuleInappV4] InApp RequestBalance");

        IAPV4.INSTANCE.getBalanceInfo(new IAPV4.IAPV4BalanceInfoListener() {
            @Override
            public void onIAPV4Balance(ResultAPI resultAPI, int balance) {
                Logger.INSTANCE.v("[C2SModuleInappV4] InApp RequestBalance, getBalanceInfo onIAPV4Balance");

                if (resultAPI.getErrorCode() == ResultAPI.Companion.getSUCCESS()) {
                    HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            outputArg.putData("balance", balance);

                            C2SModuleError error = new C2SModuleError("Success", C2SModuleError.Code.Success);
                            handlerForCompletion.onComplete(outputArg, error);
                        }
                    });
                } else {
                    HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // As in ChargeBalance, the balance is delivered on failure as well,
                            // beside the translated error.
                            outputArg.putData("balance", balance);

                            InappV4ErrorCodeAndMsg errorCodeAndMsg = getInappV4Error("requestBalance", resultAPI);

                            C2SModuleError error = new C2SModuleError(errorCodeAndMsg.inappV4ErrorMsg, errorCodeAndMsg.inappV4ErrorCode);
                            handlerForCompletion.onComplete(outputArg, error);
                        }
                    });
                }
            }
        });

        return new C2SModuleError();
    }

    /**
     * @brief  아이템 복구
     */
    public static C2SModuleError Restore(C2SModuleArgument argument, C2SModuleCompletionHandler complete) {
        // Restores owned consumables or subscriptions and reports their receipts as receiptList.
        // An empty or missing type returns InvalidArg before any request. A non-empty type other
        // than consumable or subscription starts nothing, and the handler is not called.
        if (argument == null) // 하위호환.
        {
            argument = new C2SModuleArgument();
        }

        if (complete == null)
        {
            complete = new C2SModuleCompletionHandler() {
                @Override
                public void onComplete(C2SModuleArgument result, C2SModuleError error) {
                    delegate.C2SModuleResult(C2SModuleApi.InappV4Restore, result, error);
                }
            };
        }

        final C2SModuleArgument input = argument;
        final C2SModuleCompletionHandler handlerForCompletion = complete;

        final String type = input.getString("type");
        if (TextUtils.isEmpty(type)) {
            return new C2SModuleError("Purchase type is empty", C2SModuleError.Code.InvalidArg);
        }

        final C2SModuleArgument outputArg = new C2SModuleArgument();
        // type is stored before the request, so each branch's result names the kind of restore.
        outputArg.putData("type", type);

        Logger.INSTANCE.v("[C2SModuleInappV4] InApp restore");

        if (type.equals("consumable")) {
            IAPV4.INSTANCE.restore(new IAPV4.IAPV4RestoreListener() {
                @Override
                public void onIAPV4Restore(ResultAPI resultAPI, final ArrayList<IAPV4.IAPV4Receipt> receiptArrayList) {
                    Logger.INSTANCE.v("[C2SModuleInappV4] InApp Restore, restore onIAPV4Restore");

                    final ArrayList<C2SModuleArgument> receiptJsons = new ArrayList<C2SModuleArgument>();

                    if (resultAPI.getErrorCode() == ResultAPI.Companion.getSUCCESS()) {
                        // A null receipt list gives Success with a null result. An empty list that
                        // is not null gives Success with an empty receiptList array.
                        if (receiptArrayList != null) {
                            for (int i = 0; i < receiptArrayList.size(); i++) {
                                try {
                                    // Each receipt is converted through its own toJSON. One that
                                    // throws is printed and left out of the list.
                                    C2SModuleArgument receipt = new C2SModuleArgument(receiptArrayList.get(i).toJSON());
                                    receiptJsons.add(receipt);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                            HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    outputArg.putData("receiptList", receiptJsons.toArray(new Object[receiptArrayList.size()]));

                                    C2SModuleError error = new C2SModuleError("Success(consumable)", C2SModuleError.Code.Success);
                                    handlerForCompletion.onComplete(outputArg, error);
                                }
                            });
                        } else {
                            HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    outputArg.putData("receiptList", receiptJsons.toArray());

                                    C2SModuleError error = new C2SModuleError("ReceiptList(consumable) is null or empty", C2SModuleError.Code.Success);
                                    handlerForCompletion.onComplete(null, error);
                                }
                            });
                        }
                    } else {
                        HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                outputArg.putData("receiptList", receiptJsons.toArray());

                                InappV4ErrorCodeAndMsg errorCodeAndMsg = getInappV4Error("consumable", resultAPI);

                                C2SModuleError error = new C2SModuleError(errorCodeAndMsg.inappV4ErrorMsg, errorCodeAndMsg.inappV4ErrorCode);
                                // Failure delivers a null result and the translated error.
                                handlerForCompletion.onComplete(null, error);
                            }
                        });
                    }
                }
            });
        }
        else if (type.equals("subscription")) {
            // Subscription restore uses restoreSubscription with the same branching. Its success
            // message is plain Success rather than one naming the type.
            IAPV4.INSTANCE.restoreSubscription(new IAPV4.IAPV4RestoreListener() {
                @Override
                public void onIAPV4Restore(ResultAPI resultAPI, final ArrayList<IAPV4.IAPV4Receipt> receiptArrayList) {
                    Logger.INSTANCE.v("[C2SModuleInappV4] InApp Restore, restoreSubscription onIAPV4Restore");

                    final ArrayList<C2SModuleArgument> receiptJsons = new ArrayList<C2SModuleArgument>();

                    if (resultAPI.getErrorCode() == ResultAPI.Companion.getSUCCESS()) {
                        if (receiptArrayList != null) {
                            for (int i = 0; i < receiptArrayList.size(); i++) {
                                try {
                                    C2SModuleArgument receipt = new C2SModuleArgument(receiptArrayList.get(i).toJSON());
                                    receiptJsons.add(receipt);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                            HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    outputArg.putData("receiptList", receiptJsons.toArray(new Object[receiptArrayList.size()]));

                                    C2SModuleError error = new C2SModuleError("Success", C2SModuleError.Code.Success);
                                    handlerForCompletion.onComplete(outputArg, error);
                                }
                            });
                        } else {
                            HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    outputArg.putData("receiptList", receiptJsons.toArray());

                                    C2SModuleError error = new C2SModuleError("ReceiptList is null or empty", C2SModuleError.Code.Success);
                                    handlerForCompletion.onComplete(null, error);
                                }
                            });
                        }
                    } else {
                        HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                outputArg.putData("receiptList", receiptJsons.toArray());

                                InappV4ErrorCodeAndMsg errorCodeAndMsg = getInappV4Error("subscription", resultAPI);

                                C2SModuleError error = new C2SModuleError(errorCodeAndMsg.inappV4ErrorMsg, errorCodeAndMsg.inappV4ErrorCode);
                                handlerForCompletion.onComplete(null, error);
                            }
                        });
                    }
                }
            });
        }

        return new C2SModuleError();
    }

    /**
     * @brief  유저마켓 선택창 띄우기
     */
    public static C2SModuleError SelectMarket(C2SModuleArgument argument, C2SModuleCompletionHandler complete)
    {
        // Shows the market selection dialog on the UI thread, then reconnects the markets. It
        // reports the names of the markets the dialog returned, and only after the reconnect
        // answers.
        if (argument == null) // 하위호환.
        {
            argument = new C2SModuleArgument();
        }

        if (complete == null)
        {
            complete = new C2SModuleCompletionHandler() {
                @Override
                public void onComplete(C2SModuleArgument result, C2SModuleError error) {
                    delegate.C2SModuleResult(C2SModuleApi.InappV4SelectMarket, result, error);
                }
            };
        }

        // Stored before the dialog opens, so completionHandler holds this handler even if the
        // selection never calls back.
        completionHandler = complete;
        final C2SModuleCompletionHandler handlerForCompletion = complete;
        final C2SModuleArgument outputArg = new C2SModuleArgument();

        HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
            public void run() {
                IAPV4.INSTANCE.showMarketSelection(new IAPV4.IAPV4MarketInfoListener() {
                    @Override
                    public void onIAPV4MarketInfo(final ResultAPI resultAPI, final ArrayList<IAPV4.IAPV4Type> marketList) {
                        Logger.INSTANCE.v("[C2SModuleInappV4] InApp SelectMarket, showMarketSelection onIAPV4MarketInfo");

                        final ArrayList<String> marketNames = new ArrayList<String>();

                        // There are three outcomes. A failed selection gives the translated error
                        // and a null result. A success with a null list gives Success with a null
                        // result. A success with a list triggers marketConnect before any
                        // completion is sent.
                        if (resultAPI.getErrorCode() == ResultAPI.Companion.getSUCCESS()) {
                            if (marketList != null)
                            {
                                for (int i = 0; i < marketList.size(); i++)
                                {
                                    marketNames.add(getIAPV4TypeMarketName(marketList.get(i).getValue()));
                                }

                                // the reported list is the one chosen in the selection dialog, not the reconnected one
                                IAPV4.INSTANCE.marketConnect(new IAPV4.IAPV4MarketInfoListener() {
                                    @Override
                                    public void onIAPV4MarketInfo(final ResultAPI resultApi, final ArrayList<IAPV4.IAPV4Type> connectedMarketList) {
                                        // Only the reconnect result decides success here. A
                                        // reconnect failure is translated from its own ResultAPI
                                        // and delivered with a null result, even though the
                                        // selection itself succeeded.
                                        if (resultApi.getErrorCode() == ResultAPI.Companion.getSUCCESS()) {
                                            HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Sized from the dialog's marketList, so one
                                                    // selected market gives a one-element array.
                                                    outputArg.putData("marketList", marketNames.toArray(new Object[marketList.size()]));

                                                    C2SModuleError error = new C2SModuleError("Success", C2SModuleError.Code.Success);
                                                    handlerForCompletion.onComplete(outputArg, error);
                                                }
                                            });
                                        }
                                        else {
                                            HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    outputArg.putData("marketList", marketNames.toArray());

                                                    InappV4ErrorCodeAndMsg errorCodeAndMsg = getInappV4Error("selectMarket", resultApi);

                                                    C2SModuleError error = new C2SModuleError(errorCodeAndMsg.inappV4ErrorMsg, errorCodeAndMsg.inappV4ErrorCode);
                                                    handlerForCompletion.onComplete(null, error);
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                            else {
                                HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        outputArg.putData("marketList", marketNames.toArray());
                                        C2SModuleError error = new C2SModuleError("MarketList is null or empty", C2SModuleError.Code.Success);
                                        handlerForCompletion.onComplete(null, error);
                                    }
                                });
                            }
                        }
                        else {
                            HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    outputArg.putData("marketList", marketNames.toArray());

                                    InappV4ErrorCodeAndMsg errorCodeAndMsg = getInappV4Error("selectMarket", resultAPI);

                                    C2SModuleError error = new C2SModuleError(errorCodeAndMsg.inappV4ErrorMsg, errorCodeAndMsg.inappV4ErrorCode);
                                    handlerForCompletion.onComplete(null, error);
                                }
                            });
                        }
                    }
                });
            }
        });

        return new C2SModuleError();
    }

    /**
     * @brief  JSONstring 거래 끝낸다
     */
    public static C2SModuleError TransactionFinish(C2SModuleArgument argument, C2SModuleCompletionHandler complete)
    {
        // Tells IAPV4 that the transaction for pid is finished and reports the pid that IAPV4
        // hands back. An empty pid returns InvalidArg before IAPV4 is called.
        if (argument == null) // 하위호환.
        {
            argument = new C2SModuleArgument();
        }

        if (complete == null)
        {
            complete = new C2SModuleCompletionHandler() {
                @Override
                public void onComplete(C2SModuleArgument result, C2SModuleError error) {
                    delegate.C2SModuleResult(C2SModuleApi.InappV4TransactionFinish, result, error);
                }
            };
        }

        Logger.INSTANCE.v("[C2SModuleInappV4] InApp transactionFinish");

        final C2SModuleCompletionHandler handlerForCompletion = complete;

        final String pid = argument.getString("pid");
        if (TextUtils.isEmpty(pid)) {
            return new C2SModuleError("TransactionFinish pid is empty", C2SModuleError.Code.InvalidArg);
        }
        argument.getBoolean("isPurchaseSuccess");

        final C2SModuleArgument outputArg = new C2SModuleArgument();

        IAPV4.INSTANCE.transactionFinish(pid, new IAPV4.IAPV4TransactionFinishListener() {
            @Override
            public void onIAPV4TransactionFinish(ResultAPI resultAPI, final String requestPid) {
                if (resultAPI.getErrorCode() == ResultAPI.Companion.getSUCCESS()) {
                    HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // requestPid comes from the IAPV4 callback, not from the input. A null
                            // or empty value is reported as the empty string, on success and on
                            // failure alike.
                            outputArg.putData("pid", TextUtils.isEmpty(requestPid) ? "" : requestPid);

                            C2SModuleError error = new C2SModuleError("Success", C2SModuleError.Code.Success);
                            handlerForCompletion.onComplete(outputArg, error);
                        }
                    });
                } else {
                    HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            outputArg.putData("pid", TextUtils.isEmpty(requestPid) ? "" : requestPid);

                            InappV4ErrorCodeAndMsg errorCodeAndMsg = getInappV4Error("transactionFinish", resultAPI);

                            C2SModuleError error = new C2SModuleError(errorCodeAndMsg.inappV4ErrorMsg, errorCodeAndMsg.inappV4ErrorCode);
                            // Failure still delivers outputArg with the pid, unlike the null
                            // results that ItemInfo and Restore send on failure.
                            handlerForCompletion.onComplete(outputArg, error);
                        }
                    });
                }
            }
        });

        return new C2SModuleError();
    }

    /* ----------------------- Inapp V4 ----------------------- */

}

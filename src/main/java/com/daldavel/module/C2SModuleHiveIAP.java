/*
 * Connects the module's host-facing calls to the HiveIAP library: shop and badge lookups, balance,
 * purchase, restore, and the payment and charge screens, plus initialization and activity
 * lifecycle forwarding. Each static entry point accepts either a C2SModuleArgument map or a JSON
 * string that gson parses into one. It builds a HiveIAPUser from the C2SModuleLoginUserInfo
 * singleton and calls the shared libHiveIAP with a listener. Each listener posts to the UI thread,
 * turns the library result into a result map and C2SModuleError, and hands both to the caller's
 * handler, or by default to C2SModule.delegate tagged with a C2SModuleApi value. Purchase and
 * restore also report revenue through C2SModule.tracking when its current market is 2 or 4. The
 * constructor must run before any static call, because it is what fills libHiveIAP.
 */
package com.daldavel.module;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.daldavel.module.hiveiap.Badge;
import com.daldavel.module.hiveiap.HiveIAP;
import com.daldavel.module.hiveiap.HiveIAPException;
import com.daldavel.module.hiveiap.HiveIAPInterface;
import com.daldavel.module.hiveiap.HiveIAPResult;
import com.daldavel.module.hiveiap.HiveIAPUser;
import com.daldavel.module.hiveiap.MarketProduct;
import com.daldavel.module.hiveiap.Product;
import com.daldavel.module.hiveiap.Shop;
import com.daldavel.module.manager.AnalyticsID;
import com.daldavel.module.manager.ModuleManager;
import com.daldavel.module.tracking.C2SRevenueInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Module subclass whose static methods share one library instance, while the overridden lifecycle
 * hooks run on the instance the module system creates.
 */
public class C2SModuleHiveIAP extends C2SModule {
    /**
     * Shared by every static entry point and lifecycle hook; it is assigned in the constructor, so
     * constructing a second module replaces the reference all of them use.
     */
    public static HiveIAP libHiveIAP;
    public boolean asyncInitialize;
    /**
     * Holds the most recent handler passed to, or defaulted by, Show; it is overwritten on every
     * Show call whatever the type turns out to be.
     */
    public static C2SModuleCompletionHandler completionHandler;

    /**
     * Fetches the library instance for the activity currently held by C2SModule.weakActivity and
     * stores it statically, so the activity must be reachable when the module is constructed.
     */
    public C2SModuleHiveIAP() {
        this.asyncInitialize = false;
        C2SModuleHiveIAP.libHiveIAP = HiveIAP.getInstance(C2SModule.weakActivity.get());
    }

    /**
     * Convenience overload that routes results to the delegate under HiveIapInfo by passing a null
     * handler.
     */
    public static C2SModuleError Info(final C2SModuleArgument argument) {
        return Info(argument, null);
    }

    /**
     * Dispatches on the "type" entry to one of three asynchronous library queries and returns at
     * once. The query's result reaches the handler later on the UI thread. A null argument becomes
     * an empty map, so a missing type ends in the InvalidArg branch rather than a
     * NullPointerException.
     */
    public static C2SModuleError Info(C2SModuleArgument argument, C2SModuleCompletionHandler completionHandler) {
        if (argument == null) {
            argument = new C2SModuleArgument();
        }
        // With no caller handler, results go to the global delegate tagged HiveIapInfo, so a host
        // that passes nothing still receives the answer.
        if (completionHandler == null) {
            completionHandler = new C2SModuleCompletionHandler() {
                @Override
                public void onComplete(final C2SModuleArgument argument, final C2SModuleError error) {
                    C2SModule.delegate.C2SModuleResult(C2SModuleApi.HiveIapInfo, argument, error);
                }
            };
        }
        // Only the exact strings "shopInfo", "badge" and "balance" are accepted; any other value,
        // including null, falls through to the final else.
        final String type = argument.getString("type");
        if ("shopInfo".equals(type)) {
            final C2SModuleLoginUserInfo userInfo = C2SModuleLoginUserInfo.getInstance();
            HiveIAPUser user = null;
            // If the HiveIAPUser constructor throws, the stack trace is printed and user stays
            // null; the call below is still made with that null user.
            try {
                user = new HiveIAPUser(userInfo.getUid(), userInfo.getUidSessionKey(), userInfo.getVid(), userInfo.getVidSessionKey());
            }
            catch (HiveIAPException e) {
                e.printStackTrace();
            }
            // locationCode may be null when the argument map has no such key; it is passed to the
            // library unchanged.
            final String locationCode = argument.getString("locationCode");
            argument.getString("worldName");
            argument.getString("gameLanguage");
            // Copies the handler into a final local because the anonymous listener and runnables
            // can only capture effectively final variables, and completionHandler was reassigned
            // above.
            final C2SModuleCompletionHandler handlerForCompletion = completionHandler;
            // Asynchronous; the listener fires later with the result, the shop and the balance,
            // and the outer method has usually returned by then.
            C2SModuleHiveIAP.libHiveIAP.shopInfo(user, locationCode, new HiveIAPInterface.OnShopInfoListener() {
                @Override
                public void onShopInfoListener(final HiveIAPResult result, final Shop shop, final int balance) {
                    // On success the shop is unpacked into a flat map; on failure only the type
                    // and an error are reported, so callers must check the error before reading
                    // balance or products.
                    if (result.isSuccess()) {
                        // Hops to the UI thread so the handler, and the delegate it may call,
                        // always runs on the main thread whatever thread the library used for the
                        // listener.
                        C2SModule.weakActivity.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final C2SModuleArgument resultArgument = new C2SModuleArgument();
                                resultArgument.putData("type", "shopInfo");
                                resultArgument.putData("balance", balance);
                                resultArgument.putData("locationCode", shop.getLocationCode());
                                resultArgument.putData("isBadgeExist", shop.getBadgeExist());
                                // Null URLs and shop types are replaced with "" so the map never
                                // carries null for these keys; other fields such as locationCode
                                // are copied as returned.
                                resultArgument.putData("badgeImageUrl", (shop.getBadgeImgUrl() == null) ? "" : shop.getBadgeImgUrl());
                                resultArgument.putData("shopType", (shop.getType() == null) ? "" : shop.getType());
                                // The loop assumes getProductList returns a non-null array; an
                                // empty array yields an empty "products" list rather than a
                                // missing key.
                                final Product[] products = shop.getProductList();
                                final ArrayList<Object> productList = new ArrayList<Object>();
                                for (final Product product : products) {
                                    // A C2SModuleArgument can be held as a HashMap of String to
                                    // Object, so plain put is used for nested product entries
                                    // here.
                                    final HashMap<String, Object> productData = new C2SModuleArgument();
                                    productData.put("pid", product.getPid());
                                    productData.put("marketPid", product.getMarketPid());
                                    productData.put("price", product.getPrice());
                                    productData.put("displayPrice", product.getDisplayPrice());
                                    productData.put("currency", product.getCurrency());
                                    productData.put("title", product.getTitle());
                                    productData.put("description", product.getDescription());
                                    productData.put("badgeImageUrl", (product.getBadgeImgUrl() == null) ? "" : product.getBadgeImgUrl());
                                    productData.put("productImageUrl", (product.getProductImgUrl() == null) ? "" : product.getProductImgUrl());
                                    productData.put("titleLandscapeImageUrl", (product.getTitleLandscapeImgUrl() == null) ? "" : product.getTitleLandscapeImgUrl());
                                    productData.put("titlePortraitImageUrl", (product.getTitlePortraitImgUrl() == null) ? "" : product.getTitlePortraitImgUrl());
                                    productData.put("descLandscapeImageUrl", (product.getDescLandscapeImgUrl() == null) ? "" : product.getDescLandscapeImgUrl());
                                    productData.put("descPortraitImageUrl", (product.getDescPortraitImgUrl() == null) ? "" : product.getDescPortraitImgUrl());
                                    productData.put("productType", (product.getProductType() == null) ? "" : product.getProductType());
                                    productData.put("salesStartUTC", product.getSalesStartUTC());
                                    productData.put("salesExpireUTC", product.getSalesExpireUTC());
                                    // seriesInfo is optional: the "seriesInfo" key is added only
                                    // when the product has one, so consumers must treat its
                                    // absence as a product with no series.
                                    final Product.SeriesInfo seriesInfo = product.getSeriesInfo();
                                    if (seriesInfo != null) {
                                        final HashMap<String, Object> seriesInfoData = new C2SModuleArgument();
                                        seriesInfoData.put("seriesPurchaseStatus", seriesInfo.getSeriesPurchaseStatus());
                                        seriesInfoData.put("seriesSeq", seriesInfo.getSeriesSeq());
                                        seriesInfoData.put("seriesTotalCount", seriesInfo.getSeriesTotalCount());
                                        productData.put("seriesInfo", seriesInfoData);
                                    }
                                    productList.add(productData);
                                }
                                resultArgument.putData("products", productList);
                                // A null error tells the handler the call succeeded; every failure
                                // branch in this class passes a non-null error.
                                handlerForCompletion.onComplete(resultArgument, null);
                            }
                        });
                    }
                    else {
                        // Failure path, also posted to the UI thread so success and failure reach
                        // the handler on the same thread.
                        C2SModule.weakActivity.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final C2SModuleArgument resultArgument = new C2SModuleArgument();
                                resultArgument.putData("type", "shopInfo");
                                // Converts the library's numeric result code into a module error
                                // code using the table in getHiveIAPErrorCode, defaulting to
                                // FailOperation.
                                final C2SModuleError.Code args1 = getHiveIAPErrorCode(result.getResultCode());
                                // The message joins the library text and code, e.g. message
                                // "timeout" with code -1007 becomes "timeout(-1007)" with code
                                // NetworkError.
                                final C2SModuleError error = new C2SModuleError(result.getResultMsg() + "(" + result.getResultCode() + ")", args1);
                                handlerForCompletion.onComplete(resultArgument, error);
                            }
                        });
                    }
                }
            });
        }
        else if ("badge".equals(type)) {
            // Badge lookup follows the same pattern as shopInfo: build the user, read
            // locationCode, call the library, and post the outcome to the UI thread.
            final C2SModuleLoginUserInfo userInfo2 = C2SModuleLoginUserInfo.getInstance();
            HiveIAPUser user2 = null;
            try {
                user2 = new HiveIAPUser(userInfo2.getUid(), userInfo2.getUidSessionKey(), userInfo2.getVid(), userInfo2.getVidSessionKey());
            }
            catch (HiveIAPException e2) {
                e2.printStackTrace();
            }
            final String locationCode = argument.getString("locationCode");
            argument.getString("worldName");
            argument.getString("gameLanguage");
            final C2SModuleCompletionHandler handlerForCompletion = completionHandler;
            // The badge listener supplies only the badge object, so the success map carries badge
            // fields but no balance or products.
            C2SModuleHiveIAP.libHiveIAP.badge(user2, locationCode, new HiveIAPInterface.OnBadgeListener() {
                @Override
                public void onBadgeListener(final HiveIAPResult result, final Badge badge) {
                    if (result.isSuccess()) {
                        C2SModule.weakActivity.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final C2SModuleArgument resultArgument = new C2SModuleArgument();
                                resultArgument.putData("type", "badge");
                                resultArgument.putData("locationCode", badge.getLocationCode());
                                resultArgument.putData("isBadgeExist", badge.getBadgeExist());
                                resultArgument.putData("badgeImageUrl", (badge.getBadgeImgUrl() == null) ? "" : badge.getBadgeImgUrl());
                                // Same null-to-empty rule as the shopInfo branch, written with the
                                // comparison reversed; both yield "" for a null type.
                                resultArgument.putData("shopType", (badge.getType() != null) ? badge.getType() : "");
                                handlerForCompletion.onComplete(resultArgument, null);
                            }
                        });
                    }
                    else {
                        C2SModule.weakActivity.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final C2SModuleArgument resultArgument = new C2SModuleArgument();
                                resultArgument.putData("type", "badge");
                                final C2SModuleError.Code args1 = getHiveIAPErrorCode(result.getResultCode());
                                final C2SModuleError error = new C2SModuleError(result.getResultMsg() + "(" + result.getResultCode() + ")", args1);
                                handlerForCompletion.onComplete(resultArgument, error);
                            }
                        });
                    }
                }
            });
        }
        else if ("balance".equals(type)) {
            // Balance needs only the user, so no locationCode is read for this type.
            final C2SModuleLoginUserInfo userInfo3 = C2SModuleLoginUserInfo.getInstance();
            HiveIAPUser user3 = null;
            try {
                user3 = new HiveIAPUser(userInfo3.getUid(), userInfo3.getUidSessionKey(), userInfo3.getVid(), userInfo3.getVidSessionKey());
            }
            catch (HiveIAPException e3) {
                e3.printStackTrace();
            }
            final C2SModuleCompletionHandler handlerForCompletion = completionHandler;
            // Success reports a single integer balance under "balance", the same key and form the
            // shopInfo path uses.
            C2SModuleHiveIAP.libHiveIAP.balance(user3, new HiveIAPInterface.OnBalanceListener() {
                @Override
                public void onBalanceListener(final HiveIAPResult result, final int balance) {
                    if (result.isSuccess()) {
                        C2SModule.weakActivity.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final C2SModuleArgument resultArgument = new C2SModuleArgument();
                                resultArgument.putData("type", "balance");
                                // The int is autoboxed to Integer when stored in the map.
                                resultArgument.putData("balance", balance);
                                handlerForCompletion.onComplete(resultArgument, null);
                            }
                        });
                    }
                    else {
                        C2SModule.weakActivity.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final C2SModuleArgument resultArgument = new C2SModuleArgument();
                                resultArgument.putData("type", "balance");
                                final C2SModuleError.Code args1 = getHiveIAPErrorCode(result.getResultCode());
                                final C2SModuleError error = new C2SModuleError(result.getResultMsg() + "(" + result.getResultCode() + ")", args1);
                                handlerForCompletion.onComplete(resultArgument, error);
                            }
                        });
                    }
                }
            });
        }
        else {
            // Invalid type is reported synchronously through the handler with a null result map,
            // before this method returns.
            completionHandler.onComplete(null, new C2SModuleError("type is missing", C2SModuleError.Code.InvalidArg));
        }
        // Returned on every path, including the invalid-type one; the real outcome always arrives
        // through the handler, never through this value.
        return new C2SModuleError();
    }

    /**
     * JSON overload: null or empty input skips parsing, leaving argument null so the main overload
     * substitutes an empty map and reports a missing type.
     */
    public static C2SModuleError Info(final String json) {
        C2SModuleArgument argument = null;
        if (json != null && !json.isEmpty()) {
            try {
                argument = C2SModule.gson.fromJson(json, C2SModuleArgument.class);
            }
            catch (Exception e) {
                // A parse failure returns InvalidJsonFormat directly to the caller, and neither
                // the handler nor the delegate hears about it.
                return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return Info(argument, null);
    }

    /**
     * Same parsing as the single-argument JSON overload, but results go to the supplied handler,
     * or to the delegate when that handler is null.
     */
    public static C2SModuleError Info(final String json, final C2SModuleCompletionHandler completionHandler) {
        C2SModuleArgument argument = null;
        if (json != null && !json.isEmpty()) {
            try {
                argument = C2SModule.gson.fromJson(json, C2SModuleArgument.class);
            }
            catch (Exception e) {
                return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return Info(argument, completionHandler);
    }

    /**
     * Convenience overload that defaults result delivery to the delegate under HiveIapPurchase.
     */
    public static C2SModuleError Purchase(final C2SModuleArgument argument) {
        return Purchase(argument, null);
    }

    /**
     * Starts a purchase of the product named by "pid" and returns immediately. The listener later
     * reports the game product and transaction id to the handler and, for markets 2 and 4, sends a
     * revenue event to tracking afterwards.
     */
    public static C2SModuleError Purchase(C2SModuleArgument argument, C2SModuleCompletionHandler completionHandler) {
        // Login is checked before anything else; when social.vid is null, NeedLogin is returned
        // synchronously and no handler or delegate is called.
        if (C2SModule.social.vid == null) {
            return new C2SModuleError("login first", C2SModuleError.Code.NeedLogin);
        }
        // The argument is defaulted only after the login check, so a null argument with no login
        // still returns NeedLogin.
        if (argument == null) {
            argument = new C2SModuleArgument();
        }
        // Default handler forwards to the delegate tagged HiveIapPurchase.
        if (completionHandler == null) {
            completionHandler = new C2SModuleCompletionHandler() {
                @Override
                public void onComplete(final C2SModuleArgument argument, final C2SModuleError error) {
                    C2SModule.delegate.C2SModuleResult(C2SModuleApi.HiveIapPurchase, argument, error);
                }
            };
        }
        // Same user construction as the Info paths; a thrown HiveIAPException leaves user null and
        // the purchase is still attempted.
        final C2SModuleLoginUserInfo userInfo = C2SModuleLoginUserInfo.getInstance();
        HiveIAPUser user = null;
        try {
            user = new HiveIAPUser(userInfo.getUid(), userInfo.getUidSessionKey(), userInfo.getVid(), userInfo.getVidSessionKey());
        }
        catch (HiveIAPException e) {
            e.printStackTrace();
        }
        // Both values come straight from the argument map and may be null if absent; they are
        // forwarded unchanged.
        final String productPid = argument.getString("pid");
        final String additionalInfo = argument.getString("additionalInfo");
        final C2SModuleCompletionHandler handlerForCompletion = completionHandler;
        // The listener receives the market-side product, the game product, the transaction id and
        // an additionalInfo, each of which may be null.
        C2SModuleHiveIAP.libHiveIAP.purchase(user, productPid, additionalInfo, new HiveIAPInterface.OnPurchaseListener() {
            @Override
            public void onPurchaseListener(final HiveIAPResult result, final MarketProduct marketProduct, final Product product, final String iapTransactionId, final String additionalInfo) {
                // Success and failure both post to the UI thread; the failure path passes a null
                // result map rather than an empty one.
                if (result.isSuccess()) {
                    C2SModule.weakActivity.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final C2SModuleArgument resultArgument = new C2SModuleArgument();
                            C2SRevenueInfo revenueInfo = null;
                            // A revenue record is prepared only when there is at least one product
                            // object and tracking is present with a current market of 2 or 4;
                            // otherwise revenueInfo stays null and no event is sent.
                            if (product != null || marketProduct != null) {
                                // The tracking checks are repeated at send time, so a revenue
                                // record is built and sent only while tracking and libTracking
                                // stay non-null.
                                if (C2SModule.tracking != null && C2SModule.tracking.libTracking != null && (C2SModule.tracking.getCurrentMarket() == 2 || C2SModule.tracking.getCurrentMarket() == 4)) {
                                    revenueInfo = new C2SRevenueInfo();
                                }
                            }
                            // gameProduct is reported only when the library returns a game
                            // product; with only a market product the result map lacks this key.
                            if (product != null) {
                                if (revenueInfo != null) {
                                    revenueInfo.gamePid = product.getPid();
                                }
                                final HashMap<String, Object> gameProduct = new C2SModuleArgument();
                                gameProduct.put("pid", product.getPid());
                                gameProduct.put("marketPid", product.getMarketPid());
                                gameProduct.put("price", product.getPrice());
                                gameProduct.put("displayPrice", product.getDisplayPrice());
                                gameProduct.put("currency", product.getCurrency());
                                gameProduct.put("title", product.getTitle());
                                gameProduct.put("description", product.getDescription());
                                gameProduct.put("badgeImageUrl", (product.getBadgeImgUrl() == null) ? "" : product.getBadgeImgUrl());
                                gameProduct.put("productImageUrl", (product.getProductImgUrl() == null) ? "" : product.getProductImgUrl());
                                gameProduct.put("titleLandscapeImageUrl", (product.getTitleLandscapeImgUrl() == null) ? "" : product.getTitleLandscapeImgUrl());
                                gameProduct.put("titlePortraitImageUrl", (product.getTitlePortraitImgUrl() == null) ? "" : product.getTitlePortraitImgUrl());
                                gameProduct.put("descLandscapeImageUrl", (product.getDescLandscapeImgUrl() == null) ? "" : product.getDescLandscapeImgUrl());
                                gameProduct.put("descPortraitImageUrl", (product.getDescPortraitImgUrl() == null) ? "" : product.getDescPortraitImgUrl());
                                // Unlike the shopInfo path, this uses TextUtils.isEmpty, so both
                                // null and "" map to ""; the stored value is the same either way.
                                gameProduct.put("productType", TextUtils.isEmpty(product.getProductType()) ? "" : product.getProductType());
                                gameProduct.put("salesStartUTC", product.getSalesStartUTC());
                                gameProduct.put("salesExpireUTC", product.getSalesExpireUTC());
                                final Product.SeriesInfo seriesInfo = product.getSeriesInfo();
                                if (seriesInfo != null) {
                                    final HashMap<String, Object> seriesInfoData = new C2SModuleArgument();
                                    seriesInfoData.put("seriesPurchaseStatus", seriesInfo.getSeriesPurchaseStatus());
                                    seriesInfoData.put("seriesSeq", seriesInfo.getSeriesSeq());
                                    seriesInfoData.put("seriesTotalCount", seriesInfo.getSeriesTotalCount());
                                    gameProduct.put("seriesInfo", seriesInfoData);
                                }
                                // additionalInfo is normalized to "" when null or empty, and is
                                // reported inside gameProduct rather than at the top level.
                                if (TextUtils.isEmpty(additionalInfo)) {
                                    gameProduct.put("additionalInfo", "");
                                }
                                else {
                                    gameProduct.put("additionalInfo", additionalInfo);
                                }
                                resultArgument.put("gameProduct", gameProduct);
                            }
                            // The transaction id key is omitted entirely when null, so consumers
                            // must test for "gameTransactionId" before reading it.
                            if (iapTransactionId != null) {
                                resultArgument.put("gameTransactionId", iapTransactionId);
                            }
                            // The handler is notified before the revenue event is built, so a
                            // failure in the tracking code below cannot stop the caller from
                            // learning of the purchase.
                            handlerForCompletion.onComplete(resultArgument, null);
                            // Revenue is sent only with a market product and a revenue record; if
                            // only a game product arrived, the record built above carries gamePid
                            // but is never sent.
                            if (marketProduct != null && C2SModule.tracking != null && C2SModule.tracking.libTracking != null && (C2SModule.tracking.getCurrentMarket() == 2 || C2SModule.tracking.getCurrentMarket() == 4) && revenueInfo != null) {
                                revenueInfo.currency = marketProduct.getMarketCurrency();
                                revenueInfo.title = marketProduct.getMarketTitle();
                                revenueInfo.description = marketProduct.getMarketDescription();
                                // The market price becomes a string through Double.toString, e.g.
                                // 4.99 gives "4.99" and 1000 gives "1000.0".
                                revenueInfo.price = Double.toString(marketProduct.getMarketPrice());
                                revenueInfo.itemCount = 1;
                                // The server id comes from ModuleManager data for the current
                                // activity, so that activity must still be reachable at this
                                // point.
                                revenueInfo.serverId = ModuleManager.getDatas(C2SModule.weakActivity.get()).getServerId();
                                revenueInfo.aid = AnalyticsID.getInstance().toString();
                                revenueInfo.pid = marketProduct.getMarketPid();
                                // Only markets 2 and 4 reach this point, so one of the two cases
                                // always sets market.
                                switch (C2SModule.tracking.getCurrentMarket()) {
                                    case 2: {
                                        revenueInfo.market = "GO";
                                        break;
                                    }
                                    case 4: {
                                        revenueInfo.market = "TS";
                                        break;
                                    }
                                }
                                // refId stays null when the receipt is empty or fails to parse;
                                // the event is still sent, just without a reference id.
                                String refId = null;
                                final String receipt = marketProduct.getReceipt();
                                // For market 2 the receipt is parsed as JSON and its "orderId" is
                                // used, falling back to "purchaseToken" when "orderId" is absent
                                // or JSON null.
                                if (C2SModule.tracking.getCurrentMarket() == 2) {
                                    try {
                                        if (!TextUtils.isEmpty(receipt)) {
                                            final JSONObject receiptJson = new JSONObject(receipt);
                                            // getString throws JSONException when the chosen key
                                            // is missing, e.g. no orderId and no purchaseToken;
                                            // the catch below then leaves refId null.
                                            refId = (receiptJson.isNull("orderId") ? receiptJson.getString("purchaseToken") : receiptJson.getString("orderId"));
                                        }
                                    }
                                    catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                else if (C2SModule.tracking.getCurrentMarket() == 4) {
                                    // For market 4 the reference id is the receipt's "txid" field;
                                    // the same catch-and-continue rule applies.
                                    try {
                                        if (!TextUtils.isEmpty(receipt)) {
                                            refId = new JSONObject(receipt).getString("txid");
                                        }
                                    }
                                    catch (JSONException e2) {
                                        e2.printStackTrace();
                                    }
                                }
                                // Assigned after both branches so a failed parse still reaches
                                // tracking with a null refId.
                                revenueInfo.refId = refId;
                                // Sent after the caller's handler has already run; a failure here
                                // cannot change what the caller was told.
                                C2SModule.tracking.libTracking.SendRevenueEvent(revenueInfo);
                            }
                        }
                    });
                }
                else {
                    // Failure path: the error code comes from the shared mapping table and the
                    // message follows the "msg(code)" form.
                    C2SModule.weakActivity.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final C2SModuleArgument resultArgument = new C2SModuleArgument();
                            final C2SModuleError.Code args1 = getHiveIAPErrorCode(result.getResultCode());
                            final C2SModuleError error = new C2SModuleError(result.getResultMsg() + "(" + result.getResultCode() + ")", args1);
                            // A null result map is passed, unlike the Info and Show failures,
                            // which still report their type.
                            handlerForCompletion.onComplete(null, error);
                        }
                    });
                }
            }
        });
        // Always returned once the login check passes; the result of the purchase arrives only
        // through the handler.
        return new C2SModuleError();
    }

    /**
     * JSON overload for Purchase: parse errors return InvalidJsonFormat directly, and null or
     * empty JSON becomes an empty argument, which still has to pass the login check.
     */
    public static C2SModuleError Purchase(final String json) {
        C2SModuleArgument argument = null;
        if (json != null && !json.isEmpty()) {
            try {
                argument = C2SModule.gson.fromJson(json, C2SModuleArgument.class);
            }
            catch (Exception e) {
                return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return Purchase(argument, null);
    }

    /**
     * Same as the single-argument Purchase JSON overload but with an explicit handler, which falls
     * back to the delegate when null.
     */
    public static C2SModuleError Purchase(final String json, final C2SModuleCompletionHandler completionHandler) {
        C2SModuleArgument argument = null;
        if (json != null && !json.isEmpty()) {
            try {
                argument = C2SModule.gson.fromJson(json, C2SModuleArgument.class);
            }
            catch (Exception e) {
                return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return Purchase(argument, completionHandler);
    }

    /**
     * Convenience overload that defaults delivery to the delegate under HiveIapRestore.
     */
    public static C2SModuleError Restore(final C2SModuleArgument argument) {
        return Restore(argument, null);
    }

    /**
     * Asks the library to restore owned purchases and returns immediately. The listener gets four
     * arrays that are paired by index: market products, game products, transaction ids and
     * additional info. No login check is made here, unlike Purchase.
     */
    public static C2SModuleError Restore(C2SModuleArgument argument, C2SModuleCompletionHandler completionHandler) {
        if (argument == null) {
            argument = new C2SModuleArgument();
        }
        if (completionHandler == null) {
            completionHandler = new C2SModuleCompletionHandler() {
                @Override
                public void onComplete(final C2SModuleArgument argument, final C2SModuleError error) {
                    C2SModule.delegate.C2SModuleResult(C2SModuleApi.HiveIapRestore, argument, error);
                }
            };
        }
        // User construction failure is swallowed as elsewhere, and restore is then called with a
        // null user.
        final C2SModuleLoginUserInfo userInfo = C2SModuleLoginUserInfo.getInstance();
        HiveIAPUser user = null;
        try {
            user = new HiveIAPUser(userInfo.getUid(), userInfo.getUidSessionKey(), userInfo.getVid(), userInfo.getVidSessionKey());
        }
        catch (HiveIAPException e) {
            e.printStackTrace();
        }
        final C2SModuleCompletionHandler handlerForCompletion = completionHandler;
        // The listener's arrays may each be null; the code below guards each one separately.
        C2SModuleHiveIAP.libHiveIAP.restore(user, new HiveIAPInterface.OnRestoreListener() {
            @Override
            public void onRestoreListener(final HiveIAPResult result, final MarketProduct[] marketProductList, final Product[] productList, final String[] iapTransactionIdList, final String[] additionalInfoList) {
                if (result.isSuccess()) {
                    C2SModule.weakActivity.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A successful result with code 10 means nothing is owned. It is
                            // reported as RestoreNotOwnedItem with a null map, yet the tracking
                            // block below still runs afterwards.
                            if (result.getResultCode() == 10) {
                                final C2SModuleError error = new C2SModuleError("There is no item to restore.", C2SModuleError.Code.RestoreNotOwnedItem);
                                handlerForCompletion.onComplete(null, error);
                            }
                            else {
                                final C2SModuleArgument resultArgument = new C2SModuleArgument();
                                // When productList is null the "gameProducts" key is left out
                                // rather than stored as an empty list.
                                if (productList != null) {
                                    final ArrayList<HashMap<String, Object>> gameProducts = new ArrayList<HashMap<String, Object>>();
                                    for (int i = 0; i < productList.length; ++i) {
                                        final HashMap<String, Object> product = new C2SModuleArgument();
                                        final Product restoreProduct = productList[i];
                                        // Defaults to "" so each product entry always has an
                                        // "additionalInfo" key, whatever the length of the
                                        // parallel array.
                                        String additionalInfo = "";
                                        // The try covers a null additionalInfoList and one shorter
                                        // than productList; e.g. three products with two infos
                                        // give the third product "".
                                        try {
                                            additionalInfo = additionalInfoList[i];
                                            if (TextUtils.isEmpty(additionalInfo)) {
                                                additionalInfo = "";
                                            }
                                        }
                                        catch (Exception e3) {
                                            additionalInfo = "";
                                        }
                                        product.put("pid", restoreProduct.getPid());
                                        product.put("marketPid", restoreProduct.getMarketPid());
                                        product.put("price", restoreProduct.getPrice());
                                        product.put("displayPrice", restoreProduct.getDisplayPrice());
                                        product.put("currency", restoreProduct.getCurrency());
                                        product.put("title", restoreProduct.getTitle());
                                        product.put("description", restoreProduct.getDescription());
                                        product.put("badgeImageUrl", (restoreProduct.getBadgeImgUrl() == null) ? "" : restoreProduct.getBadgeImgUrl());
                                        product.put("productImageUrl", (restoreProduct.getProductImgUrl() == null) ? "" : restoreProduct.getProductImgUrl());
                                        product.put("titleLandscapeImageUrl", (restoreProduct.getTitleLandscapeImgUrl() == null) ? "" : restoreProduct.getTitleLandscapeImgUrl());
                                        product.put("titlePortraitImageUrl", (restoreProduct.getTitlePortraitImgUrl() == null) ? "" : restoreProduct.getTitlePortraitImgUrl());
                                        product.put("descLandscapeImageUrl", (restoreProduct.getDescLandscapeImgUrl() == null) ? "" : restoreProduct.getDescLandscapeImgUrl());
                                        product.put("descPortraitImageUrl", (restoreProduct.getDescPortraitImgUrl() == null) ? "" : restoreProduct.getDescPortraitImgUrl());
                                        // Uses the same null-or-empty rule for productType as
                                        // Purchase.
                                        product.put("productType", TextUtils.isEmpty(restoreProduct.getProductType()) ? "" : restoreProduct.getProductType());
                                        product.put("salesStartUTC", restoreProduct.getSalesStartUTC());
                                        product.put("salesExpireUTC", restoreProduct.getSalesExpireUTC());
                                        final Product.SeriesInfo seriesInfo = restoreProduct.getSeriesInfo();
                                        if (seriesInfo != null) {
                                            final HashMap<String, Object> seriesInfoData = new C2SModuleArgument();
                                            seriesInfoData.put("seriesPurchaseStatus", seriesInfo.getSeriesPurchaseStatus());
                                            seriesInfoData.put("seriesSeq", seriesInfo.getSeriesSeq());
                                            seriesInfoData.put("seriesTotalCount", seriesInfo.getSeriesTotalCount());
                                            product.put("seriesInfo", seriesInfoData);
                                        }
                                        product.put("additionalInfo", additionalInfo);
                                        gameProducts.add(product);
                                    }
                                    resultArgument.put("gameProducts", gameProducts);
                                }
                                // Transaction ids are copied in their original order, which lines
                                // them up with gameProducts by index; null entries are copied as
                                // null.
                                if (iapTransactionIdList != null) {
                                    final ArrayList<String> gameTransactionIds = new ArrayList<String>();
                                    for (int j = 0; j < iapTransactionIdList.length; ++j) {
                                        gameTransactionIds.add(iapTransactionIdList[j]);
                                    }
                                    resultArgument.put("gameTransactionIds", gameTransactionIds);
                                }
                                // Handler notification comes before revenue tracking, matching the
                                // order in Purchase.
                                handlerForCompletion.onComplete(resultArgument, null);
                            }
                            // Revenue for restored items is sent only when tracking is present
                            // with current market 2 or 4, and this block runs after either handler
                            // branch above.
                            if (C2SModule.tracking != null && C2SModule.tracking.libTracking != null && (C2SModule.tracking.getCurrentMarket() == 2 || C2SModule.tracking.getCurrentMarket() == 4)) {
                                // Missing or empty arrays end the runnable with a log line; the
                                // handler has already been called, so only tracking is skipped.
                                if (productList == null || productList.length <= 0 || marketProductList == null || marketProductList.length <= 0) {
                                    Log.e("C2SModule", "Products or marketProducts is null.");
                                    return;
                                }
                                // The arrays are paired by index, so unequal lengths abort
                                // tracking entirely instead of sending mismatched records.
                                if (productList.length != marketProductList.length) {
                                    Log.e("C2SModule", "Product's size doesn't match marketProduct's size.");
                                    return;
                                }
                                // One revenue event per restored product, with itemCount fixed at
                                // 1 and the market fields taken from the market product at the
                                // same index.
                                for (int i = 0; i < productList.length; ++i) {
                                    final Product product = productList[i];
                                    final MarketProduct mp = marketProductList[i];
                                    final C2SRevenueInfo revenueInfo = new C2SRevenueInfo();
                                    revenueInfo.gamePid = product.getPid();
                                    revenueInfo.currency = mp.getMarketCurrency();
                                    revenueInfo.title = mp.getMarketTitle();
                                    revenueInfo.description = mp.getMarketDescription();
                                    // Same price-to-string conversion as in Purchase, e.g. 2.5
                                    // becomes "2.5".
                                    revenueInfo.price = Double.toString(mp.getMarketPrice());
                                    revenueInfo.itemCount = 1;
                                    revenueInfo.serverId = ModuleManager.getDatas(C2SModule.weakActivity.get()).getServerId();
                                    revenueInfo.aid = AnalyticsID.getInstance().toString();
                                    revenueInfo.pid = mp.getMarketPid();
                                    switch (C2SModule.tracking.getCurrentMarket()) {
                                        case 2: {
                                            revenueInfo.market = "GO";
                                            break;
                                        }
                                        case 4: {
                                            revenueInfo.market = "TS";
                                            break;
                                        }
                                    }
                                    // refId is resolved the same way as in Purchase: orderId or
                                    // purchaseToken for market 2, txid for market 4, and null on
                                    // an empty or unparsable receipt.
                                    String refId = null;
                                    final String receipt = mp.getReceipt();
                                    if (C2SModule.tracking.getCurrentMarket() == 2) {
                                        try {
                                            if (!TextUtils.isEmpty(receipt)) {
                                                final JSONObject receiptJson = new JSONObject(receipt);
                                                refId = (receiptJson.isNull("orderId") ? receiptJson.getString("purchaseToken") : receiptJson.getString("orderId"));
                                            }
                                        }
                                        catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    else if (C2SModule.tracking.getCurrentMarket() == 4) {
                                        try {
                                            if (!TextUtils.isEmpty(receipt)) {
                                                refId = new JSONObject(receipt).getString("txid");
                                            }
                                        }
                                        catch (JSONException e2) {
                                            e2.printStackTrace();
                                        }
                                    }
                                    revenueInfo.refId = refId;
                                    // A JSON failure for one item leaves that item's refId null
                                    // but does not stop events for the remaining items.
                                    C2SModule.tracking.libTracking.SendRevenueEvent(revenueInfo);
                                }
                            }
                        }
                    });
                }
                else {
                    // Failure path passes a null map with the mapped error; code 10 on a
                    // non-success result would map to RestoreNotOwnedItem through the table.
                    C2SModule.weakActivity.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final C2SModuleError.Code args1 = getHiveIAPErrorCode(result.getResultCode());
                            final C2SModuleError error = new C2SModuleError(result.getResultMsg() + "(" + result.getResultCode() + ")", args1);
                            handlerForCompletion.onComplete(null, error);
                        }
                    });
                }
            }
        });
        // Returned regardless of outcome; the restore result is delivered asynchronously.
        return new C2SModuleError();
    }

    /**
     * JSON overload for Restore; parse failures return InvalidJsonFormat without calling the
     * delegate.
     */
    public static C2SModuleError Restore(final String json) {
        C2SModuleArgument argument = null;
        if (json != null && !json.isEmpty()) {
            try {
                argument = C2SModule.gson.fromJson(json, C2SModuleArgument.class);
            }
            catch (Exception e) {
                return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return Restore(argument, null);
    }

    /**
     * Same as the single-argument Restore JSON overload but with an explicit handler.
     */
    public static C2SModuleError Restore(final String json, final C2SModuleCompletionHandler completionHandler) {
        C2SModuleArgument argument = null;
        if (json != null && !json.isEmpty()) {
            try {
                argument = C2SModule.gson.fromJson(json, C2SModuleArgument.class);
            }
            catch (Exception e) {
                return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return Restore(argument, completionHandler);
    }

    /**
     * Convenience overload that defaults delivery to the delegate under HiveIapShow.
     */
    public static C2SModuleError Show(final C2SModuleArgument argument) {
        return Show(argument, null);
    }

    /**
     * Opens a library screen chosen by "type": "payment" for market selection or "charge" for
     * topping up balance. The selected market or new balance is reported back through the handler.
     */
    public static C2SModuleError Show(C2SModuleArgument argument, C2SModuleCompletionHandler completionHandler) {
        if (argument == null) {
            argument = new C2SModuleArgument();
        }
        if (completionHandler == null) {
            completionHandler = new C2SModuleCompletionHandler() {
                @Override
                public void onComplete(final C2SModuleArgument argument, final C2SModuleError error) {
                    C2SModule.delegate.C2SModuleResult(C2SModuleApi.HiveIapShow, argument, error);
                }
            };
        }
        // Stored statically before the type check, so even an invalid type replaces the saved
        // handler.
        C2SModuleHiveIAP.completionHandler = completionHandler;
        // Only "payment" and "charge" are handled; anything else, including a missing key, falls
        // into the InvalidArg branch.
        final String showType = argument.getString("type");
        if ("payment".equals(showType)) {
            final C2SModuleCompletionHandler handlerForCompletion = completionHandler;
            // The payment screen needs no user; the listener gets the chosen market id or ids
            // through a varargs array.
            C2SModuleHiveIAP.libHiveIAP.showPayment(new HiveIAPInterface.OnMarketListener() {
                @Override
                public void onMarketListener(final HiveIAPResult result, final int... marketId) {
                    if (result.isSuccess()) {
                        C2SModule.weakActivity.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final C2SModuleArgument resultArgument = new C2SModuleArgument();
                                resultArgument.putData("type", "payment");
                                // Only the first market id is recorded in tracking, and only when
                                // tracking exists; the id is not included in the result map.
                                if (C2SModule.tracking != null) {
                                    C2SModule.tracking.setCurrentMarket(marketId[0]);
                                }
                                handlerForCompletion.onComplete(resultArgument, null);
                            }
                        });
                    }
                    else {
                        // Failure keeps the "payment" type in the result map alongside the mapped
                        // error.
                        C2SModule.weakActivity.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final C2SModuleArgument resultArgument = new C2SModuleArgument();
                                resultArgument.putData("type", "payment");
                                final C2SModuleError.Code args1 = getHiveIAPErrorCode(result.getResultCode());
                                final C2SModuleError error = new C2SModuleError(result.getResultMsg() + "(" + result.getResultCode() + ")", args1);
                                handlerForCompletion.onComplete(resultArgument, error);
                            }
                        });
                    }
                }
            });
        }
        else if ("charge".equals(showType)) {
            // The charge screen needs the logged-in user, built as in the other paths; a
            // construction failure leaves it null.
            final C2SModuleLoginUserInfo userInfo = C2SModuleLoginUserInfo.getInstance();
            HiveIAPUser user = null;
            try {
                user = new HiveIAPUser(userInfo.getUid(), userInfo.getUidSessionKey(), userInfo.getVid(), userInfo.getVidSessionKey());
            }
            catch (HiveIAPException e) {
                e.printStackTrace();
            }
            // Copied into a final local so the runnable below can capture it.
            final HiveIAPUser localUser = user;
            final C2SModuleCompletionHandler handlerForCompletion = completionHandler;
            // showCharge itself is invoked on the UI thread, unlike showPayment, which is called
            // directly on the calling thread.
            C2SModule.weakActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The listener reports the balance after charging, and its results are posted
                    // to the UI thread again before reaching the handler.
                    C2SModuleHiveIAP.libHiveIAP.showCharge(localUser, new HiveIAPInterface.OnBalanceListener() {
                        @Override
                        public void onBalanceListener(final HiveIAPResult result, final int balance) {
                            if (result.isSuccess()) {
                                C2SModule.weakActivity.get().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        final C2SModuleArgument resultArgument = new C2SModuleArgument();
                                        resultArgument.putData("type", "charge");
                                        resultArgument.putData("balance", balance);
                                        handlerForCompletion.onComplete(resultArgument, null);
                                    }
                                });
                            }
                            else {
                                C2SModule.weakActivity.get().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        final C2SModuleArgument resultArgument = new C2SModuleArgument();
                                        resultArgument.putData("type", "charge");
                                        final C2SModuleError.Code args1 = getHiveIAPErrorCode(result.getResultCode());
                                        final C2SModuleError error = new C2SModuleError(result.getResultMsg() + "(" + result.getResultCode() + ")", args1);
                                        handlerForCompletion.onComplete(resultArgument, error);
                                    }
                                });
                            }
                        }
                    });
                }
            });
        }
        else {
            // Invalid type reported synchronously through the handler with a null map.
            completionHandler.onComplete(null, new C2SModuleError("type is missing", C2SModuleError.Code.InvalidArg));
        }
        // Returned on every path, including the invalid-type one.
        return new C2SModuleError();
    }

    /**
     * JSON overload for Show; null or empty input leads to an empty argument and thus the
     * InvalidArg branch.
     */
    public static C2SModuleError Show(final String json) {
        C2SModuleArgument argument = null;
        if (json != null && !json.isEmpty()) {
            try {
                argument = C2SModule.gson.fromJson(json, C2SModuleArgument.class);
            }
            catch (Exception e) {
                return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return Show(argument, null);
    }

    /**
     * Same as the single-argument Show JSON overload but with an explicit handler.
     */
    public static C2SModuleError Show(final String json, final C2SModuleCompletionHandler completionHandler) {
        C2SModuleArgument argument = null;
        if (json != null && !json.isEmpty()) {
            try {
                argument = C2SModule.gson.fromJson(json, C2SModuleArgument.class);
            }
            catch (Exception e) {
                return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
            }
        }
        return Show(argument, completionHandler);
    }

    /**
     * Maps a library result code to a module error code; any code not listed keeps the
     * FailOperation default, e.g. 0 or -1500 both give FailOperation.
     */
    public static C2SModuleError.Code getHiveIAPErrorCode(final int errorCode) {
        C2SModuleError.Code errorCodeType = C2SModuleError.Code.FailOperation;
        switch (errorCode) {
            case -2000: {
                errorCodeType = C2SModuleError.Code.Unknown;
                break;
            }
            case -1012: {
                errorCodeType = C2SModuleError.Code.NeedInitialize;
                break;
            }
            case -1011: {
                errorCodeType = C2SModuleError.Code.PurchaseTransactionError;
                break;
            }
            case -1010: {
                errorCodeType = C2SModuleError.Code.PurchaseStateUnvailable;
                break;
            }
            case -1009: {
                errorCodeType = C2SModuleError.Code.ServerResponseFail;
                break;
            }
            // Two library codes share one module code: both -1008 and -1007 become NetworkError.
            case -1008:
            case -1007: {
                errorCodeType = C2SModuleError.Code.NetworkError;
                break;
            }
            case -1001: {
                errorCodeType = C2SModuleError.Code.InvalidArg;
                break;
            }
            case -1002: {
                errorCodeType = C2SModuleError.Code.InvalidJsonFormat;
                break;
            }
            case -1003: {
                errorCodeType = C2SModuleError.Code.NeedLogin;
                break;
            }
            case -1004: {
                errorCodeType = C2SModuleError.Code.NeedRestore;
                break;
            }
            case -1005: {
                errorCodeType = C2SModuleError.Code.NotSupported;
                break;
            }
            case -1006: {
                errorCodeType = C2SModuleError.Code.CancelOperation;
                break;
            }
            // The only positive code in the table; Restore checks the same value 10 on a
            // successful result to detect nothing to restore.
            case 10: {
                errorCodeType = C2SModuleError.Code.RestoreNotOwnedItem;
                break;
            }
        }
        return errorCodeType;
    }

    /**
     * Turns library logging on or off from "showLog" and then starts library initialization. The
     * outcome goes straight to the delegate under HiveIapInitialize, never to a handler, and the
     * return value is the same default error on every call. datas must be non-null, since it is
     * read at once.
     */
    public C2SModuleError initialize(final C2SModuleArgument datas) {
        final boolean isShowLog = datas.getBoolean("showLog");
        HiveIAP.setLogged(isShowLog);
        // The listener receives every available market id; with exactly one, that id becomes
        // tracking's current market, which the revenue code in Purchase and Restore compares
        // against 2 and 4.
        C2SModuleHiveIAP.libHiveIAP.initialize(new HiveIAPInterface.OnMarketListener() {
            @Override
            public void onMarketListener(final HiveIAPResult result, final int... marketId) {
                if (result.isSuccess()) {
                    C2SModule.weakActivity.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Boxes the varargs ints into a list so they can be stored in the
                            // result map under "marketIds".
                            final ArrayList<Integer> mId = new ArrayList<Integer>();
                            for (int i = 0; i < marketId.length; ++i) {
                                mId.add(marketId[i]);
                            }
                            // With several markets none is chosen here; the current market is then
                            // set later by the payment screen in Show.
                            if (C2SModule.tracking != null && marketId.length == 1) {
                                C2SModule.tracking.setCurrentMarket(marketId[0]);
                            }
                            final C2SModuleArgument argument = new C2SModuleArgument();
                            argument.put("marketIds", mId);
                            // Reported directly to the delegate on the UI thread with a null error
                            // on success.
                            C2SModule.delegate.C2SModuleResult(C2SModuleApi.HiveIapInitialize, argument, null);
                        }
                    });
                }
                else {
                    C2SModule.weakActivity.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Every failure maps to FailInitialization regardless of the library
                            // code, which appears only inside the message as "msg(code)".
                            final C2SModuleError error = new C2SModuleError(result.getResultMsg() + "(" + result.getResultCode() + ")", C2SModuleError.Code.FailInitialization);
                            C2SModule.delegate.C2SModuleResult(C2SModuleApi.HiveIapInitialize, null, error);
                        }
                    });
                }
            }
        });
        return new C2SModuleError();
    }

    /**
     * Passes activity results to the library so flows it started in other activities can finish;
     * it is skipped when no library instance exists.
     */
    @Override
    public void onActivityResultInternal(final int requestCode, final int resultCode, final Intent data) {
        if (C2SModuleHiveIAP.libHiveIAP != null) {
            C2SModuleHiveIAP.libHiveIAP.activityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Lets the library release its resources when the host activity is destroyed; the static
     * reference itself is not cleared.
     */
    @Override
    public void onDestroyInternal() {
        if (C2SModuleHiveIAP.libHiveIAP != null) {
            C2SModuleHiveIAP.libHiveIAP.destroy();
        }
    }

    /**
     * No library work is needed for new intents.
     */
    @Override
    public void onNewIntentInternal(final Intent intent) {
    }

    /**
     * Pause and resume are forwarded so the library can follow the activity's foreground state;
     * each is guarded by the same non-null check.
     */
    @Override
    public void onPauseInternal() {
        if (C2SModuleHiveIAP.libHiveIAP != null) {
            C2SModuleHiveIAP.libHiveIAP.pause();
        }
    }

    /**
     * Permission results are not forwarded to the library.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
    }

    @Override
    public void onRestartInternal() {
    }

    /**
     * Mirrors onPauseInternal, resuming the library when the activity returns to the foreground.
     */
    @Override
    public void onResumeInternal() {
        if (C2SModuleHiveIAP.libHiveIAP != null) {
            C2SModuleHiveIAP.libHiveIAP.resume();
        }
    }

    @Override
    public void onStartInternal() {
    }

    @Override
    public void onStopInternal() {
    }

    @Override
    public void onWindowFocusChangedInternal(final boolean hasFocus) {
    }
}

/*
 * Abstract base for a store backend. Subclasses implement initialization, shop, badge, balance,
 * charge, purchase, restore and payment calls, while this class holds the activity, market, loaded
 * shops and init flag. internalShopInfo and internalBadge are shared helpers that build a JSON
 * request, send it through HiveIAPNetwork and hand the outcome to a listener, nearly always on the
 * main thread. Shops saved by internalShopInfo feed getShop and getProductInfo, so those find
 * nothing until a shop request has succeeded.
 */
package com.daldavel.module.hiveiap;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.daldavel.module.util.Logger;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseMarketAPI {
	public Activity activity;
	public Market market;
	/**
	 * Keyed by location code; in this class it is filled only by internalShopInfo and read by both
	 * getShop methods and getProductInfo.
	 */
	public HashMap<String, Shop> shopHashMap = new HashMap<String, Shop>();
	public boolean isInitialized = false;
	
	public abstract void initialize(HiveIAPInterface.OnMarketListener onMarketListener);
	public abstract void shopInfo(HiveIAPUser hiveiapUser, String locationCode, HiveIAPInterface.OnShopInfoListener listener);
	public abstract void badge(HiveIAPUser hiveiapUser, String locationCode, HiveIAPInterface.OnBadgeListener listener);
	public abstract void balance(HiveIAPUser hiveiapUser, HiveIAPInterface.OnBalanceListener listener);
	public abstract void showCharge(HiveIAPUser hiveiapUser, HiveIAPInterface.OnBalanceListener listener);
	public abstract void purchase(HiveIAPUser hiveiapUser, String pid, String itemName, HiveIAPInterface.OnPurchaseListener listener);
	public abstract void restore(HiveIAPUser hiveiapUser, HiveIAPInterface.OnRestoreListener listener);
	public abstract void showPayment(HiveIAPInterface.OnMarketListener listener);
	
	public void activityResult(int requestCode, int resultCode, Intent data) {}
	
	public void pause() {}
	public void resume() {}
	
	public void destroy()  {
		// Only the flag is reset; shops already loaded stay in shopHashMap.
		isInitialized = false;
	}
	
	public boolean isInitialized() {
		return isInitialized;
	}
	
	/**
	 *	Returns the product with the given PID from the loaded shops, or null if none matches.
	 *	@param pid PID of the product information you want to get.
	 */
	public Product getProductInfo(String pid) {
		Shop checkShop = null;
		Product checkProduct = null;
		// The search stops at the first PID match; HashMap iteration order is unspecified, so if
		// two shops list the same PID either one may be returned.
		for (Shop shop : shopHashMap.values()) {
			if (shop != null && shop.getProductList() != null) {
				for (Product product : shop.getProductList()) {
					if (product != null && TextUtils.equals(product.getPid(), pid)) {
						checkShop = shop;
						checkProduct = product;
						break;
					}
				}
				if (checkProduct != null) break;
			}
		}
		
		// checkShop and checkProduct are always set together, so this returns null exactly when no
		// product matched.
		if (checkShop != null) {
			return checkProduct;
		}
		
		return null;
	}
	
	/**
	 *	This function is used to get the shop information in the HiveIAP server.
	 *	You must initialize the shop information by using the shopInfo function to get the shop information. 
	 *	@param locationCode Shop location code. 
	 */
	public Shop getShop(String locationCode) {
		if (TextUtils.isEmpty(locationCode)) {
			return null;
		}
		
		// Lookup is case-sensitive, and shops whose response carries a location code are stored
		// upper-cased, so a code such as "kr" misses a shop stored as "KR".
		return shopHashMap.get(locationCode);
	}
	
	/**
	 *	Returns all loaded shops keyed by location code.
	 */
	public HashMap<String, Shop> getShop() {
		// The live map is returned, so changes made by callers alter what later lookups find.
		return shopHashMap;
	}
	
	/**
	 * On success the order is: REQUEST_SHOP response, store the shop, then a balance request, and
	 * only when balance answers is the listener called with the shop and balance. Each failure
	 * path reports a null shop and a balance of 0.
	 */
	public void internalShopInfo(Logger logger, final String subLogTag, MarketProduct[] productList, final HiveIAPUser hiveiapUser, final String locationCode, final HiveIAPInterface.OnShopInfoListener listener) {
		logger.v("[HiveIAP] internal " + subLogTag + " shopInfo");
		
		// Listener calls are posted through this handler so they run on the main thread whatever
		// thread the network or balance callback uses.
		final Handler handler = new Handler(android.os.Looper.getMainLooper());
		
		JSONObject request = new JSONObject();
		JSONArray params = new JSONArray();
		try {
			// productList must not be null: each MarketProduct becomes one element of
			// market_product_list, and a null array would throw NullPointerException outside the
			// JSONException handler.
			for (MarketProduct marketProduct : productList) {
				params.put(marketProduct.toJSONObject());
			}
			
			request.put("location_code", locationCode);
			request.put("market_product_list", params);
		} catch (JSONException e) {
			logger.w("[HiveIAP] " + subLogTag + " shopInfo Error : " + e.toString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onShopInfoListener(new HiveIAPResult(-1002, "[HiveIAP] " + subLogTag + " shopInfo Error : " + e.toString()), null, 0);
				}
			});
			return;
		}
		
		HiveIAPNetwork.requestNetworkTask(activity, Constants.Network.Gateway.REQUEST_NETWORK_API.REQUEST_SHOP, hiveiapUser, request, new HiveIAPNetwork.OnRequestNetworkTaskListener() {
			@Override
			public void onRequestNetworkTaskListener(Constants.Network.Gateway.REQUEST_NETWORK_API requestAPI, HiveIAPNetwork.Response response) {
				logger.i("[HiveIAP] onRequestNetworkTaskListener REQUEST_SHOP: " + response);
				if (response == null) { //Unknown error
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onShopInfoListener(new HiveIAPResult(-1008, "[HiveIAP] " + subLogTag + " shopInfo response error"), null, 0);
						}
					});
					
					return;
				}
				
				if (response.isSuccess()) {
					if (response instanceof HiveIAPNetwork.ResponseShop) {
						final HiveIAPNetwork.ResponseShop responseShop = (HiveIAPNetwork.ResponseShop)response;
						logger.d("[HiveIAP] " + subLogTag + " ShopInfo REQUEST_SHOP was successful. " + responseShop.mResult);
						
						// The key is the response's code upper-cased with Locale.US, so "kr"
						// becomes "KR" on any device locale, or the requested locationCode
						// unchanged if the response has none. A later response for the same key
						// replaces the earlier shop.
						shopHashMap.put(
								TextUtils.isEmpty(responseShop.mShop.getLocationCode())? 
										locationCode : responseShop.mShop.getLocationCode().toUpperCase(Locale.US)
								, responseShop.mShop);
						
						// The balance result code is not checked; whatever balance arrives is
						// passed along with the shop request's own result.
						HiveIAP.getInstance(activity).balance(hiveiapUser, new HiveIAPInterface.OnBalanceListener() {
							@Override
							public void onBalanceListener(HiveIAPResult result, final int balance) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										listener.onShopInfoListener(responseShop.mResult, responseShop.mShop, balance);
									}
								});
							}
						});
					} else {
						logger.w("[HiveIAP] " + subLogTag + " REQUEST_SHOP ResponseShop instance error");
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onShopInfoListener(new HiveIAPResult(-1008, "[HiveIAP] " + subLogTag + " ResponseShop instance error"), null, 0);
							}
						});
					}
				} else {
					logger.w("[HiveIAP] " + subLogTag + " REQUEST_SHOP error: " + response.mResult);
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Server-side failures pass the server's own result through instead of
							// a local error code.
							listener.onShopInfoListener(response.mResult, null, 0);
						}
					});
				}
			}
		});
	}

	public void internalBadge(Logger logger, final String subLogTag, HiveIAPUser hiveiapUser, final String locationCode, final HiveIAPInterface.OnBadgeListener listener) {
		logger.v("[HiveIAP] internal " + subLogTag + " badge - locationCode: " + locationCode);
		
		// Same main-thread handler pattern as internalShopInfo; here the badge result needs no
		// follow-up request.
		final Handler handler = new Handler(android.os.Looper.getMainLooper());
		
		JSONObject request = new JSONObject();
		try {
			request.put("location_code", locationCode);
		} catch (JSONException e) {
			logger.w("[HiveIAP] " + subLogTag + " badge Error : " + e.toString());
			// This path calls the listener directly on the calling thread rather than posting to
			// the main thread.
			listener.onBadgeListener(new HiveIAPResult(-1001, "[HiveIAP] " + subLogTag + " badge Error : " + e.toString()), null);
			return;
		}
		
		HiveIAPNetwork.requestNetworkTask(activity, Constants.Network.Gateway.REQUEST_NETWORK_API.REQUEST_SHOP_BADGE, hiveiapUser, request, new HiveIAPNetwork.OnRequestNetworkTaskListener() {
			@Override
			public void onRequestNetworkTaskListener(Constants.Network.Gateway.REQUEST_NETWORK_API requestAPI, HiveIAPNetwork.Response response) {
				logger.i("[HiveIAP] onRequestNetworkTaskListener REQUEST_SHOP_BADGE: " + response);
				if (response == null) { //Unknown error
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onBadgeListener(new HiveIAPResult(-1008, "[HiveIAP] " + subLogTag + " badge response error"), null);
						}
					});
					
					return;
				}
				
				if (response.isSuccess()) {
					if (response instanceof HiveIAPNetwork.ResponseShopBadge) {
						final HiveIAPNetwork.ResponseShopBadge responseShopBadge = (HiveIAPNetwork.ResponseShopBadge)response;
						logger.d("[HiveIAP] " + subLogTag + "badge REQUEST_SHOP_BADGE was successful. " + responseShopBadge.mResult);
						
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onBadgeListener(responseShopBadge.mResult, responseShopBadge.mBadge);
							}
						});
					} else {
						logger.w("[HiveIAP] " + subLogTag + " REQUEST_SHOP_BADGE ResponseShopBadge instance error");
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onBadgeListener(new HiveIAPResult(-1008, "[HiveIAP] " + subLogTag + " ResponseShopBadge instance error"), null);
							}
						});
					}
				} else {
					logger.w("[HiveIAP] " + subLogTag + " REQUEST_SHOP_BADGE error: " + response.mResult);
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onBadgeListener(response.mResult, null);
						}
					});
				}
			}
		});
	}

}

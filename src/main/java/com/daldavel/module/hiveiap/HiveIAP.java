/*
 * Routes in-app billing calls to one store implementation per market, held in a SparseArray keyed
 * by market id. initialize asks the server for the market list, picks a selected market (the only
 * entry, or a saved "selected_market" property that matches), creates and initializes each store,
 * and reports once every market has answered. badge, balance, purchase, restore, shopInfo and
 * showCharge validate through checkParams and then delegate to the store at the static
 * selectedMarket, and showPayment lets the user choose a market in a web dialog and saves the
 * choice. initialize must succeed before the other calls pass their checks; activityResult, pause,
 * resume and destroy are forwarded to the registered stores.
 */
package com.daldavel.module.hiveiap;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import com.daldavel.module.hiveiap.google.PlayStore;
import com.daldavel.module.hiveiap.google.PlayStoreBroadcastReceiver;
import com.daldavel.module.hiveiap.lebi.LebiStore;
import com.daldavel.module.hiveiap.onestore.OneStore;
import com.daldavel.module.manager.ModuleData;
import com.daldavel.module.manager.ModuleManager;
import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The facade extends the same BaseMarketAPI as the stores, so it exposes the per-market API plus
 * lifecycle hooks and delegates each call.
 */
public class HiveIAP extends BaseMarketAPI {

	public static final Logger logger = LoggerGroup.createLogger("HiveIAP");

	/**
	 * Holds the instance returned by getInstance; destroy sets it back to null only when it points
	 * at the instance being destroyed.
	 */
	public static volatile HiveIAP mHiveIAP = null;

	/**
	 * 0 means no market is chosen, and the delegating calls then fail or fall back to showPayment.
	 * It is static, so every instance shares it; initialize and showPayment set it, and destroy
	 * resets it to 0.
	 */
	public static int selectedMarket = 0;
	/**
	 * Static, so it stays set after destroy and is still there for an instance created later.
	 */
	public static PlayStoreBroadcastReceiver.GooglePlayBroadcastListener googlePlayBroadcastListener = null;	// Google Play broadcast listener
	
	/**
	 * The constructor puts a NotSupportMarket in each of the four enum ids, so get for those ids
	 * returns a placeholder until initialize replaces it with a real store.
	 */
	public SparseArray<BaseMarketAPI> markets = new SparseArray<BaseMarketAPI>();
	
	/**
	 * Taken from the market response. While it is non-empty, showPayment opens the selection web
	 * dialog even when a market is already selected.
	 */
	public String marketSelectUrl = null;

	public boolean isPause = false;	// is signal pause from user

	/**
	 * These values equal the MARKET_ID enum numbers and serve as SparseArray keys and as the
	 * decimal text saved in the "selected_market" property.
	 */
	public static final int MARKET_ID_APPLE_APPSTORE	= 1;
	public static final int MARKET_ID_GOOGLE_PLAYSTORE	= 2;
	public static final int MARKET_ID_DALDAVEL_LEBI		= 3;
	public static final int MARKET_ID_LOCAL_ONESTORE	= 4;

    /**
     * 0 is success and 10 is a restore status; every failure code is negative.
     */
    public static final int HIVEIAP_RESULT_OK = 0;
	public static final int HIVEIAP_RESTORE_NOT_OWNED		= 10;		// restore for not owned product error code of Apple Appstore
    public static final int HIVEIAP_RESULT_FAIL             = -1000;	/* Unknown API failure */
	public static final int HIVEIAP_INVALID_ARGUMENT		= -1001;	/* null or invalid arguments */
	public static final int HIVEIAP_INVALID_JSON_FORMAT		= -1002;	/* invalid json format */
	public static final int HIVEIAP_NEED_LOGIN				= -1003;	/* need login for in-app billing */
	public static final int HIVEIAP_NEED_RESTORE			= -1004;	/* need restore for purchase */
	public static final int HIVEIAP_NOT_SUPPORTED			= -1005;	/* not supported api */
	public static final int HIVEIAP_USER_CANCELED			= -1006;	/* user canceled */
	public static final int HIVEIAP_NETWORK_NOT_AVAILABLE	= -1007;	/* network error */
	public static final int HIVEIAP_BAD_RESPONSE			= -1008;	/* failed to parsing http response data */
	public static final int HIVEIAP_RESPONSE_FAIL			= -1009;	/* if not success Response, use this */
	public static final int HIVEIAP_PURCHASE_STATE_UNAVAILABLE	= -1010;	/* if not got result for purchase state request */
	public static final int HIVEIAP_PURCHASE_TRANSACTION_ERROR	= -1011;
	public static final int HIVEIAP_NEED_INITIALIZE			= -1012;	/* need market initialize for in-app billing api */
	public static final int HIVEIAP_UNKNOWN_ERROR			= -2000;	/* Unknown failure */

    /**
     * Mirrors the int constants; showPayment maps the web result to one of these and stores
     * getValue() in selectedMarket.
     */
    public enum MARKET_ID {
		APPLE_APPSTORE(1), GOOGLE_PLAYSTORE(2), DALDAVEL_LEBI(3), LOCAL_ONESTORE(4);
		public int number;
		private MARKET_ID(int number) { setValue(number); }
		private void setValue(int number) { this.number = number; }
		public String getStringValue() { return String.valueOf(this.number); }
		public int getValue() { return this.number; }
	}

	/**
	 * Double-checked locking; the field is volatile so another thread never sees a half-built
	 * instance. Later calls before destroy return the same instance and ignore their activity argument.
	 */
	public static HiveIAP getInstance(Activity activity) {
		logger.v("[HiveIAP] getInstance");
		if (mHiveIAP == null) {
			synchronized (HiveIAP.class) {
				if (mHiveIAP == null) {
					mHiveIAP = new HiveIAP(activity);
				}
			}
		}

		return mHiveIAP;
	}

	public static String getVersion() {
		return Constants.Version;
	}

	/**
	 * Stored statically and only read back through the getter; this class does not use it itself.
	 */
	public static void setGooglePlayBroadcastListener(PlayStoreBroadcastReceiver.GooglePlayBroadcastListener googlePlayBroadcastListener) {
		HiveIAP.googlePlayBroadcastListener = googlePlayBroadcastListener;
	}

	public static PlayStoreBroadcastReceiver.GooglePlayBroadcastListener getGooglePlayBroadcastListener() {
		return HiveIAP.googlePlayBroadcastListener;
	}
	
	public static void setLogged(boolean isLoggable) {
		logger.setLogged(isLoggable);
	}

	/**
	 * Being public, the constructor can also build instances outside getInstance, and those never
	 * become mHiveIAP.
	 */
	public HiveIAP(Activity activity) {
		logger.v("[HiveIAP] create HiveIAP: " + Constants.Version);
		this.activity = activity;

		// 미지원 마켓 등록
		for (MARKET_ID id : MARKET_ID.values()) {
			markets.put(id.getValue(), NotSupportMarket.getInstance());
		}
	}

	/**
	 * The checks run in a fixed order and the first failure wins: null listener gives RESULT_FAIL,
	 * an uninitialized facade gives NEED_INITIALIZE, a null or invalid user gives NEED_LOGIN, and
	 * an uninitialized selected store gives NEED_INITIALIZE. For example, an uninitialized facade
	 * with a null user returns NEED_INITIALIZE, not NEED_LOGIN.
	 */
	private HiveIAPResult checkParams(String apiName, HiveIAPUser user, Object listener) {
		logger.i("[HiveIAP] checkParams: " + apiName);

		if (listener == null) {
			logger.e("[HiveIAP] " + apiName + " listener is null");
			return new HiveIAPResult(HIVEIAP_RESULT_FAIL, "[HiveIAP] " + apiName + " listener is null");
		}

		if (!isInitialized()) {
			logger.e("[HiveIAP] " + apiName + " need initialize");
			return new HiveIAPResult(HIVEIAP_NEED_INITIALIZE, "[HiveIAP] " + apiName + " need initialize");
		}

		if (user == null || user.isValid() == false) {
			logger.e("[HiveIAP] " + apiName + " need login");
			return new HiveIAPResult(HIVEIAP_NEED_LOGIN, "[HiveIAP] " + apiName + " need login");
		}

		// With no market chosen this check is skipped, so each caller tests selectedMarket == 0
		// itself after a successful checkParams.
		if (selectedMarket != 0) {
			BaseMarketAPI market = markets.get(selectedMarket);
			if (market == null || market.isInitialized() == false) {
				logger.e("[HiveIAP] " + apiName + " need market initialize");
				return new HiveIAPResult(HIVEIAP_NEED_INITIALIZE, "[HiveIAP] " + apiName + " need initialize");
			}
		}

		return new HiveIAPResult(HIVEIAP_RESULT_OK, "[HiveIAP] success");
	}

	@Override
	public void activityResult(int requestCode, int resultCode, Intent data) {
		logger.v("[HiveIAP] onActivityResult");

		// Stores see activity results only after the facade is initialized; before that the result
		// goes only to super.
		if (isInitialized()) {
			for (int i = 0; i < markets.size(); i++) {
				BaseMarketAPI market = markets.valueAt(i);
				if (market != null) {
					market.activityResult(requestCode, resultCode, data);
				}
			}
		} else {
			logger.w("[HiveIAP] onActivityResult, not initialized");
		}

		super.activityResult(requestCode, resultCode, data);
	}

	@Override
	public void badge(HiveIAPUser user, String locationCode, final HiveIAPInterface.OnBadgeListener listener) {
		logger.v("[HiveIAP] badge HiveIAPUser: " + user + ", locationCode: " + locationCode);

		HiveIAPResult checkParamResult = checkParams("badge", user, listener);
		if (checkParamResult.isFailure()) {
			if (listener != null) {
				listener.onBadgeListener(checkParamResult, null);
			}
			return;
		}

		// checkParams has already rejected a null listener, so the listener can be called directly
		// from this point on.
		if (TextUtils.isEmpty(locationCode)) {
			logger.e("[HiveIAP] badge locationCode is empty");
			listener.onBadgeListener(new HiveIAPResult(HIVEIAP_INVALID_ARGUMENT, "[HiveIAP] badge need locationCode"), null);
			return;
		}

		if (selectedMarket == 0) {
			logger.w("[HiveIAP] badge no selected market");
			listener.onBadgeListener(
					new HiveIAPResult(HIVEIAP_RESULT_FAIL, "[HiveIAP] badge need initialize, shop or showPayment API"), null);
			return;
		}

		// checkParams confirmed that this entry exists and is initialized, so get does not return
		// null here.
		markets.get(selectedMarket).badge(user, locationCode, listener);
	}

	@Override
	public void balance(HiveIAPUser user, final HiveIAPInterface.OnBalanceListener listener) {
		logger.v("[HiveIAP] balance HiveIAPUser: " + user);

		// check parameter
		HiveIAPResult checkParamResult = checkParams("balance", user, listener);
		if (checkParamResult.isFailure()) {
			if (listener != null) {
				listener.onBalanceListener(checkParamResult, 0);
			}
			return;
		}

		if (selectedMarket == 0) {
			logger.w("[HiveIAP] balance no selected market");
			listener.onBalanceListener(
					new HiveIAPResult(HIVEIAP_RESULT_FAIL, "[HiveIAP] badge need initialize, shop or showPayment API"), 0);
			return;
		}

		markets.get(selectedMarket).balance(user, listener);
	}
	
	/**
	 * Destroys every entry, including the shared NotSupportMarket placeholders. The markets array
	 * itself is left filled.
	 */
	@Override
	public void destroy() {
		logger.v("[HiveIAP] destroy");

		for (int i = 0; i < markets.size(); i++) {
			BaseMarketAPI market = markets.valueAt(i);
			if (market != null) {
				market.destroy();
			}
		}

		// clear variables
		selectedMarket = 0;
		isInitialized = false;
		// The identity check keeps a stray instance built with the public constructor from
		// clearing the live singleton when it is destroyed.
		synchronized (HiveIAP.class) {
			if (mHiveIAP == this) {
				mHiveIAP = null;
			}
		}

		super.destroy();
	}

	@Override
	public void initialize(final HiveIAPInterface.OnMarketListener listener) {

		// The server state is read and logged before the listener check, so a null listener still
		// logs it but then returns without any callback.
		final ModuleManager.SERVER_STATE serverState = ModuleManager.getInstance().getServerState();
		logger.v("[HiveIAP] initialize server state: " + serverState);

		final Handler handler = new Handler(Looper.getMainLooper());	// handling ui thread

		if (listener == null) {
			logger.e("[HiveIAP] OnMarketListener is null");
			return;
		}

		// Staging 서버 설정
		HiveIAPNetwork.setStaging(serverState);
		HiveIAPProperties.setStaging(serverState);

		// 서버 정보 출력
		switch (serverState) {
			case DEV_SERVER:
			case SANDBOX_SERVER:
			case STAGING_SERVER:
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, "[HiveIAP] " + serverState + " enabled.", Toast.LENGTH_LONG).show();
					}
				});
				break;
			default:
				break;
		}

		// market initialize request
		HiveIAPNetwork.requestNetworkTask(activity, Constants.Network.Gateway.REQUEST_NETWORK_API.REQUEST_MARKET, null, null, new HiveIAPNetwork.OnRequestNetworkTaskListener() {
			@Override
			public void onRequestNetworkTaskListener(Constants.Network.Gateway.REQUEST_NETWORK_API apiType, final HiveIAPNetwork.Response response) {
				logger.i("[HiveIAP] onRequestNetworkTaskListener REQUEST_MARKET: " + response);

				// A null response clears isInitialized and reports BAD_RESPONSE with no market
				// ids.
				if (response == null) {
					isInitialized = false;

					// handling ui thread
					handler.post(new Runnable() {
						@Override
						public void run() {
							logger.w("[HiveIAP] onMarketListener: initialize response error");
							listener.onMarketListener(
									new HiveIAPResult(HiveIAP.HIVEIAP_BAD_RESPONSE, "[HiveIAP] initialize response error"), (int[]) null);
						}
					});
					return;
				}

				if (response.isSuccess()) {
					if (response instanceof HiveIAPNetwork.ResponseMarket) {
						final HiveIAPNetwork.ResponseMarket responseMarket = (HiveIAPNetwork.ResponseMarket)response;

						// if local only one store, skip market select api
						if (responseMarket.mMarket_list.length == 1) {
							logger.i("[HiveIAP] Market list length: 1");
							selectedMarket = responseMarket.mMarket_list[0].getMarketId();
						} 
						// selected market enable check
						else {
							// A missing or non-numeric saved property leaves scanSelectedMarket at
							// 0, and no market id in the list equals that value.
							HiveIAPProperties.getInstance(activity).loadProperties();
							int scanSelectedMarket = 0;
							String saveSelectedMarket = HiveIAPProperties.getInstance(activity).getProperty("selected_market");
							if (!TextUtils.isEmpty(saveSelectedMarket)) {
								try {
									scanSelectedMarket = Integer.parseInt(saveSelectedMarket);
								} catch (NumberFormatException ignored) {}
							}

							// Each mismatch resets selectedMarket to 0 and the first match stops
							// the loop. For list [2,4] with saved "4", id 2 sets 0 and then id 4
							// sets 4. With saved "3", the result is 0, so the user must pick later
							// through showPayment.
							for (Market market : responseMarket.mMarket_list) {
								// find match market
								if (market.getMarketId() == scanSelectedMarket) {
									selectedMarket = scanSelectedMarket;
									logger.d("[HiveIAP] match with selected market property.");
									break;
								}
								// not supported market (if not find match selected market)
								else {
									selectedMarket = 0;
									continue;
								}
							}

							if (selectedMarket == 0) {
								logger.d("[HiveIAP] mismatch between response market ids and selected market property.");
							}
						}
						logger.i("[HiveIAP] selectedMarket: " + selectedMarket);

						// store market select url
						marketSelectUrl = responseMarket.mMarketSelectUrl;
						logger.i("[HiveIAP] marketSelectUrl: " + marketSelectUrl);

						// market list initialize
						HiveIAPInterface.OnMarketListener marketListener = new HiveIAPInterface.OnMarketListener() {

							public ArrayList<Integer> marketIds = new ArrayList<Integer>();
							public int initializedMarketCount = 0;

							@Override
							public synchronized void onMarketListener(HiveIAPResult result, int... marketId) {
								// Each store must pass at least one market id, because marketId[0]
								// is read for both logging and collection.
								logger.i("[HiveIAP] onMarketListener: " + result + ", market: " + marketId[0]);

								initializedMarketCount++;

								if (result.isSuccess()) {
									marketIds.add(marketId[0]);
								}
								
								// The test uses ==, so the final result is posted only if each
								// market reports exactly once.
								if (initializedMarketCount == responseMarket.mMarket_list.length) {
									// handling ui thread
									handler.post(new Runnable() {
										@Override
										public void run() {
											int[] ids = new int[marketIds.size()];

											// No successes clears isInitialized and reports
											// BAD_RESPONSE. Exactly one success makes that store
											// the selected market even against a saved preference:
											// for list [2,3], saved 3, and only 2 succeeding,
											// selectedMarket becomes 2. Two or more successes keep
											// the selection made earlier and report ids in
											// callback order.
											switch (marketIds.size()) {
												// all initialize error
												case 0:
													isInitialized = false;
													logger.d("[HiveIAP] onMarketListener: initialize response: market initialize error");
													listener.onMarketListener(new HiveIAPResult(HIVEIAP_BAD_RESPONSE, "[HiveIAP] ResponseMarket market initialize error"), (int[]) null);
													break;
												default:
													if (marketIds.size() == 1) {
														selectedMarket = marketIds.get(0);
														ids[0] = selectedMarket;

														isInitialized = true;
														logger.d("[HiveIAP] onMarketListener: initialize response: success, market: " + selectedMarket);
														listener.onMarketListener(new HiveIAPResult(HIVEIAP_RESULT_OK, "success"), ids);
													} else {
														int i = 0;
														for (int id : marketIds) {
															ids[i++] = id;
														}

														isInitialized = true;
														logger.d("[HiveIAP] onMarketListener: initialize response: success");
														listener.onMarketListener(new HiveIAPResult(HIVEIAP_RESULT_OK, "success"), ids);
													}
													break;
											}
										}
									});
								}
							}
						};

						// Each store is put into markets before its initialize call, so the entry
						// exists by the time it reports. Only Google Play, Lebi and OneStore get
						// real stores; every other id, including MARKET_ID_APPLE_APPSTORE, falls
						// to default.
						for (Market market : responseMarket.mMarket_list) {
							logger.i("[HiveIAP] Market: " + market);
							switch (market.getMarketId()) {
								case MARKET_ID_GOOGLE_PLAYSTORE: {
									PlayStore playStore = PlayStore.getInstance(activity, market);
									markets.put(MARKET_ID_GOOGLE_PLAYSTORE, playStore);
									playStore.initialize(marketListener);
								}
								break;
								case MARKET_ID_DALDAVEL_LEBI: {
									LebiStore lebiStore = LebiStore.getInstance(activity, market);
									markets.put(MARKET_ID_DALDAVEL_LEBI, lebiStore);
									lebiStore.initialize(marketListener);
								}
								break;
								case MARKET_ID_LOCAL_ONESTORE: {
									OneStore oneStore = OneStore.getInstance(activity, market);
									markets.put(MARKET_ID_LOCAL_ONESTORE, oneStore);
									oneStore.initialize(marketListener);
								}
								break;
								// not supported market
								default: {
									// An unknown id gets the placeholder and counts at once as a
									// failed report, on the current thread. If it is the last one,
									// it can complete the count here.
									markets.put(market.getMarketId(), NotSupportMarket.getInstance());
									marketListener.onMarketListener(
											new HiveIAPResult(HIVEIAP_NOT_SUPPORTED, "[HiveIAP] initialize not supported market"),
											market.getMarketId());
								}
								break;
							}
						}
					} else {
						// A successful response of an unexpected type also fails initialization
						// with BAD_RESPONSE.
						isInitialized = false;

						handler.post(new Runnable() {
							@Override
							public void run() {
								logger.w("[HiveIAP] onMarketListener: ResponseMarket instance error");
								listener.onMarketListener(
										new HiveIAPResult(HIVEIAP_BAD_RESPONSE, "[HiveIAP] ResponseMarket instance error"), (int[]) null);
							}
						});
					}
				} else {
					// A server failure passes the server's own result through unchanged.
					isInitialized = false;

					handler.post(new Runnable() {
						@Override
						public void run() {
							logger.w("[HiveIAP] onMarketListener: ResponseMarket instance error " + response.mResult);
							listener.onMarketListener(response.mResult, (int[]) null);
						}
					});
				}
			}
		});
	}

	/**
	 * Always delivers on the main thread. When the purchase response asks for a dialog, the
	 * listener runs only after the dialog is dismissed; otherwise it runs at once, with product
	 * and transaction id taken from the response or null. A null listener is tolerated.
	 */
	public void onPurchaseFinish(final HiveIAPResult result, final MarketProduct marketProduct, final String additionalInfo, final HiveIAPNetwork.ResponsePurchase response, final HiveIAPInterface.OnPurchaseListener listener) {
		// handling ui thread
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (response != null && response.isShowDialog) {
					new HiveIAPDialog(activity, response, new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if (listener != null) {
								listener.onPurchaseListener(result, marketProduct, response.mProduct, response.mIapTransactionId, additionalInfo);
							}
						}
					}).show();
				} else {
					if (listener != null) {
						Product product = response != null ? response.mProduct : null;
						String iapTransactionId = response != null ? response.mIapTransactionId : null;
						listener.onPurchaseListener(result, marketProduct, product, iapTransactionId, additionalInfo);
					}
				}
			}
		});
	}

	/**
	 * Has no server response, so no dialog is shown and product and transaction id are null.
	 */
	public void onPurchaseFinish(final HiveIAPResult result, final MarketProduct marketProduct, final HiveIAPInterface.OnPurchaseListener listener) {
		onPurchaseFinish(result, marketProduct, null, null, listener);
	}

	/**
	 * Only moves the listener call onto the main thread; all arrays pass through as given, and the
	 * overload below fills the last three with null.
	 */
	public void onRestoreFinish(final HiveIAPResult result, final MarketProduct[] marketProductList, final Product[] productList, final String[] iapTransactionIdList, final String[] additionalInfoList, final HiveIAPInterface.OnRestoreListener listener) {
		// handling ui thread
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onRestoreListener(result, marketProductList, productList, iapTransactionIdList, additionalInfoList);
				}
			}
		});
	}

	public void onRestoreFinish(final HiveIAPResult result, final MarketProduct[] marketProductList, final HiveIAPInterface.OnRestoreListener listener) {
		onRestoreFinish(result, marketProductList, null, null, null, listener);
	}

	@Override
	public void pause() {
		logger.v("[HiveIAP] pause");

		// The flag is set even when the facade is not initialized, though the stores are paused
		// only when it is.
		this.isPause = true;

		if (isInitialized()) {
			for (int i = 0; i < markets.size(); i++) {
				BaseMarketAPI market = markets.valueAt(i);
				if (market != null) {
					market.pause();
				}
			}
		} else {
			logger.w("[HiveIAP] pause, not initialized");
		}

		super.pause();
	}

	/**
	 * Runs the checks and then a server purchase-state check. Only when that check succeeds and no
	 * transaction is pending does the selected store's purchase run, and every early failure goes
	 * through onPurchaseFinish.
	 */
	@Override
	public synchronized void purchase(final HiveIAPUser user, final String pid, final String additionalInfo, final HiveIAPInterface.OnPurchaseListener listener) {
		logger.v("[HiveIAP] purchase HiveIAPUser: " + user + ", pid: " + pid);

		// check common parameter
		HiveIAPResult checkParamResult = checkParams("purchase", user, listener);
		if (checkParamResult.isFailure()) {
			if (listener != null) {
				onPurchaseFinish(checkParamResult, null, listener);
			}
			return;
		}

		if (TextUtils.isEmpty(pid)) {
			logger.e("[HiveIAP] purchase pid is empty");
			onPurchaseFinish(new HiveIAPResult(HIVEIAP_INVALID_ARGUMENT, "[HiveIAP] purchase need pid"), null, listener);
			return;
		}

		if (selectedMarket == 0) {
			logger.w("[HiveIAP] purchase no selected market");
			onPurchaseFinish(
					new HiveIAPResult(HIVEIAP_RESULT_FAIL, "[HiveIAP] purchase need initialize, shop or showPayment API"), null, listener);
			return;
		}

		// get shop info
		Product productInfo = markets.get(selectedMarket).getProductInfo(pid);
		if (productInfo == null) {
			logger.e("[HiveIAP] purchase check error: need shop info for pid: " + pid);
			onPurchaseFinish(
					new HiveIAPResult(HIVEIAP_INVALID_ARGUMENT, "[HiveIAP] purchase check error: need shop info for pid: " + pid), null, listener);
			return;
		}

		// The server check receives pid, price and currency taken from the store's product info.
		JSONObject params = new JSONObject();
		try {
			params.put("pid", pid);
			params.put("price", productInfo.getPrice());
			params.put("currency", productInfo.getCurrency());
		} catch (JSONException e) {
			logger.e("[HiveIAP] purchase pid error");
			onPurchaseFinish(new HiveIAPResult(HIVEIAP_INVALID_ARGUMENT, "[HiveIAP] purchase pid error: " + pid), null, listener);
			return;
		}

		// check purchase state request
		HiveIAPNetwork.requestNetworkTask(activity, Constants.Network.Gateway.REQUEST_NETWORK_API.REQUEST_PURCHASE_CHECK, user, params, new HiveIAPNetwork.OnRequestNetworkTaskListener() {
			@Override
			public void onRequestNetworkTaskListener(Constants.Network.Gateway.REQUEST_NETWORK_API apiType, HiveIAPNetwork.Response response) {
				logger.i("[HiveIAP] onRequestNetworkTaskListener REQUEST_PURCHASE_CHECK: " + response);

				if (response == null) {
					onPurchaseFinish(
							new HiveIAPResult(HiveIAP.HIVEIAP_BAD_RESPONSE, "[HiveIAP] purchase state response error"), null, listener);
					return;
				}

				if (response.isSuccess()) {
					if (response instanceof HiveIAPNetwork.ResponsePurchaseCheck) {
						final HiveIAPNetwork.ResponsePurchaseCheck responsePurchaseCheck = (HiveIAPNetwork.ResponsePurchaseCheck)response;
						logger.d("[HiveIAP] purchase REQUEST_PURCHASE_CHECK was successful. " + responsePurchaseCheck.mResult);

						// restore check
						String transactionMarketId = null;

						// Properties are reloaded so that the latest saved transaction marker is
						// read. Any value other than empty or "purchase_transaction_none" blocks
						// the purchase with NEED_RESTORE and names the stored id.
						HiveIAPProperties.getInstance(activity).loadProperties();
						transactionMarketId = HiveIAPProperties.getInstance(activity).getProperty("purchase_transaction");
						if (!TextUtils.isEmpty(transactionMarketId) && !TextUtils.equals(transactionMarketId, "purchase_transaction_none")) {
							logger.i("[HiveIAP] purchase transaction market id: " + transactionMarketId);
							onPurchaseFinish(new HiveIAPResult(HiveIAP.HIVEIAP_NEED_RESTORE,
									"[HiveIAP] purchase need restore, market id: " + transactionMarketId), null, listener);
							return;
						}

						// The store receives the caller's listener and reports the purchase result
						// itself.
						markets.get(selectedMarket).purchase(user, pid, additionalInfo, listener);
					} else {
						logger.w("[HiveIAP] REQUEST_PURCHASE_CHECK ResponsePurchaseCheck instance error");
						onPurchaseFinish(
								new HiveIAPResult(HIVEIAP_BAD_RESPONSE, "[HiveIAP] ResponsePurchaseCheck instance error"), null, listener);
					}
				} else {
					logger.w("[HiveIAP] REQUEST_PURCHASE_CHECK error: " + response.mResult);
					onPurchaseFinish(response.mResult, null, listener);
				}
			}
		});
	}

	@Override
	public synchronized void restore(HiveIAPUser user, final HiveIAPInterface.OnRestoreListener listener) {
		logger.v("[HiveIAP] restore HiveIAPUser: " + user);

		// check common parameter
		HiveIAPResult checkParamResult = checkParams("restore", user, listener);
		if (checkParamResult.isFailure()) {
			if (listener != null) {
				onRestoreFinish(checkParamResult, null, listener);
			}
			return;
		}

		if (selectedMarket == 0) {
			logger.w("[HiveIAP] purchase no selected market");
			onRestoreFinish(
					new HiveIAPResult(HIVEIAP_RESULT_FAIL, "[HiveIAP] restore need initialize, shop or showPayment API"), null, listener);
			return;
		}

		// Chooses the store for restore. If a saved transaction marker exists, its market is used:
		// marker "2" picks markets.get(2) even when the selected market is 4. Otherwise the
		// selected market is used.
		BaseMarketAPI marketAPI = null;

		// read transaction market id
		int transactionMarketId = 0;
		String transactionMarketIdStr = null;

		HiveIAPProperties.getInstance(activity).loadProperties();
		transactionMarketIdStr = HiveIAPProperties.getInstance(activity).getProperty("purchase_transaction");
		if (!TextUtils.isEmpty(transactionMarketIdStr) && !TextUtils.equals(transactionMarketIdStr, "purchase_transaction_none")) {
			logger.i("[HiveIAP] restore transaction market id: " + transactionMarketIdStr);

			try {
				// A non-numeric marker such as "abc" leaves the id at 0, and restore then fails
				// with RESULT_FAIL.
				transactionMarketId = Integer.parseInt(transactionMarketIdStr);
			} catch (NumberFormatException ignored) {}

			if (transactionMarketId != 0) {
				marketAPI = markets.get(transactionMarketId);
			} else {
				logger.w("[HiveIAP] restore not supported market id: " + transactionMarketIdStr);
				onRestoreFinish(
						new HiveIAPResult(HIVEIAP_RESULT_FAIL, "[HiveIAP] restore not supported market id: " + transactionMarketIdStr), null, listener);
				return;
			}
		} else {
			logger.i("[HiveIAP] restore no saved transaction market id. selected market: " + selectedMarket);
			marketAPI = markets.get(selectedMarket);
		}

		marketAPI.restore(user, listener);
	}

	@Override
	public void resume() {
		// super.resume runs before the stores resume, the reverse of pause, which calls super
		// last.
		super.resume();

		logger.v("[HiveIAP] resume");

		this.isPause = false;

		if (isInitialized()) {
			for (int i = 0; i < markets.size(); i++) {
				BaseMarketAPI market = markets.valueAt(i);
				if (market != null) {
					market.resume();
				}
			}
		} else {
			logger.w("[HiveIAP] resume, not initialized");
		}
	}

	@Override
	public void shopInfo(final HiveIAPUser user, String locationCode, final HiveIAPInterface.OnShopInfoListener listener) {
		logger.v("[HiveIAP] shopInfo HiveIAPUser: " + user + ", locationCode: " + locationCode);

		// Every callback from this method itself is posted to the main thread.
		final Handler handler = new Handler(Looper.getMainLooper());	// handling ui thread

		// check common parameter
		final HiveIAPResult checkParamResult = checkParams("shopInfo", user, listener);
		if (checkParamResult.isFailure()) {
			if (listener != null) {
				// handling ui thread
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onShopInfoListener(checkParamResult, null, 0);
					}
				});
			}
			return;
		}

		if (TextUtils.isEmpty(locationCode)) {
			logger.e("[HiveIAP] shopInfo locationCode is empty");
			// handling ui thread
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onShopInfoListener(new HiveIAPResult(HIVEIAP_INVALID_ARGUMENT, "[HiveIAP] shopInfo need locationCode"), null, 0);
				}
			});
			return;
		}

		// Locale.US keeps the upper-casing independent of the device locale, for example the
		// Turkish dotless i.
		final String fLocationCode = locationCode.toUpperCase(Locale.US);

		// market select
		if (selectedMarket == 0) {
			logger.v("[HiveIAP] no selected market");
			showPayment(new HiveIAPInterface.OnMarketListener() {
				@Override
				public void onMarketListener(final HiveIAPResult result, int... marketId) {
					if (result.isSuccess()) {
						// handling ui thread
						handler.post(new Runnable() {
							@Override
							public void run() {
								markets.get(selectedMarket).shopInfo(user, fLocationCode, listener);
							}
						});
					} else {	// error case
						logger.e("[HiveIAP] shopInfo showPayment failed");
						// handling ui thread
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onShopInfoListener(result, null, 0);
							}
						});
					}
				}
			});
		} else {
			markets.get(selectedMarket).shopInfo(user, fLocationCode, listener);
		}
	}

	@Override
	public void showCharge(HiveIAPUser user, final HiveIAPInterface.OnBalanceListener listener) {
		logger.v("[HiveIAP] showCharge HiveIAPUser: " + user);

		// check common parameter
		HiveIAPResult checkParamResult = checkParams("showCharge", user, listener);
		if (checkParamResult.isFailure()) {
			if (listener != null) {
				listener.onBalanceListener(checkParamResult, 0);
			}
			return;
		}

		if (selectedMarket == 0) {
			logger.w("[HiveIAP] showCharge no selected market");
			listener.onBalanceListener(
					new HiveIAPResult(HIVEIAP_RESULT_FAIL, "[HiveIAP] showCharge need initialize, shop or showPayment API"), 0);
			return;
		}

		markets.get(selectedMarket).showCharge(user, listener);
	}

	@Override
	public void showPayment(final HiveIAPInterface.OnMarketListener listener) {
		logger.v("[HiveIAP] showPayment");

		// A null listener returns with no callback at all.
		if (listener == null) {
			logger.e("[HiveIAP] showPayment listener is null");
			return;
		}

		if (!isInitialized()) {
			logger.e("[HiveIAP] showPayment need initialize");
			// This callback runs synchronously with market id 0.
			listener.onMarketListener(new HiveIAPResult(HIVEIAP_NEED_INITIALIZE, "[HiveIAP] showPayment need initialize"), 0);
			return;
		}

		// market auto select
		if (selectedMarket != 0 && TextUtils.isEmpty(marketSelectUrl)) {
			logger.i("[HiveIAP] showPayment auto selected: " + selectedMarket);
			listener.onMarketListener(new HiveIAPResult(HIVEIAP_RESULT_OK, "success"), selectedMarket);
			return;
		}

		final Handler handler = new Handler(Looper.getMainLooper());	// handling ui thread

		// make payment process initialize param
		String language = ModuleManager.getDatas(activity).getLanguage();						// device language param
		String gameLanguage = ModuleManager.getDatas(activity).getGameLanguage();	// game language param

		JSONObject params = new JSONObject();
		try {
			params.put("game_language", TextUtils.isEmpty(gameLanguage) ? "" : gameLanguage);
			params.put("language", TextUtils.isEmpty(language) ? "" : language);
		} catch (JSONException e) {
			logger.w("[HiveIAP] showPayment create param failed, json exception. : " + e.toString());
		}
		// add user custom data
		ModuleManager.getDatas(activity).addNetworkDataFromJson(params);
		// add other custom data
		ModuleData.getInstance(activity).addCookiesTypeData(params);

		// payment process
		HiveIAPWebViewDialog dialog = new HiveIAPWebViewDialog(activity, HiveIAPWebViewDialog.ACTION_TYPE.ACTION_PAYMENT,
				marketSelectUrl, params.toString(), new HiveIAPWebViewDialog.HiveIAPWebViewDialogListener() {
			@Override
			public void onWebViewFinish(String resultUrl) {
				// The block runs once; return is the early exit.
				do {
					if (resultUrl == null) {
						// handling ui thread
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onMarketListener(
										new HiveIAPResult(HIVEIAP_RESPONSE_FAIL, "[HiveIAP] showPayment scheme is null"), (int[]) null);
							}
						});
						return;
					}

					try {
						Uri uri = Uri.parse(resultUrl);
						if (TextUtils.equals("c2s", uri.getScheme()) && TextUtils.equals("marketSelectResult", uri.getHost())) {

							String queryParameterName = uri.getQueryParameter("result");
							logger.d("[HiveIAP] HiveIAPActivity queryParameterName : " + queryParameterName);

							HiveIAPResult result = null;
							MARKET_ID selectedMarketId = null;

							if (TextUtils.equals("apple", queryParameterName)) {
								result = new HiveIAPResult(HIVEIAP_RESULT_OK, "[HiveIAP] showPayment scheme success: apple");
								selectedMarketId = MARKET_ID.APPLE_APPSTORE;
							} else if (TextUtils.equals("google", queryParameterName)) {
								result = new HiveIAPResult(HIVEIAP_RESULT_OK, "[HiveIAP] showPayment scheme success: google");
								selectedMarketId = MARKET_ID.GOOGLE_PLAYSTORE;
							} else if (TextUtils.equals("lebi", queryParameterName)) {
								result = new HiveIAPResult(HIVEIAP_RESULT_OK, "[HiveIAP] showPayment scheme success: lebi");
								selectedMarketId = MARKET_ID.DALDAVEL_LEBI;
							} else if (TextUtils.equals("onestore", queryParameterName)) {
								result = new HiveIAPResult(HIVEIAP_RESULT_OK, "[HiveIAP] showPayment scheme success: onestore");
								selectedMarketId = MARKET_ID.LOCAL_ONESTORE;
							} else {
								result = new HiveIAPResult(HIVEIAP_RESPONSE_FAIL, "[HiveIAP] showPayment scheme fail: " + queryParameterName);
							}

							// The choice is saved so that a later initialize with several markets
							// can match it against the server list.
							if (result.isSuccess() && selectedMarketId != null) {
								selectedMarket = selectedMarketId.getValue();
								HiveIAPProperties.getInstance(activity).setProperty("selected_market", String.valueOf(selectedMarket));
								HiveIAPProperties.getInstance(activity).storeProperties();
							}

							final HiveIAPResult fResult = result;

							// handling ui thread
							handler.post(new Runnable() {
								@Override
								public void run() {
									// On failure, the id passed is the unchanged previous
									// selectedMarket.
									listener.onMarketListener(fResult, selectedMarket);
								}
							});
						}
					} catch (final Exception e) {
						logger.w("[HiveIAP] HiveIAPActivity url scheme error: " + e.toString());
						// handling ui thread
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onMarketListener(
										new HiveIAPResult(HIVEIAP_RESPONSE_FAIL, "[HiveIAP] showPayment scheme fail: " + e.toString()), (int[]) null);
							}
						});
					}
				} while (false);
			}
		});
		dialog.show();
	}
}

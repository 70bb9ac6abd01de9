/*
 * Connects Google Play in-app billing to the shared market API. initialize creates a
 * PlayStoreHelper and registers a receiver for purchase-update broadcasts. It then runs helper
 * setup and loads SKU details for every market pid into playStoreProducts. purchase builds a JSON
 * developer payload from the game product and its matching store product, then launches the
 * billing flow. finishPurchaseTransaction reports the outcome to the gateway and consumes the
 * purchase only after the gateway accepts it. restore checks each owned purchase with the gateway
 * on a worker thread and then consumes the accepted ones as one batch; the isPurchasing flag keeps
 * purchase and restore from overlapping.
 */
package com.daldavel.module.hiveiap.google;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.daldavel.module.hiveiap.BaseMarketAPI;
import com.daldavel.module.hiveiap.Constants.Network.Gateway.REQUEST_NETWORK_API;
import com.daldavel.module.hiveiap.HiveIAP;
import com.daldavel.module.hiveiap.HiveIAPInterface.OnBadgeListener;
import com.daldavel.module.hiveiap.HiveIAPInterface.OnBalanceListener;
import com.daldavel.module.hiveiap.HiveIAPInterface.OnMarketListener;
import com.daldavel.module.hiveiap.HiveIAPInterface.OnPurchaseListener;
import com.daldavel.module.hiveiap.HiveIAPInterface.OnRestoreListener;
import com.daldavel.module.hiveiap.HiveIAPInterface.OnShopInfoListener;
import com.daldavel.module.hiveiap.HiveIAPNetwork;
import com.daldavel.module.hiveiap.HiveIAPNetwork.Response;
import com.daldavel.module.hiveiap.HiveIAPNetwork.ResponsePurchase;
import com.daldavel.module.hiveiap.HiveIAPProperties;
import com.daldavel.module.hiveiap.HiveIAPResult;
import com.daldavel.module.hiveiap.HiveIAPUser;
import com.daldavel.module.hiveiap.Market;
import com.daldavel.module.hiveiap.MarketProduct;
import com.daldavel.module.hiveiap.Product;
import com.daldavel.module.hiveiap.google.PlayStoreBroadcastReceiver.GooglePlayBroadcastListener;
import com.daldavel.module.hiveiap.google.PlayStoreHelper.OnConsumeFinishedListener;
import com.daldavel.module.hiveiap.google.PlayStoreHelper.OnConsumeMultiFinishedListener;
import com.daldavel.module.hiveiap.google.PlayStoreHelper.OnIabPurchaseFinishedListener;
import com.daldavel.module.hiveiap.google.PlayStoreHelper.OnIabSetupFinishedListener;
import com.daldavel.module.hiveiap.google.PlayStoreHelper.QueryInventoryFinishedListener;
import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Market implementation for Google Play; the activity and market it works with are inherited
 * fields set by the constructor.
 */
public class PlayStore extends BaseMarketAPI {
	/**
	 * Keys of the developer payload JSON; purchase writes the same keys as string literals rather
	 * than through these constants.
	 */
	public static final String JSONTOKEN_ADDITIONAL_INFO = "additionalinfo";
	public static final String JSONTOKEN_GAME_CURRENCY = "game_currency";
	public static final String JSONTOKEN_GAME_PRICE = "game_price";
	public static final String JSONTOKEN_MARKET_CURRENCY = "market_currency";
	public static final String JSONTOKEN_MARKET_PRICE = "market_price";
	public static final String JSONTOKEN_PID = "pid";
	public static final String JSONTOKEN_SERVER_ID = "server_id";
	public static final String JSONTOKEN_UID = "uid";
	public static final String JSONTOKEN_VID = "vid";

	public static final Logger logger = LoggerGroup.createLogger("HiveIAP");

	/**
	 * Filled by initialize's inventory callback with one entry per market pid, in the pid list's
	 * order. It stays null until that query succeeds, and purchase, shopInfo and restore all
	 * search it by market pid.
	 */
	public PlayStoreProduct[] playStoreProducts;

	/**
	 * Created by initialize and disposed and nulled by destroy; the setup callback treats a null
	 * helper as a sign that destroy ran in the meantime.
	 */
	public PlayStoreHelper mHelper = null;
	/**
	 * Receiver for purchase-update broadcasts; initialize replaces it on each call, and destroy
	 * unregisters it on the main thread.
	 */
	public PlayStoreBroadcastReceiver mBroadcastReceiver = null;

	/**
	 * Set by pause and cleared by resume. While it is true, incoming purchase-update broadcasts
	 * are held rather than delivered.
	 */
	public boolean isPause = false;
	/**
	 * Guards against overlapping purchase and restore flows. Each flow sets it when it starts, and
	 * its completion paths clear it before reporting through HiveIAP.
	 */
	public boolean isPurchasing = false;
	public boolean isPurchaseUpdated = false;
	/**
	 * Holds only the most recent broadcast: a second broadcast while paused overwrites the first,
	 * so resume replays just one intent.
	 */
	public Intent savedPurchaseUpdatedIntent = null;

	public PlayStore(Activity activity, Market market) {
		logger.v("[HiveIAP] create PlayStore");
		this.activity = activity;
		this.market = market;
	}

	public static PlayStore mPlayStore;
	/**
	 * Returns the shared instance, or null if the two-argument getInstance has not been called
	 * yet.
	 */
	public static PlayStore getInstance() {
		logger.v("[HiveIAP] PlayStore getProtectedInstance");
		return mPlayStore;
	}
	/**
	 * Creates the instance lazily. Later calls ignore their arguments, so the activity and market
	 * passed on the first call stay in use.
	 */
	public static PlayStore getInstance(Activity _activity, Market _market) {
		logger.v("[HiveIAP] PlayStore getInstance");
		if (mPlayStore == null) {
			mPlayStore = new PlayStore(_activity, _market);
		}
		return mPlayStore;
	}

	@Override
	public void activityResult(int requestCode, int resultCode, Intent data) {
		logger.v("[HiveIAP] HiveIAPActivity onActivityResult: requestCode " + requestCode + ", resultCode " + resultCode + ", data : " + (data==null?"is null":data.toString()));

		// The billing helper gets the first chance at the result; the base class handles it when
		// no helper exists or the helper declines the request code.
		if ( mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.activityResult(requestCode, resultCode, data);
		} else {
			logger.i("[HiveIAP] PlayStoreActivity onActivityResult handled by IABUtil.");
		}
	}

	@Override
	public void destroy() {
		logger.v("[HiveIAP] PlayStore destroy");
		// Clearing isInitialized makes the next initialize run a full setup and inventory query
		// instead of taking the skip branch.
		isInitialized = false;
		isPurchasing = false;

		if (mBroadcastReceiver != null) {
			// Unregistering is posted to the main looper, so the receiver stays registered until
			// that runnable runs, after this method has already returned.
			final Handler mHandler = new Handler(Looper.getMainLooper());
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						activity.unregisterReceiver(mBroadcastReceiver);
					} catch (java.lang.Exception e) {
						logger.w("[HiveIAP] PlayStore destroy unregisterReceiver error: " + e.toString());
					} finally {
						// The field is nulled even when unregisterReceiver throws, so a later
						// destroy or initialize does not try the same receiver again.
						mBroadcastReceiver = null;
					}
				}
			});
		}

		if (mHelper != null) {
			mHelper.dispose();
		}
		// Nulling the helper makes a still-pending setup callback report the instance as disposed
		// instead of querying inventory.
		mHelper = null;

		super.destroy();
		return;
	}

	@Override
	public void pause() {
		logger.v("[HiveIAP] PlayStore pause");
		// Broadcasts that arrive from now on are saved in savedPurchaseUpdatedIntent until resume.
		isPause = true;
		super.pause();
	}

	@Override
	public void resume() {
		super.resume();
		logger.v("[HiveIAP] PlayStore resume");
		isPause = false;

		// Replays the broadcast held during the pause to the HiveIAP-level listener, then clears
		// both fields so it is delivered only once.
		if (isPurchaseUpdated) {
			logger.i("[HiveIAP] PlayStore savedPurchaseUpdatedIntent : " + savedPurchaseUpdatedIntent.toString());
			GooglePlayBroadcastListener listener = HiveIAP.getGooglePlayBroadcastListener();
			if (listener != null) {
				listener.receivedBroadcast(activity, savedPurchaseUpdatedIntent);
			}
			isPurchaseUpdated = false;
			savedPurchaseUpdatedIntent = null;
		}
	}

	@Override
	public void initialize(final OnMarketListener listener) {
		logger.v("[HiveIAP] PlayStore initialize");

		// setup
		mHelper = new PlayStoreHelper(activity);

		// An empty pid list fails at once with -1008, before any receiver is registered or setup
		// starts; the helper has already been created by then.
		if (market == null || market.getMarketPidList().length <= 0) {
			logger.e("[HiveIAP] PlayStore pids is nothing.");
			isInitialized = false;
			listener.onMarketListener(new HiveIAPResult(-1008, "[HiveIAP] PlayStore pids is nothing"), 2);

			return;
		} else {
			for (String pid : market.getMarketPidList()) {
				logger.i("[HiveIAP] PlayStore pid : " + pid);
			}
		}

		// Item List
		final QueryInventoryFinishedListener mGotInventoryForItemListListener = new QueryInventoryFinishedListener() {
			// Inventory callback: a failed query reports -1000; otherwise it builds
			// playStoreProducts and marks the instance initialized.
			@Override
			public void onQueryInventoryFinished(PlayStoreResult result, Inventory inventory) {
				logger.i("[HiveIAP] PlayStore Query inventory for Itemlist finished.");

				// check result
				if(result.isFailure()) {
					logger.w("[HiveIAP] PlayStore Inventory Error : Failed to query inventory: " + result);
					isInitialized = false;
					listener.onMarketListener(new HiveIAPResult(-1000, "[HiveIAP] PlayStore Inventory Error : Failed to query inventory: " + result), 2);
					return;
				}
				logger.i("[HiveIAP] PlayStore Query inventory was successful.");

				try {
					if (market.getMarketPidList() != null) {
						// The array is sized to the pid list, so index i always belongs to pid i.
						// A pid without SKU details gets a product built from the pid alone, so
						// the array has no null slots. For example, pids [a, b] with details only
						// for a give [product(details of a), product(b)].
						playStoreProducts = new PlayStoreProduct[market.getMarketPidList().length];
						for (int i=0; i<market.getMarketPidList().length; i++) {
							if (inventory.hasDetails(market.getMarketPidList()[i])) {
								SkuDetails details = inventory.getSkuDetails(market.getMarketPidList()[i]);
								playStoreProducts[i] = new PlayStoreProduct(details);
							} else {
								playStoreProducts[i] = new PlayStoreProduct(market.getMarketPidList()[i]);
							}

							logger.i("[HiveIAP] PlayStore playStoreProducts[" + i + "]: " + playStoreProducts[i].toString());
						}

						logger.d("[HiveIAP] PlayStore Query inventory was successful. HIVEIAP_RESULT_OK");
						isInitialized = true;
						listener.onMarketListener(new HiveIAPResult(0, "[HiveIAP] PlayStore success"), 2);
					} else {
						logger.w("[HiveIAP] PlayStore Inventory Error, itemListData is nothing");
						isInitialized = false;
						listener.onMarketListener(new HiveIAPResult(-1000, "[HiveIAP] PlayStore Inventory Error, itemListData is nothing"), 2);
					}
				} catch (java.lang.Exception e) {
					logger.w("[HiveIAP] PlayStore Inventory Error, itemListData Exception: " + e.toString());
					isInitialized = false;
					listener.onMarketListener(new HiveIAPResult(-1000, "[HiveIAP] PlayStore Inventory Error, itemListData Exception: " + e.toString()), 2);
				}
			}
		};
		logger.i("[HiveIAP] PlayStore starting setup");

		// Receiver registration and helper setup run on the main looper; initialize itself returns
		// before either happens.
		final Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			public void run() {
				// register broadcast receiver
				if (mBroadcastReceiver != null) {
					try {
						activity.unregisterReceiver(mBroadcastReceiver);
					} catch (java.lang.Exception e) {
						logger.w("[HiveIAP] PlayStore initialize unregisterReceiver error: " + e.toString());
					}
				}
				mBroadcastReceiver = new PlayStoreBroadcastReceiver(new GooglePlayBroadcastListener() {
					public void receivedBroadcast(Context context, Intent intent) {
						logger.i("[HiveIAP] PlayStore receivedBroadcast: " + intent.toString());

						// The intent is always stored first. It is delivered at once only when not
						// paused; otherwise resume delivers it later.
						isPurchaseUpdated = true;
						savedPurchaseUpdatedIntent = intent;
						if (isPause == false) {
							logger.i("[HiveIAP] PlayStore savedPurchaseUpdatedIntent : " + savedPurchaseUpdatedIntent.toString());
							GooglePlayBroadcastListener listener = HiveIAP.getGooglePlayBroadcastListener();
							if (listener != null) {
								listener.receivedBroadcast(context, savedPurchaseUpdatedIntent);
							}
							isPurchaseUpdated = false;
							savedPurchaseUpdatedIntent = null;
						}
					}
				});
				IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
				// The receiver is registered before setup starts, so broadcasts can arrive while
				// setup and the inventory query are still running.
				activity.registerReceiver(mBroadcastReceiver, filter);

				try {
					// startSetup reports asynchronously through this listener; if it throws
					// instead, the catch below reports -1005.
					mHelper.startSetup (new OnIabSetupFinishedListener() {
						@Override
						public void onIabSetupFinished(PlayStoreResult result) {
							logger.i("[HiveIAP] PlayStore setup finished");

							// A failed setup reports -1000 and stops before any inventory query.
							if (!result.isSuccess()) {
								logger.w("[HiveIAP] PlayStore Setting Error : Problem setting up in-app billing: " + result);
								isInitialized = false;
								listener.onMarketListener(new HiveIAPResult(-1000, "[HiveIAP] PlayStore Start Setup Error"), 2);
								return;
							}

							// Have we been disposed of in the meantime? If so, quit.
							if (mHelper == null) {
								logger.i("[HiveIAP] PlayStore helper been disposed.");
								isInitialized = false;
								listener.onMarketListener(new HiveIAPResult(-1000, "[HiveIAP] PlayStore helper been disposed"), 2);
								return;
							}

							// When an earlier call already initialized the instance, success is
							// reported straight away without querying inventory again.
							if (isInitialized == false) {
								// IAB is fully set up. Now, let's get an inventory of stuff we own.
								ArrayList<String> skuList = new ArrayList<String> ();

								// Passes the market pids as the SKUs to query; without a pid list,
								// the overload that takes only the listener is used.
								if (market.getMarketPidList() != null) {
									for (String sku : market.getMarketPidList() ) {
										skuList.add(sku);
									}
									mHelper.queryInventoryAsync(true, skuList, mGotInventoryForItemListListener);
								} else {
									mHelper.queryInventoryAsync(mGotInventoryForItemListListener);
								}
								logger.i("[HiveIAP] PlayStore Setup successful. Querying inventory.");
							} else {
								logger.i("[HiveIAP] PlayStore was isInitialized, skip.");
								isInitialized = true;
								listener.onMarketListener(new HiveIAPResult(0, "[HiveIAP] PlayStore success (skip)"), 2);
							}
						}
					});
				} catch (java.lang.Exception e) {
					// Exceptions thrown while starting setup are reported as -1005 with a message
					// saying billing is unavailable on the device.
					logger.w("[HiveIAP] PlayStore Setting Error : " + e.toString());
					isInitialized = false;
					listener.onMarketListener(new HiveIAPResult(-1005, "PlayStore Start Setup Error: Billing service unavailable on device."), 2);
				}
			}
		});
	}

	@Override
	public void badge(HiveIAPUser user, String vid, OnBadgeListener listener) {
		logger.v("[HiveIAP] PlayStore badge");
		// Delegates to the base class, passing this market's logger and name.
		internalBadge(logger, "PlayStore", user, vid, listener);
	}

	@Override
	public void shopInfo(HiveIAPUser user, String vids, OnShopInfoListener listener) {
		logger.v("[HiveIAP] PlayStore shopInfo");
		// Passes playStoreProducts, which is still null if the inventory query of initialize has
		// not succeeded.
		internalShopInfo(logger, "PlayStore", playStoreProducts, user, vids, listener);
	}

	@Override
	public void balance(HiveIAPUser user, OnBalanceListener listener) {
		logger.v("[HiveIAP] PlayStore balance");
		logger.w("[HiveIAP] PlayStore balance not supported api");
		listener.onBalanceListener(new HiveIAPResult(-1005, "[HiveIAP] PlayStore balance not supported api"), 0);
	}

	@Override
	public void showCharge(HiveIAPUser user, OnBalanceListener listener) {
		logger.v("[HiveIAP] PlayStore showCharge");
		logger.w("[HiveIAP] PlayStore showCharge not supported api");
		listener.onBalanceListener(new HiveIAPResult(-1005, "[HiveIAP] PlayStore showCharge not supported api"), 0);
	}

	@Override
	public void showPayment(OnMarketListener listener) {
		logger.v("[HiveIAP] PlayStore showPayment");
		logger.w("[HiveIAP] PlayStore showPayment not supported api");
		listener.onMarketListener(new HiveIAPResult(-1005, "[HiveIAP] PlayStore showPayment not supported api"), 0);
	}

	@Override
	public synchronized void purchase(HiveIAPUser user, String pid, String payload, OnPurchaseListener listener) {
		logger.v("[HiveIAP] PlayStore purchase");

		// A second purchase during a running flow is rejected with -1000 and leaves the running
		// flow's flag alone.
		if (isPurchasing) {
			logger.e("[HiveIAP] PlayStore purchase error: now Purchasing!");
			HiveIAP.getInstance(activity).onPurchaseFinish(new HiveIAPResult(-1000, "[HiveIAP] PlayStore purchase error: now Purchasing!"), null, listener);
			return;
		}

		String marketPid = null;
		PlayStoreProduct storeProduct = null;
		Product product = null;

		product = getProductInfo(pid);
		if (product != null) {
			marketPid = product.getMarketPid();
			logger.i("[HiveIAP] PlayStore purchase marketPid: " + marketPid);
			for (PlayStoreProduct tmp : playStoreProducts) {
				// The match is made by market pid against each store product's id; the first match
				// wins.
				if (TextUtils.equals(marketPid, tmp.getProductId())) {
					storeProduct = tmp;
					break;
				}
			}
		}

		// A game product, its market pid and a loaded store product are all needed; without any of
		// them the purchase fails with -1001.
		if (!TextUtils.isEmpty(marketPid) && product != null && storeProduct != null) {
			logger.i("[HiveIAP] PlayStore Purchasing");
			// From here on, every outcome goes through finishPurchaseTransaction, which clears
			// this flag.
			isPurchasing = true;

			// An empty vid or uid is written as JSON null rather than an empty string, so a user
			// with no vid gives "vid":null.
			JSONObject joPayload = new JSONObject();
			try {
				joPayload.put("pid", pid);
				joPayload.put("vid", TextUtils.isEmpty(user.getVid()) ? JSONObject.NULL : user.getVid());
				joPayload.put("uid", TextUtils.isEmpty(user.getUid()) ? JSONObject.NULL : user.getUid());
				joPayload.put("market_currency", storeProduct.getPriceCurrencyCode());
				joPayload.put("market_price", storeProduct.getPriceAmountMicros());
				joPayload.put("game_currency", product.getCurrency());
				joPayload.put("game_price", product.getPrice());
				joPayload.put("additionalinfo", payload);
			} catch (java.lang.Exception e) {
				logger.w("[HiveIAP] PlayStore developer payload exception: " + e.toString());
			}

			logger.i("[HiveIAP] PlayStore developer payload " + joPayload.toString());

			playStoreLaunchPurchaseFlow(user, pid, marketPid, joPayload.toString(), listener);
		} else {
			logger.w("[HiveIAP] PlayStore purchase error: need shop info for market pid: " + marketPid);
			HiveIAP.getInstance(activity).onPurchaseFinish(new HiveIAPResult(-1001, "[HiveIAP] PlayStore purchase error: need shop info for market pid"), null, listener);
		}
	}

	@SuppressLint("TrulyRandom")
	private void playStoreLaunchPurchaseFlow(final HiveIAPUser user, final String pid, final String sku, final String developerPayload, final OnPurchaseListener listener) {
		try {
			logger.i("[HiveIAP] PlayStoreActivity developer payload " + developerPayload);

			// SecureRandom.nextInt(65530) returns a value from 0 to 65529; the helper receives it
			// as the request code for this flow.
			int requestCode = new SecureRandom().nextInt(65530);
			if (requestCode < 0) requestCode = -requestCode;

			logger.i("[HiveIAP] PlayStoreActivity launchPurchaseFlow: " + sku);
			mHelper.launchPurchaseFlow(activity, sku, requestCode, new OnIabPurchaseFinishedListener() {
				@Override
				public void onIabPurchaseFinished(PlayStoreResult result, Purchase purchase) {
					logger.i("[HiveIAP] PlayStoreActivity onIabPurchaseFinished: " + result + ", purchase: " + purchase);

					// Maps billing failures as follows: response 7 (already owned) gives -1004
					// "need restore", -1005 gives -1006 "user canceled", and any other code gives
					// -1009 with the code in the message.
					if (result.isFailure()) {
						// Handle error
						if (result.getResponse() == 7) {
							logger.d("[HiveIAP] PlayStoreActivity purchase BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED");
							finishPurchaseTransaction(new HiveIAPResult(-1004, "[HiveIAP] PlayStore need restore"), user, pid, sku, null, listener);
						} else if (result.getResponse() == -1005) {
							logger.d("[HiveIAP] PlayStoreActivity purchase user canceled");
							finishPurchaseTransaction(new HiveIAPResult(-1006, "[HiveIAP] PlayStore user canceled"), user, pid, sku, null, listener);
						} else {
							logger.d("[HiveIAP] PlayStoreActivity purchase failed: " + result.getResponse());
							finishPurchaseTransaction(new HiveIAPResult(-1009, "[HiveIAP] PlayStore purchase failed: code-" + result.getResponse() + ", " + result.toString()), user, pid, sku, null, listener);
						}
						return;
					}

					logger.d("[HiveIAP] PlayStoreActivity purchase successful");
					// Records the pending Play Store transaction and its game pid before
					// contacting the gateway. The success path of finishPurchaseTransaction and
					// the restore consume callback clear these properties again.
					HiveIAPProperties.getInstance(activity).loadProperties();
					HiveIAPProperties.getInstance(activity).setProperty("purchase_transaction", HiveIAPProperties.PURCHASE_TRANSACTION_VALUE_GOOGLE_PLAYSTORE);
					HiveIAPProperties.getInstance(activity).setProperty("purchase_transaction_game_pid", purchase.getPid());
					HiveIAPProperties.getInstance(activity).storeProperties();

					finishPurchaseTransaction(new HiveIAPResult(0, "[HiveIAP] PlayStoreActivity purchase successful"), user, pid, sku, purchase, listener);
					return;
				}
			}, developerPayload);

		} catch (java.lang.Exception e) {
			logger.w("[HiveIAP] PlayStoreActivity launchPurchaseFlow exception: " + e.toString());
			finishPurchaseTransaction(new HiveIAPResult(-1000, "[HiveIAP] PlayStore launchPurchaseFlow exception: " + e.toString()), user, pid, sku, null, listener);
		}
	}

	/**
	 * On failure, it sends a fail log to the gateway, ignores the reply, and reports the result at
	 * the bottom. On success, it nulls result so the bottom does not report. The gateway callback
	 * or the consume callback reports instead, unless building the JSON fails.
	 */
	private void finishPurchaseTransaction(HiveIAPResult result, HiveIAPUser user, final String pid, final String sku, final Purchase purchase, final OnPurchaseListener listener) {
		logger.d("[HiveIAP] PlayStore finish purchase transaction: " + result);

		if (result.isFailure()) {
			try {
				JSONObject json = new JSONObject();
				json.put("receipt", JSONObject.NULL);
				json.put("pid", pid);
				json.put("market_pid", sku);
				// A status of 0 marks a failed purchase; the success branch sends 1.
				json.put("market_purchase_status", 0);
				json.put("market_fail_msg", result.getResultMsg());
				// Purchases send request_type 1, while restore sends 2 for the same gateway API.
				json.put("request_type", 1);
				// The purchase is null on every failure path, so additionalinfo is JSON null
				// there. It is also null when the purchase has empty info.
				json.put("additionalinfo", (purchase == null ? JSONObject.NULL : (TextUtils.isEmpty(purchase.getAdditionalInfo()) ? JSONObject.NULL : purchase.getAdditionalInfo())));

				HiveIAPNetwork.requestNetworkTask(activity, REQUEST_NETWORK_API.REQUEST_PURCHASE, user, json, new HiveIAPNetwork.OnRequestNetworkTaskListener() {
					@Override
					public void onRequestNetworkTaskListener(REQUEST_NETWORK_API api, Response response) {
						logger.i("[HiveIAP] PlayStore onRequestNetworkTaskListener REQUEST_PURCHASE(Fail log): " + response);
						// ignore result
					}
				});
			} catch (JSONException e) {
				logger.w("[HiveIAP] PlayStore REQUEST_PURCHASE(Fail log) error: " + e.toString());
			}
		} else {
			// A null result means the gateway callback reports the outcome; the catch below sets
			// it again if the request could not be built.
			result = null;
			try {
				JSONObject json = new JSONObject();
				JSONObject joreceipt = new JSONObject();
				// The receipt object holds the purchase's original JSON together with its
				// signature.
				joreceipt.put("purchase_data", purchase.getOriginalJson());
				joreceipt.put("signature", purchase.getSignature());
				json.put("receipt", joreceipt);
				json.put("pid", purchase.getPid());
				json.put("market_pid", purchase.getSku());
				json.put("market_purchase_status", 1);
				json.put("request_type", 1);
				json.put("additionalinfo", (TextUtils.isEmpty(purchase.getAdditionalInfo()) ? JSONObject.NULL : purchase.getAdditionalInfo()));

				HiveIAPNetwork.requestNetworkTask(activity, REQUEST_NETWORK_API.REQUEST_PURCHASE, user, json, new HiveIAPNetwork.OnRequestNetworkTaskListener() {
					@Override
					public void onRequestNetworkTaskListener(REQUEST_NETWORK_API api, Response response) {
						logger.i("[HiveIAP] PlayStore onRequestNetworkTaskListener REQUEST_PURCHASE: " + response);

						// A non-null hivecode means a failure to report at the end. The consume
						// branch leaves it null because its own callback reports.
						HiveIAPResult hivecode = null;

						if (response == null) {
							logger.w("[HiveIAP] PlayStore purchase onRequestNetworkTaskListener response null");
							hivecode = new HiveIAPResult(-1011, "[HiveIAP] PlayStore purchase response error");
						} else {
							if (response.isSuccess()) {
								if (response instanceof ResponsePurchase) {
									final ResponsePurchase res = (ResponsePurchase)response;
									logger.d("[HiveIAP] PlayStore purchase REQUEST_PURCHASE was successful. " + res.mResult);

									// The pending transaction markers are cleared as soon as the
									// gateway accepts, before consumption starts.
									HiveIAPProperties.getInstance(activity).loadProperties();
									HiveIAPProperties.getInstance(activity).setProperty("purchase_transaction", "purchase_transaction_none");
									HiveIAPProperties.getInstance(activity).setProperty("purchase_transaction_game_pid", "");
									HiveIAPProperties.getInstance(activity).storeProperties();

									// Consumption is posted to the main looper, and this callback
									// returns without reporting.
									final Handler mHandler = new Handler(Looper.getMainLooper());
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											try {
												mHelper.consumeAsync(purchase, new OnConsumeFinishedListener() {
													@Override
													public void onConsumeFinished(Purchase purchase, PlayStoreResult result) {
														HiveIAPResult hiveResult = null;
														MarketProduct product = null;
														if (result.isSuccess()) {
															logger.i("[HiveIAP] PlayStore purchase successful");
															hiveResult = new HiveIAPResult(0, "[HiveIAP] PlayStore purchase successful");
															// Attaches the receipt to the matching store
															// product. If no product matches, the success result
															// is reported with a null product.
															for (PlayStoreProduct _product : playStoreProducts) {
																if (TextUtils.equals(purchase.getSku(), _product.getMarketPid())) {
																	_product.setReceipt(purchase.getOriginalJson());
																	product = _product;
																	break;
																}
															}
														} else {
															logger.w("[HiveIAP] PlayStore finish purchase transaction consume error");
															hiveResult = new HiveIAPResult(-1011, "[HiveIAP] PlayStore finish purchase transaction consume error");
														}

														// The flag is cleared whether consumption succeeded
														// or failed; the gateway response is passed through
														// in both cases.
														isPurchasing = false;
														HiveIAP.getInstance(activity).onPurchaseFinish(hiveResult, product, purchase.getAdditionalInfo(), res, listener);
													}
												});
											} catch (java.lang.Exception e) {
												// A consumeAsync exception, such as one from a
												// helper nulled by destroy, is reported as -1011.
												logger.w("[HiveIAP] PlayStore finish purchase transaction consume exception : " + e.toString());
												isPurchasing = false;
												HiveIAPResult errorResult = new HiveIAPResult(-1011, "[HiveIAP] PlayStore finish purchase transaction consume exception : " + e.toString());
												HiveIAP.getInstance(activity).onPurchaseFinish(errorResult, null, listener);
											}
										}
									});
								} else {
									logger.w("[HiveIAP] PlayStore REQUEST_PURCHASE ResponsePurchase instance error");
									hivecode = new HiveIAPResult(-1011, "[HiveIAP] PlayStore ResponsePurchase instance error");
								}
							} else {
								logger.w("[HiveIAP] PlayStore REQUEST_PURCHASE error: " + response.mResult);
								// A gateway error result is forwarded unchanged to the caller.
								hivecode = response.mResult;
							}
						}

						if (hivecode != null) {
							isPurchasing = false;
							HiveIAP.getInstance(activity).onPurchaseFinish(hivecode, null, listener);
						}
					}
				});
			} catch (JSONException e) {
				logger.e("[HiveIAP] PlayStore HIVEIAP_PURCHASE_TRANSACTION_ERROR: " + e.toString());
				result = new HiveIAPResult(-1011, "[HiveIAP] PlayStore purchase Error : " + e.toString());
			}
		}

		// Reached with a non-null result only on the failure branch or after a JSON error in the
		// success branch.
		if (result != null) {
			isPurchasing = false;
			HiveIAP.getInstance(activity).onPurchaseFinish(result, null, listener);
		}
		return;
	}

	@Override
	public void restore(HiveIAPUser user, OnRestoreListener listener) {
		logger.v("[HiveIAP] PlayStore restore");

		// Unlike purchase, this method is not synchronized; the flag is checked and set without
		// locking.
		if (isPurchasing) {
			logger.e("[HiveIAP] PlayStore restore error: now Purchasing!");
			HiveIAP.getInstance(activity).onRestoreFinish(new HiveIAPResult(-1000, "[HiveIAP] PlayStore restore error: now Purchasing!"), null, listener);
			return;
		} else {
			isPurchasing = true;
		}

		// The worker thread appends the gateway responses here in the same order it adds purchases
		// to the consume list. The batch listener reads index i of this list alongside purchase i.
		final List<ResponsePurchase> orderResultList = new ArrayList<ResponsePurchase>();
		final OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new OnConsumeMultiFinishedListener() {
			@Override
			public void onConsumeMultiFinished(List<Purchase> purchases, List<PlayStoreResult> results) {
				logger.d("[HiveIAP] PlayStore Multi Consumption finished. Purchases: " + purchases + ", results: " + results);

				// End consumption flow.
				logger.i("[HiveIAP] PlayStore Restore End consumption flow.");

				// Clears the pending purchase markers once batch consumption has finished,
				// whatever each consume result was.
				HiveIAPProperties.getInstance(activity).loadProperties();
				HiveIAPProperties.getInstance(activity).setProperty("purchase_transaction", "purchase_transaction_none");
				HiveIAPProperties.getInstance(activity).setProperty("purchase_transaction_game_pid", "");
				HiveIAPProperties.getInstance(activity).storeProperties();

				List<MarketProduct> restoreProducts = new ArrayList<MarketProduct>();
				List<Product> orderProducts = new ArrayList<Product>();
				List<String> orderIapTransactionIds = new ArrayList<String>();
				List<String> orderAdditionalInfo = new ArrayList<String>();
				for (int i=0; i<purchases.size(); i++) {
					// Stops at the first failed consume result, so later purchases go unreported
					// even if they were consumed. For example, results [ok, fail, ok] report only
					// the first purchase.
					if (results.get(i).isFailure()) {
						break;
					}
					
					// A purchase whose SKU matches no loaded store product is skipped; the four
					// output lists stay the same length because they grow together.
					for (PlayStoreProduct product : playStoreProducts) {
						if (TextUtils.equals(purchases.get(i).getSku(), product.getMarketPid())) {
							product.setReceipt(purchases.get(i).getOriginalJson());

							restoreProducts.add(product);
							orderProducts.add(orderResultList.get(i).mProduct);
							orderIapTransactionIds.add(orderResultList.get(i).mIapTransactionId);
							orderAdditionalInfo.add(purchases.get(i).mAdditionalInfo);
							break;
						}
					}
				}

				isPurchasing = false;
				logger.i("[HiveIAP] PlayStore restore success: " + purchases.size());
				// Reports code 0 even when no product matched. The message counts restored
				// products, while the log line above counts purchases.
				HiveIAP.getInstance(activity).onRestoreFinish(new HiveIAPResult(0, "[HiveIAP] PlayStore restore success: " + restoreProducts.size()), 
							restoreProducts.toArray(new MarketProduct[0]), 
							orderProducts.toArray(new Product[0]), 
							orderIapTransactionIds.toArray(new String[0]), 
							orderAdditionalInfo.toArray(new String[0]), 
							listener);
				return;
			}
		};

		// Item List
		final QueryInventoryFinishedListener mGotInventoryForRestoreListener = new QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(PlayStoreResult result, Inventory inventory) {
				logger.d("[HiveIAP] PlayStore Query inventory for Restore finished.");

				HiveIAPResult hivecode = null;
				if (result.isFailure()) {
					logger.w("[HiveIAP] PlayStore Restore Inventory Error : Failed to query inventory: " + result);
					isPurchasing = false;
					hivecode = new HiveIAPResult(-1009, "[HiveIAP] PlayStore inventory error. code-" + result.getResponse() + ", " + result.toString());
					HiveIAP.getInstance(activity).onRestoreFinish(hivecode, null, listener);
					return;
				}

				logger.i("[HiveIAP] PlayStore Restore Query inventory was successful.");

				try {
					final List<Purchase> purchasedItemList = inventory.getAllPurchases();

					if (purchasedItemList == null || purchasedItemList.isEmpty()) {
						logger.i("[HiveIAP] PlayStore restore not owned.");
						isPurchasing = false;
						// Owning nothing is reported as code 10 with a null product array, not as
						// an error code.
						hivecode = new HiveIAPResult(10, "[HiveIAP] PlayStore restore not owned");
						HiveIAP.getInstance(activity).onRestoreFinish(hivecode, null, listener);
						return;
					} else {
						// owned
						logger.i("[HiveIAP] PlayStore Restore owned.");

						// Runs on a separate thread because each gateway check below is a blocking
						// synchronous request.
						new Thread ( new Runnable() {
							public void run() {
								final List<Purchase> consumItemList = new ArrayList<Purchase>();
								String msg = null;

								for (Purchase purchase : purchasedItemList) {
									try {
										JSONObject json = new JSONObject();
										JSONObject joreceipt = new JSONObject();
										joreceipt.put("purchase_data", purchase.getOriginalJson());
										joreceipt.put("signature", purchase.getSignature());
										json.put("receipt", joreceipt);
										json.put("pid", purchase.getPid());
										// request_type 2 marks a restore check, unlike the 1 sent
										// by finishPurchaseTransaction.
										json.put("request_type", 2);
										json.put("additionalinfo", (TextUtils.isEmpty(purchase.getAdditionalInfo()) ? JSONObject.NULL : purchase.getAdditionalInfo()));

										Response response = HiveIAPNetwork.synchronizedRequestNetworkTask(activity, REQUEST_NETWORK_API.REQUEST_PURCHASE, user, json);
										logger.i("[HiveIAP] PlayStore Restore synchronizedRequestNetworkTask REQUEST_PURCHASE: " + response);

										// A missing response skips this purchase, so it is neither
										// consumed nor reported.
										if (response == null) {
											logger.w("[HiveIAP] PlayStore Restore synchronizedRequestNetworkTask response null");
											continue;
										} else {
											if (response.isSuccess()) {
												logger.i("[HiveIAP] PlayStore Restore synchronizedRequestNetworkTask response success");
												consumItemList.add(purchase);
												orderResultList.add((ResponsePurchase)response);
											} else {
												logger.w("[HiveIAP] PlayStore Restore synchronizedRequestNetworkTask response: " + response.mResult);
												// Only the last gateway error message is kept; it
												// appears in the failure report if no purchase was
												// accepted.
												msg = response.mResult.toString();
											}
										}
									} catch (java.lang.Exception e) {
										logger.w("[HiveIAP] PlayStore Restore synchronizedRequestNetworkTask Exception: " + e.toString());
									}
								}

								// When no purchase was accepted, the result is -1009. The message
								// is null if every check ended with a null response or an
								// exception.
								if (consumItemList.isEmpty() || consumItemList.size() <= 0) {
									logger.w("[HiveIAP] PlayStore Restore synchronizedRequestNetworkTask response failed. : " + msg);
									isPurchasing = false;
									HiveIAPResult hivecode = new HiveIAPResult(-1009, "[HiveIAP] PlayStore restore synchronizedRequestNetworkTask response failed. : " + msg);
									HiveIAP.getInstance(activity).onRestoreFinish(hivecode, null, listener);
									return;
								}

								// Consumption is handed back to the main looper. The batch
								// listener, not this thread, delivers the final restore result.
								final Handler mHandler = new Handler(Looper.getMainLooper());
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										HiveIAPResult hivecode = null;
										logger.i("[HiveIAP] PlayStore Restore Starting Multi consumption.");
										try {
											mHelper.consumeAsync(consumItemList, mConsumeMultiFinishedListener);
										} catch (java.lang.Exception e) {
											logger.w("[HiveIAP] PlayStore Restore consumeAsync Exception : " + e.toString());
											isPurchasing = false;
											hivecode = new HiveIAPResult(-1000, "[HiveIAP] PlayStore Restore consumeAsync Exception : " + e.toString());
											HiveIAP.getInstance(activity).onRestoreFinish(hivecode, null, listener);
											return;
										}
									}
								});
							}
						} ).start();
					}
				} catch (java.lang.Exception e) {
					logger.w("[HiveIAP] PlayStore Restore Inventory Exception : Failed to query inventory: " + e.toString());
					isPurchasing = false;
					hivecode = new HiveIAPResult(-1000, "[HiveIAP] PlayStore restore inventory exception. " + e.toString());
					HiveIAP.getInstance(activity).onRestoreFinish(hivecode, null, listener);
					return;
				}

				return;
			}
		};

		// The inventory query starts on the main looper. If it throws, for example because the
		// helper was disposed, the flag is cleared and -1000 is reported.
		final Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				HiveIAPResult hivecode = null;

				try {
					mHelper.queryInventoryAsync(mGotInventoryForRestoreListener);
				} catch (java.lang.Exception e) {
					logger.w("[HiveIAP] PlayStore Restore queryInventoryAsync Exception : Failed to query inventory: " + e.toString());
					isPurchasing = false;
					hivecode = new HiveIAPResult(-1000, "[HiveIAP] PlayStore restore queryInventoryAsync exception. " + e.toString());
					HiveIAP.getInstance(activity).onRestoreFinish(hivecode, null, listener);
					return;
				}
			}
		});
	}
}

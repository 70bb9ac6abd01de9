// Stand-in for Google Play Billing 3.x (not to be had: Google's repository is not reachable, and Maven Central has
// only later versions, whose API differs): the Play Store of this device, shared by every client. Nothing is paid:
// a billing flow answers USER_CANCELED, unless a test's own call (setPurchase) has the next flow for that product
// pay. Products come only from addProduct. Each purchase is signed with this store's key (publicKey), as Play signs
// with the app's licence key, so that a server can check it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.json.JSONObject;

public class BillingClient {

	public @interface BillingResponseCode {
		int OK = 0;
		int USER_CANCELED = 1;
		int SERVICE_UNAVAILABLE = 2;
		int BILLING_UNAVAILABLE = 3;
		int ITEM_UNAVAILABLE = 4;
		int ERROR = 6;
		int ITEM_ALREADY_OWNED = 7;
		int ITEM_NOT_OWNED = 8;
	}

	public @interface SkuType {
		String INAPP = "inapp";
		String SUBS = "subs";
	}

	public @interface FeatureType {
		String SUBSCRIPTIONS = "subscriptions";
		String SUBSCRIPTIONS_UPDATE = "subscriptionsUpdate";
		String PRICE_CHANGE_CONFIRMATION = "priceChangeConfirmation";
	}

	private static final KeyPair KEYS;
	private static final Map<String, SkuDetails> catalog = new LinkedHashMap<>();
	private static final Map<String, Purchase> owned = new LinkedHashMap<>();
	private static final List<Purchase> history = new ArrayList<>();
	private static final Map<String, Integer> paying = new HashMap<>();
	private static int orders = 0;

	static {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			KEYS = generator.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The key that checks this store's signatures (the app's licence key). */
	public static PublicKey publicKey() {
		return KEYS.getPublic();
	}

	/** Puts a product on sale (what the developer does in the store's console). */
	public static synchronized void addProduct(String sku, String type, long priceAmountMicros, String currency, String title) {
		try {
			catalog.put(sku, new SkuDetails(new JSONObject().put("productId", sku).put("type", type)
					.put("price", currency + " " + priceAmountMicros / 1000000.0).put("price_amount_micros", priceAmountMicros)
					.put("price_currency_code", currency).put("title", title).put("description", title).toString()));
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** A test's own call: the next billing flow for [sku] is paid, ending in [purchaseState] (Purchase.PurchaseState). */
	public static synchronized void setPurchase(String sku, int purchaseState) {
		paying.put(sku, purchaseState);
	}

	/** Forgets every product, purchase and payment. */
	public static synchronized void reset() {
		catalog.clear();
		owned.clear();
		history.clear();
		paying.clear();
	}

	private final PurchasesUpdatedListener listener;
	private final String packageName;
	private boolean ready;

	private BillingClient(Context context, PurchasesUpdatedListener listener) {
		this.listener = listener;
		this.packageName = context.getPackageName();
	}

	public static Builder newBuilder(Context context) {
		return new Builder(context);
	}

	public static class Builder {
		private final Context context;
		private PurchasesUpdatedListener listener;

		Builder(Context context) {
			this.context = context;
		}

		public Builder enablePendingPurchases() {
			return this;
		}

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public BillingClient build() {
			return new BillingClient(context, listener);
		}
	}

	private static BillingResult result(int code, String message) {
		return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
	}

	public void startConnection(BillingClientStateListener listener) {
		ready = true;
		listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
	}

	public void endConnection() {
		ready = false;
	}

	public boolean isReady() {
		return ready;
	}

	public BillingResult isFeatureSupported(String feature) {
		return result(BillingResponseCode.OK, "");
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
		List<SkuDetails> details = new ArrayList<>();
		synchronized (BillingClient.class) {
			for (String sku : params.skus) {
				SkuDetails item = catalog.get(sku);
				if (item != null && item.getType().equals(params.type)) details.add(item);
			}
		}
		listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details);
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		String sku = params.skuDetails.getSku();
		Purchase purchase = null;
		int code;
		synchronized (BillingClient.class) {
			Integer state = paying.remove(sku);
			if (!catalog.containsKey(sku)) {
				return result(BillingResponseCode.ITEM_UNAVAILABLE, "unknown product " + sku);
			} else if (owned.containsKey(sku)) {
				code = BillingResponseCode.ITEM_ALREADY_OWNED;
			} else if (state == null) {
				code = BillingResponseCode.USER_CANCELED;
			} else {
				purchase = sign(sku, state, params.obfuscatedAccountId);
				owned.put(sku, purchase);
				history.add(purchase);
				if (params.oldSku != null) owned.remove(params.oldSku);
				code = BillingResponseCode.OK;
			}
		}
		Purchase made = purchase;
		int answer = code;
		new Handler(Looper.getMainLooper()).post(() -> listener.onPurchasesUpdated(result(answer, ""),
				made == null ? null : List.of(made)));
		return result(BillingResponseCode.OK, "");
	}

	private Purchase sign(String sku, int state, String accountId) {
		try {
			String json = new JSONObject().put("orderId", "GPA.0000-" + (++orders)).put("packageName", packageName)
					.put("productId", sku).put("purchaseTime", System.currentTimeMillis())
					.put("purchaseState", state == Purchase.PurchaseState.PENDING ? 4 : 0)
					.put("purchaseToken", UUID.randomUUID().toString()).put("developerPayload", "")
					.put("obfuscatedAccountId", accountId).put("acknowledged", false).toString();
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(KEYS.getPrivate());
			signature.update(json.getBytes("UTF-8"));
			return new Purchase(json, Base64.getEncoder().encodeToString(signature.sign()));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public Purchase.PurchasesResult queryPurchases(String type) {
		List<Purchase> list = new ArrayList<>();
		synchronized (BillingClient.class) {
			for (Purchase purchase : owned.values()) {
				SkuDetails item = catalog.get(purchase.getSku());
				if (item != null && item.getType().equals(type)) list.add(purchase);
			}
		}
		return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), list);
	}

	public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener listener) {
		List<PurchaseHistoryRecord> list = new ArrayList<>();
		synchronized (BillingClient.class) {
			for (Purchase purchase : history) list.add(new PurchaseHistoryRecord(purchase.getOriginalJson(), purchase.getSignature()));
		}
		listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK, ""), list);
	}

	private static Purchase find(String token) {
		for (Purchase purchase : owned.values()) if (purchase.getPurchaseToken().equals(token)) return purchase;
		return null;
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
		boolean done;
		synchronized (BillingClient.class) {
			Purchase purchase = find(params.purchaseToken);
			done = purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
			if (done) owned.remove(purchase.getSku());
		}
		listener.onConsumeResponse(result(done ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED, ""), params.purchaseToken);
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
		boolean done;
		synchronized (BillingClient.class) {
			Purchase purchase = find(params.purchaseToken);
			done = purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
			if (done) purchase.acknowledged = true;
		}
		listener.onAcknowledgePurchaseResponse(result(done ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED, ""));
	}
}

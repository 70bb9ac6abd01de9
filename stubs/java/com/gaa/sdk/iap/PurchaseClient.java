// Stand-in for ONE store IAP SDK v21 (not to be had: a vendor repository): the ONE store of this device, where the
// player is signed in. Nothing is paid unless a test's own call (PurchaseClient.setPurchase) has the next purchase pay.
package com.gaa.sdk.iap;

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
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import org.json.JSONObject;

/**
 * The store, shared by every client: products come only from addProduct; a purchase flow answers USER_CANCELED (1)
 * unless setPurchase has the next one of that product pay. Each purchase is signed with this store's key, whose
 * public half is the app's licence key (publicKey), so that a server can check it.
 */
public class PurchaseClient {
	private static final KeyPair KEYS;
	private static final Map<String, ProductDetail> catalog = new LinkedHashMap<>();
	private static final Map<String, PurchaseData> owned = new LinkedHashMap<>();
	private static final Set<String> paying = new HashSet<>();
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

	/** Puts a product on sale: type "inapp" (consumable) or "auto" (subscription), its price in micros. */
	public static synchronized void addProduct(String productId, String type, long priceAmountMicros, String currency, String title) {
		try {
			catalog.put(productId, new ProductDetail(new JSONObject().put("productId", productId).put("type", type)
					.put("price", String.valueOf(priceAmountMicros / 1000000)).put("priceAmountMicros", String.valueOf(priceAmountMicros))
					.put("priceCurrencyCode", currency).put("title", title).toString()));
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** A test's own call: the next purchase flow of [productId] is paid. */
	public static synchronized void setPurchase(String productId) {
		paying.add(productId);
	}

	public static synchronized void reset() {
		catalog.clear();
		owned.clear();
		paying.clear();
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

		public Builder setBase64PublicKey(String key) {
			return this;
		}

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public PurchaseClient build() {
			return new PurchaseClient(context.getPackageName(), listener);
		}
	}

	private final String packageName;
	private final PurchasesUpdatedListener listener;

	private PurchaseClient(String packageName, PurchasesUpdatedListener listener) {
		this.packageName = packageName;
		this.listener = listener;
	}

	private static IapResult ok() {
		return IapResult.of(0, "");
	}

	public void startConnection(PurchaseClientStateListener listener) {
		listener.onSetupFinished(ok());
	}

	public void endConnection() {
	}

	public void queryProductDetailsAsync(ProductDetailsParams params, ProductDetailsListener listener) {
		List<ProductDetail> details = new ArrayList<>();
		synchronized (PurchaseClient.class) {
			for (String id : params.productIds) {
				ProductDetail item = catalog.get(id);
				if (item != null && item.getType().equals(params.productType)) details.add(item);
			}
		}
		listener.onProductDetailsResponse(ok(), details);
	}

	/** Opens the store's payment screen; its answer comes to the client's listener. */
	public IapResult launchPurchaseFlow(Activity activity, PurchaseFlowParams params) {
		PurchaseData purchase = null;
		IapResult answer;
		synchronized (PurchaseClient.class) {
			boolean pays = paying.remove(params.productId);
			if (!catalog.containsKey(params.productId)) return IapResult.of(4, "unknown product " + params.productId);
			if (owned.containsKey(params.productId)) {
				answer = IapResult.of(7, "already owned");
			} else if (!pays) {
				answer = IapResult.of(1, "user canceled");
			} else {
				purchase = sign(params);
				owned.put(params.productId, purchase);
				if (params.oldProductId != null) owned.remove(params.oldProductId);
				answer = ok();
			}
		}
		PurchaseData made = purchase;
		new Handler(Looper.getMainLooper()).post(() -> listener.onPurchasesUpdated(answer, made == null ? null : List.of(made)));
		return ok();
	}

	private PurchaseData sign(PurchaseFlowParams params) {
		try {
			String json = new JSONObject().put("orderId", "ONESTORE-" + (++orders)).put("packageName", packageName)
					.put("productId", params.productId).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
					.put("purchaseToken", UUID.randomUUID().toString()).put("developerPayload", params.developerPayload)
					.put("gameUserId", params.gameUserId).put("recurringState", "auto".equals(params.productType) ? 0 : -1)
					.put("billingKey", "").toString();
			Signature signature = Signature.getInstance("SHA512withRSA");
			signature.initSign(KEYS.getPrivate());
			signature.update(json.getBytes("UTF-8"));
			return new PurchaseData(json, Base64.getEncoder().encodeToString(signature.sign()));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void queryPurchasesAsync(String productType, PurchasesListener listener) {
		List<PurchaseData> list = new ArrayList<>();
		synchronized (PurchaseClient.class) {
			for (PurchaseData purchase : owned.values()) {
				ProductDetail item = catalog.get(purchase.getProductId());
				if (item != null && item.getType().equals(productType)) list.add(purchase);
			}
		}
		listener.onPurchasesResponse(ok(), list);
	}

	private static PurchaseData find(PurchaseData given) {
		for (PurchaseData purchase : owned.values())
			if (given != null && purchase.getPurchaseToken().equals(given.getPurchaseToken())) return purchase;
		return null;
	}

	public void consumeAsync(ConsumeParams params, ConsumeListener listener) {
		PurchaseData purchase;
		synchronized (PurchaseClient.class) {
			purchase = find(params.purchaseData);
			if (purchase != null) owned.remove(purchase.getProductId());
		}
		listener.onConsumeResponse(purchase == null ? IapResult.of(8, "not owned") : ok(), purchase);
	}

	public void acknowledgeAsync(AcknowledgeParams params, AcknowledgeListener listener) {
		PurchaseData purchase;
		synchronized (PurchaseClient.class) {
			purchase = find(params.purchaseData);
			if (purchase != null) purchase.acknowledged = true;
		}
		listener.onAcknowledgeResponse(purchase == null ? IapResult.of(8, "not owned") : ok(), purchase);
	}

	/** The store's market code (ONE store of Korea). */
	public void getStoreInfoAsync(StoreInfoListener listener) {
		listener.onStoreInfoResponse(ok(), "MKT_ONE");
	}

	public void launchLoginFlowAsync(Activity activity, IapResultListener listener) {
		listener.onResponse(ok());
	}

	public void launchUpdateOrInstallFlow(Activity activity, IapResultListener listener) {
		listener.onResponse(ok());
	}
}

// Stand-in for Huawei HMS IAP (not to be had: Huawei's own repository): AppGallery's in-app purchases on this device,
// where HMS Core is installed and the player signed in. Nothing is paid unless a test's own call (IapClient.setPurchase)
// has the next purchase pay.
package com.huawei.hms.iap;

import android.content.Intent;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.*;
import com.huawei.hms.support.api.client.Status;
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
 * The store, shared by every client: products come only from addProduct. A purchase opens the store's payment screen
 * (a resolution Intent); the screen's answer (answer) cancels, unless setPurchase has the next purchase of that
 * product pay. Each purchase is signed with this store's key (publicKey), so that a server can check it.
 */
public class IapClient {
	public interface PriceType {
		int IN_APP_CONSUMABLE = 0;
		int IN_APP_NONCONSUMABLE = 1;
		int IN_APP_SUBSCRIPTION = 2;
	}

	public static final String ACTION_PAY = "com.huawei.hms.iap.action.PAY";
	private static final KeyPair KEYS;
	private static final Map<String, ProductInfo> catalog = new LinkedHashMap<>();
	private static final Map<String, String[]> owned = new LinkedHashMap<>();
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

	public static PublicKey publicKey() {
		return KEYS.getPublic();
	}

	public static synchronized void addProduct(String productId, int priceType, long microsPrice, String currency, String name) {
		ProductInfo product = new ProductInfo();
		product.setProductId(productId);
		product.setPriceType(priceType);
		product.setMicrosPrice(microsPrice);
		product.setPrice(currency + " " + microsPrice / 1000000.0);
		product.setCurrency(currency);
		product.setProductName(name);
		product.setProductDesc(name);
		catalog.put(productId, product);
	}

	/** A test's own call: the next purchase of [productId] is paid. */
	public static synchronized void setPurchase(String productId) {
		paying.add(productId);
	}

	public static synchronized void reset() {
		catalog.clear();
		owned.clear();
		paying.clear();
	}

	private static <T> Task<T> done(T result) {
		return new Task<>(result, null);
	}

	private static <T> Task<T> failed(int code, String message) {
		return new Task<>(null, new IapApiException(new Status(code, message)));
	}

	public Task<IsEnvReadyResult> isEnvReady() {
		return done(new IsEnvReadyResult());
	}

	public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
		List<ProductInfo> list = new ArrayList<>();
		synchronized (IapClient.class) {
			for (String id : req.getProductIds()) {
				ProductInfo product = catalog.get(id);
				if (product != null && product.getPriceType() == req.getPriceType()) list.add(product);
			}
		}
		ProductInfoResult result = new ProductInfoResult();
		result.setProductInfoList(list);
		return done(result);
	}

	public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
		List<String> items = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
		synchronized (IapClient.class) {
			for (Map.Entry<String, String[]> purchase : owned.entrySet()) {
				if (catalog.get(purchase.getKey()).getPriceType() != req.getPriceType()) continue;
				items.add(purchase.getKey());
				data.add(purchase.getValue()[0]);
				signatures.add(purchase.getValue()[1]);
			}
		}
		OwnedPurchasesResult result = new OwnedPurchasesResult();
		result.setItemList(items);
		result.setInAppPurchaseDataList(data);
		result.setInAppSignature(signatures);
		return done(result);
	}

	/** The payment screen of [req]'s product, as the status's resolution. */
	public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
		synchronized (IapClient.class) {
			if (!catalog.containsKey(req.getProductId())) return failed(60001, "product not found: " + req.getProductId());
		}
		PurchaseIntentResult result = new PurchaseIntentResult();
		result.setStatus(new Status(0, "", new Intent(ACTION_PAY).putExtra("productId", req.getProductId())
				.putExtra("developerPayload", req.getDeveloperPayload())));
		return done(result);
	}

	/** What the payment screen [screen] answers: the signed purchase if it was paid, else a cancel. */
	public static synchronized Intent answer(Intent screen) {
		String productId = screen.getStringExtra("productId");
		Intent data = new Intent();
		if (owned.containsKey(productId)) return data.putExtra("returnCode", OrderStatusCode.ORDER_PRODUCT_OWNED);
		if (!paying.remove(productId)) return data.putExtra("returnCode", OrderStatusCode.ORDER_STATE_CANCEL).putExtra("errMsg", "canceled");
		try {
			String json = new JSONObject().put("orderId", "HW-" + (++orders)).put("productId", productId)
					.put("purchaseToken", UUID.randomUUID().toString()).put("purchaseTime", System.currentTimeMillis())
					.put("purchaseState", 0).put("payType", catalog.get(productId).getPriceType())
					.put("developerPayload", screen.getStringExtra("developerPayload")).toString();
			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initSign(KEYS.getPrivate());
			signature.update(json.getBytes("UTF-8"));
			String signed = Base64.getEncoder().encodeToString(signature.sign());
			owned.put(productId, new String[] {json, signed});
			return data.putExtra("returnCode", OrderStatusCode.ORDER_STATE_SUCCESS).putExtra("errMsg", "success").putExtra("inAppPurchaseData", json)
					.putExtra("inAppDataSignature", signed);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
		synchronized (IapClient.class) {
			for (Map.Entry<String, String[]> purchase : owned.entrySet()) {
				if (!purchase.getValue()[0].contains(req.getPurchaseToken())) continue;
				owned.remove(purchase.getKey());
				ConsumeOwnedPurchaseResult result = new ConsumeOwnedPurchaseResult();
				result.setReturnCode(OrderStatusCode.ORDER_STATE_SUCCESS);
				return done(result);
			}
		}
		return failed(60051, "not owned");
	}

	public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
		PurchaseResultInfo info = new PurchaseResultInfo();
		info.setReturnCode(data.getIntExtra("returnCode", OrderStatusCode.ORDER_STATE_FAILED));
		info.setErrMsg(String.valueOf(data.getStringExtra("errMsg")));
		info.setInAppPurchaseData(data.getStringExtra("inAppPurchaseData"));
		info.setInAppDataSignature(data.getStringExtra("inAppDataSignature"));
		return info;
	}
}

// Stand-in for Samsung IAP SDK 6 (not to be had: Samsung's own download): Galaxy Store's in-app purchases on this
// device. Nothing is paid unless a test's own call (IapHelper.setPurchase) has the next payment pay.
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.samsung.android.sdk.iap.lib.listener.*;
import com.samsung.android.sdk.iap.lib.vo.*;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import org.json.JSONObject;

/**
 * The store, shared by every helper: products come only from addProduct; a payment is canceled unless setPurchase
 * has the next payment of that product pay. The store's receipt service (receipt) gives what it made of a purchase id.
 */
public class IapHelper {
	private static final Map<String, ProductVo> catalog = new LinkedHashMap<>();
	private static final Map<String, OwnedProductVo> owned = new LinkedHashMap<>();
	private static final Map<String, String> made = new HashMap<>();
	private static final Set<String> paying = new HashSet<>();

	/** Puts a product on sale: type "item" (consumable) or "subscription". */
	public static synchronized void addProduct(String itemId, String type, double price, String currency, String name) {
		try {
			catalog.put(itemId, new ProductVo(new JSONObject().put("mItemId", itemId).put("mType", type).put("mItemPrice", price)
					.put("mItemPriceString", currency + " " + price).put("mCurrencyCode", currency).put("mItemName", name)
					.put("mItemDesc", name).toString()));
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** A test's own call: the next payment of [itemId] is paid. */
	public static synchronized void setPurchase(String itemId) {
		paying.add(itemId);
	}

	public static synchronized void reset() {
		catalog.clear();
		owned.clear();
		made.clear();
		paying.clear();
	}

	/** The store's receipt service: the purchase [purchaseId] as the store made it, or null. */
	public static synchronized String receipt(String purchaseId) {
		return made.get(purchaseId);
	}

	public static IapHelper getInstance(Context context) {
		return new IapHelper();
	}

	public void setShowErrorDialog(boolean show) {
	}

	public void setOperationMode(HelperDefine.OperationMode mode) {
	}

	public void dispose() {
	}

	private static ErrorVo error(int code, String text) {
		ErrorVo error = new ErrorVo();
		error.setError(code, text);
		return error;
	}

	/** The products of [productIds] (comma-separated; empty for all). */
	public void getProductsDetails(String productIds, OnGetProductsDetailsListener listener) {
		ArrayList<ProductVo> list = new ArrayList<>();
		synchronized (IapHelper.class) {
			List<String> ids = Arrays.asList(productIds.split(","));
			for (ProductVo product : catalog.values()) if (productIds.isEmpty() || ids.contains(product.getItemId())) list.add(product);
		}
		listener.onGetProducts(error(HelperDefine.IAP_ERROR_NONE, ""), list);
	}

	/** Opens the payment screen; its answer comes back on the main thread. */
	public boolean startPayment(String itemId, String passThroughParam, OnPaymentListener listener) {
		ErrorVo answer;
		PurchaseVo purchase = null;
		synchronized (IapHelper.class) {
			ProductVo product = catalog.get(itemId);
			boolean pays = paying.remove(itemId);
			if (product == null) {
				answer = error(HelperDefine.IAP_ERROR_PRODUCT_DOES_NOT_EXIST, "no such product");
			} else if (owned.containsKey(itemId)) {
				answer = error(HelperDefine.IAP_ERROR_ALREADY_PURCHASED, "already purchased");
			} else if (!pays) {
				answer = error(HelperDefine.IAP_PAYMENT_IS_CANCELED, "canceled");
			} else {
				try {
					String json = new JSONObject(product.getJsonString()).put("mPurchaseId", UUID.randomUUID().toString().replace("-", ""))
							.put("mPurchaseDate", System.currentTimeMillis()).put("mPassThroughParam", passThroughParam).toString();
					made.put(new PurchaseVo(json).getPurchaseId(), json);
					owned.put(itemId, new OwnedProductVo(json));
					purchase = new PurchaseVo(json);
					answer = error(HelperDefine.IAP_ERROR_NONE, "");
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		}
		PurchaseVo paid = purchase;
		new Handler(Looper.getMainLooper()).post(() -> listener.onPayment(answer, paid));
		return true;
	}

	/** The player's products of [productType]: "all", "item" or "subscription". */
	public boolean getOwnedList(String productType, OnGetOwnedListListener listener) {
		ArrayList<OwnedProductVo> list = new ArrayList<>();
		synchronized (IapHelper.class) {
			for (OwnedProductVo product : owned.values()) if (productType.equals("all") || productType.equals(product.getType())) list.add(product);
		}
		listener.onGetOwnedProducts(error(HelperDefine.IAP_ERROR_NONE, ""), list);
		return true;
	}

	public boolean consumePurchasedItems(String purchaseIds, OnConsumePurchasedItemsListener listener) {
		ArrayList<ConsumeVo> list = new ArrayList<>();
		synchronized (IapHelper.class) {
			for (String id : purchaseIds.split(",")) {
				boolean consumed = owned.values().removeIf(product -> product.getPurchaseId().equals(id));
				list.add(new ConsumeVo(consumed ? 0 : HelperDefine.IAP_ERROR_ITEM_NOT_OWNED));
			}
		}
		listener.onConsumePurchasedItems(error(HelperDefine.IAP_ERROR_NONE, ""), list);
		return true;
	}
}

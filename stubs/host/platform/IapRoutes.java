// Stand-in for the platform's purchase servers (not to be had): the markets and products an app sells, the purchase
// reports, whose receipts it checks against what the store really made (a Play, ONE store or AppGallery purchase
// against that store stand-in's signature, an Amazon or Galaxy Store purchase by the store's receipt service, a Lebi
// trade against the trades of its own Lebi wallet), the refunds a player is to pay back, and the Lebi wallet (items,
// balance, buying with Lebi, the charge page).
package platform;

import com.amazon.sdktestclient.AppTester;
import com.android.billingclient.api.BillingClient;
import com.gaa.sdk.iap.PurchaseClient;
import com.huawei.hms.iap.IapClient;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;

public class IapRoutes {

	/** The markets the app sells in: market id to its entry (market_pid_list, subscription pids, receipt_level). */
	public static final Map<Integer, JSONObject> MARKETS = new LinkedHashMap<>();
	/** The Lebi items: bill item id to price in Lebi. */
	public static final Map<String, Integer> LEBI_ITEMS = new LinkedHashMap<>();
	/** Each player's refunded purchases still to pay back (vid to refund_list entries). */
	public static final Map<String, List<JSONObject>> REFUNDS = new HashMap<>();
	/** Receipts the server accepted, with what they were reported as (pre_purchase has none). */
	public static final List<JSONObject> ACCEPTED = new ArrayList<>();
	/** Lebi balances by uid. */
	public static final Map<String, Integer> LEBI = new HashMap<>();
	private static final Map<Long, JSONObject> trades = new HashMap<>();
	private static final Set<String> purchased = new HashSet<>();
	private static final Set<String> delivered = new HashSet<>();
	private static final Set<String> repaid = new HashSet<>();
	private static int refundIndex = 0;

	static {
		try {
			reset();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The app's catalog as a fresh server holds it: Google Play with two items and one subscription. */
	public static synchronized void reset() throws Exception {
		MARKETS.clear();
		offer(2, List.of("gem_100", "gem_500"), List.of("vip_month"), 3);
		LEBI_ITEMS.clear();
		LEBI_ITEMS.put("lebi_gem_100", 10);
		REFUNDS.clear();
		ACCEPTED.clear();
		LEBI.clear();
		trades.clear();
		purchased.clear();
		delivered.clear();
		repaid.clear();
	}

	public static synchronized void offer(int marketId, List<String> pids, List<String> subscriptionPids, int receiptLevel) throws Exception {
		MARKETS.put(marketId, new JSONObject().put("market_id", marketId).put("market_pid_list", new JSONArray(pids))
				.put("subscription_pid_list", new JSONArray(subscriptionPids)).put("receipt_level", receiptLevel));
	}

	/** A refund the player is to pay back (what the store's refund report makes on the server). */
	public static synchronized void refund(String vid, int marketId, String marketPid) throws Exception {
		REFUNDS.computeIfAbsent(vid, key -> new ArrayList<>()).add(new JSONObject().put("refund_idx", ++refundIndex)
				.put("market_id", marketId).put("market_pid", marketPid).put("refund_time", "2024-01-01 00:00:00"));
	}

	/** The player pays [amount] Lebi on the charge page. */
	public static synchronized void charge(String uid, int amount) throws Exception {
		LEBI.merge(uid, amount, Integer::sum);
	}

	private static JSONObject ok() throws Exception {
		return new JSONObject().put("result", 0).put("result_msg", "success");
	}

	private static JSONObject fail(int code, String message) throws Exception {
		return new JSONObject().put("result", code).put("result_msg", message);
	}

	static void register(PlatformServer server) {
		PlatformServer.Codec plain = PlatformServer.Codec.PLAIN;
		server.route("iapv4/market", plain, IapRoutes::market);
		server.route("iapv4/product", plain, IapRoutes::product);
		// The library sends its three purchase reports here, told apart by "api".
		server.route("iapv4/purchase", plain, body -> "pre-purchase".equals(body.optString("api")) ? ok()
				: report(body, "post-purchase".equals(body.optString("api"))));
		server.route("iapv4/signature", plain, body -> ok().put("signature",
				PlatformServer.hex("SHA-256", (body.optString("appid") + body.optString("market_pid")).getBytes(StandardCharsets.UTF_8))));
		server.route("iapv4/refund_info", plain, IapRoutes::refundInfo);
		server.route("iapv4verify/verify_repayment", plain, IapRoutes::verifyRepayment);
		server.route("lebi/item_list", plain, body -> {
			JSONArray items = new JSONArray();
			synchronized (IapRoutes.class) {
				for (Map.Entry<String, Integer> item : LEBI_ITEMS.entrySet())
					items.put(new JSONObject().put("billitemid", item.getKey()).put("lebi", item.getValue())
							.put("item_name", item.getKey()).put("game_name", body.optString("appid")).put("sale_status", "Y"));
			}
			return ok().put("item_list", items);
		});
		server.route("lebi/blacklist", plain, body -> ok().put("url_list", new JSONArray()));
		server.route("lebi/balance", plain, body -> signedIn(body) ? ok().put("lebi", balance(body)).put("bonus", 0)
				: fail(2, "invalid session"));
		server.route("lebi/purchase", plain, IapRoutes::lebiPurchase);
		server.route("lebi/charge", plain, body -> {
			charge(body.getString("uid"), body.getInt("amount"));
			return ok();
		});
	}

	private static synchronized JSONObject market(JSONObject body) throws Exception {
		boolean subscription = "subscription".equals(body.optString("market_pid_type"));
		JSONArray list = new JSONArray();
		for (JSONObject market : MARKETS.values()) {
			list.put(new JSONObject().put("market_id", market.getInt("market_id")).put("receipt_level", market.getInt("receipt_level"))
					.put("market_pid_list", market.getJSONArray(subscription ? "subscription_pid_list" : "market_pid_list")));
		}
		return ok().put("market_list", list).put("market_select_url", "")
				.put("onestore_license_key", Base64.getEncoder().encodeToString(PurchaseClient.publicKey().getEncoded()));
	}

	/** The market's own products, of the app's pids of that type, as the game sees them. */
	private static synchronized JSONObject product(JSONObject body) throws Exception {
		JSONObject market = MARKETS.get(body.optInt("market_id"));
		if (market == null) return fail(1000200, "unknown market");
		boolean subscription = "subscription".equals(body.optString("market_pid_type"));
		JSONArray list = market.getJSONArray(subscription ? "subscription_pid_list" : "market_pid_list");
		List<String> pids = new ArrayList<>();
		for (int i = 0; i < list.length(); i++) pids.add(list.getString(i));
		JSONArray products = new JSONArray();
		JSONArray given = body.optJSONArray("market_product_list");
		for (int i = 0; given != null && i < given.length(); i++) {
			JSONObject item = given.getJSONObject(i);
			String pid = item.optString("product_id", item.optString("billitemid", item.optString("productId", item.optString("sku", item.optString("mItemId")))));
			if (!pids.contains(pid)) continue;
			boolean lebi = item.has("lebi");
			// Amazon's product gives its price only as the shown text ("$1.99").
			double price = lebi ? item.getInt("lebi") : item.has("mItemPrice") ? item.getDouble("mItemPrice")
					: item.has("sku") ? Double.parseDouble("0" + item.optString("price").replaceAll("[^0-9.]", ""))
					: item.optLong("price_amount_micros", item.optLong("priceAmountMicros", item.optLong("microsPrice"))) / 1000000.0;
			String currency = lebi ? "LEBI"
					: item.optString("price_currency_code", item.optString("priceCurrencyCode", item.optString("currency", item.optString("mCurrencyCode"))));
			products.put(new JSONObject().put("product_type", subscription ? "subscription" : "consumable").put("market_pid", pid)
					.put("currency", currency).put("price", price).put("display_price", lebi ? price + " Lebi" : item.optString("price"))
					.put("title", item.optString("title", item.optString("item_name", item.optString("productName", item.optString("mItemName"))))).put("description", item.optString("description"))
					.put("original_price", price).put("display_original_price", item.optString("original_price")));
		}
		return ok().put("product_list", products);
	}

	/** Whether [receipt] is a purchase of [marketPid] that the market really made; its unique id, or null. */
	static synchronized String check(int marketId, String marketPid, String receipt) throws Exception {
		try {
			JSONObject json = new JSONObject(receipt);
			// Play, ONE store and AppGallery sign their purchases' JSON, each with its own key.
			PublicKey key = marketId == 2 ? BillingClient.publicKey() : marketId == 4 ? PurchaseClient.publicKey()
					: marketId == 7 ? IapClient.publicKey() : null;
			if (key != null) {
				String data = json.getString("purchase_data");
				Signature signature = Signature.getInstance(marketId == 2 ? "SHA1withRSA" : marketId == 4 ? "SHA512withRSA" : "SHA256withRSA");
				signature.initVerify(key);
				signature.update(data.getBytes(StandardCharsets.UTF_8));
				JSONObject purchase = new JSONObject(data);
				boolean valid = signature.verify(Base64.getDecoder().decode(json.getString("signature")))
						&& purchase.getString("productId").equals(marketPid) && purchase.getInt("purchaseState") == 0;
				return valid ? purchase.getString("orderId") : null;
			}
			if (marketId == 5) {
				// Amazon's receipt verification service: App Tester made it.
				return AppTester.made(json.getString("receiptId"), marketPid) ? json.getString("receiptId") : null;
			}
			if (marketId == 6) {
				// Galaxy Store's receipt service tells what its purchase id was.
				String made = IapHelper.receipt(json.getString("purchaseId"));
				boolean valid = made != null && new JSONObject(made).getString("mItemId").equals(marketPid);
				return valid ? json.getString("purchaseId") : null;
			}
			if (marketId == 3) {
				JSONObject trade = trades.get(json.getLong("tradeno"));
				boolean valid = trade != null && trade.getString("billitemid").equals(marketPid)
						&& trade.get("uid").toString().equals(json.get("uid").toString());
				return valid ? "lebi-" + json.getLong("tradeno") : null;
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/** A purchase (or its delivery) reported: accepted once, when the receipt is the market's. */
	private static synchronized JSONObject report(JSONObject body, boolean delivery) throws Exception {
		String id = check(body.optInt("market_id"), body.optString("market_pid"), body.optString("hiveiap_receipt"));
		if (id == null) return fail(1000100, "invalid receipt");
		if (!(delivery ? delivered : purchased).add(id)) return fail(1000503, "already reported");
		ACCEPTED.add(new JSONObject(body.toString()).put("unique_id", id).put("delivered", delivery));
		return ok();
	}

	private static synchronized JSONObject refundInfo(JSONObject body) throws Exception {
		String vid = body.optString("vid");
		if (vid.isEmpty()) return fail(1000300, "vid missing");
		return ok().put("refund_list", new JSONArray(REFUNDS.getOrDefault(vid, List.of())))
				.put("guide_title", "Refunded purchases").put("guide_content", "Pay back these purchases to play on.")
				.put("customer_site", new JSONObject().put("mobile", "http://127.0.0.1/customer"));
	}

	/** A refund paid back: the receipt must be the market's and of the refunded product. */
	private static synchronized JSONObject verifyRepayment(JSONObject body) throws Exception {
		List<JSONObject> refunds = REFUNDS.getOrDefault(body.optString("vid"), new ArrayList<>());
		JSONObject refund = null;
		for (JSONObject item : refunds) if (item.getInt("refund_idx") == body.optInt("refund_idx")) refund = item;
		if (refund == null || !refund.getString("market_pid").equals(body.optString("market_pid"))) return fail(1000301, "no such refund");
		String id = check(body.optInt("market_id"), body.optString("market_pid"), body.optString("hiveiap_receipt"));
		if (id == null || !repaid.add(id)) return fail(1000100, "invalid receipt");
		refunds.remove(refund);
		ACCEPTED.add(new JSONObject(body.toString()).put("unique_id", id).put("repayment", true));
		return ok();
	}

	private static boolean signedIn(JSONObject body) throws Exception {
		return !body.optString("uid").isEmpty() && !body.optString("sessionkey").isEmpty();
	}

	private static synchronized int balance(JSONObject body) throws Exception {
		return LEBI.getOrDefault(body.getString("uid"), 0);
	}

	private static synchronized JSONObject lebiPurchase(JSONObject body) throws Exception {
		if (!signedIn(body)) return fail(2, "invalid session");
		String item = body.optString("billitemid");
		Integer price = LEBI_ITEMS.get(item);
		if (price == null) return fail(3, "unknown item");
		String uid = body.getString("uid");
		if (balance(body) < price) return fail(4, "not enough Lebi");
		LEBI.put(uid, balance(body) - price);
		long tradeno = 1000 + trades.size();
		JSONObject trade = new JSONObject().put("uid", Long.parseLong(uid)).put("vid", body.optString("vid").isEmpty() ? 0 : Long.parseLong(body.getString("vid")))
				.put("tradeno", tradeno).put("billitemid", item).put("game_name", body.optString("appid")).put("appid", body.optString("appid"))
				.put("trademoney", price).put("tradedate", "2024-01-01 00:00:00").put("itemname", item);
		trades.put(tradeno, trade);
		return ok().put("purchase_info", trade);
	}
}

// Stand-in for the platform's purchase servers v2 (not to be had): the app's markets (IapRoutes.MARKETS), its shops of
// game products for each location, each product sold as a market pid at the market's own price, the shops' badges
// (new to a player until the player opens the shop), the check before a purchase, and the purchase reports, whose
// receipts it checks as the v4 server does (IapRoutes.check): each purchase is taken once, with one transaction id.
package platform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;

public class IapV2Routes {

	/** The shops: location code to its shop_id and products (game pid to market pid). */
	public static final Map<String, JSONObject> SHOPS = new LinkedHashMap<>();
	/** The purchases the server took: each report with its transaction id. */
	public static final List<JSONObject> TAKEN = new ArrayList<>();
	private static final Set<String> opened = new HashSet<>();
	private static final Map<String, String> transactions = new HashMap<>();

	static {
		try {
			reset();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The app's shops as a fresh server holds them: MAIN sells the Play and Lebi gems under game pids. */
	public static synchronized void reset() throws Exception {
		SHOPS.clear();
		shop("MAIN", 1, Map.of("gem_pack_100", "gem_100", "gem_pack_500", "gem_500", "lebi_gem_pack", "lebi_gem_100"));
		TAKEN.clear();
		opened.clear();
		transactions.clear();
	}

	/** Puts a shop up, or changes it: its badge shows again to every player. */
	public static synchronized void shop(String locationCode, int shopId, Map<String, String> products) throws Exception {
		SHOPS.put(locationCode, new JSONObject().put("location_code", locationCode).put("shop_id", shopId).put("products", new JSONObject(products)));
		opened.removeIf(key -> key.endsWith("/" + locationCode));
	}

	private static JSONObject ok() throws Exception {
		return new JSONObject().put("result", 0).put("result_msg", "success");
	}

	private static JSONObject fail(int code, String message) throws Exception {
		return new JSONObject().put("result", code).put("result_msg", message);
	}

	static void register(PlatformServer server) {
		PlatformServer.Codec plain = PlatformServer.Codec.PLAIN;
		server.route("iapv2/market", plain, body -> {
			JSONArray list = new JSONArray();
			synchronized (IapRoutes.class) {
				for (JSONObject market : IapRoutes.MARKETS.values())
					list.put(new JSONObject().put("market_id", market.getInt("market_id")).put("market_pid_list", market.getJSONArray("market_pid_list")));
			}
			return ok().put("market_list", list).put("market_select_url", "");
		});
		server.route("iapv2/shop", plain, IapV2Routes::shop);
		server.route("iapv2/shop_badge", plain, IapV2Routes::badge);
		server.route("iapv2/purchase_check", plain, body -> product(body.optString("pid")) == null ? fail(1000401, "unknown product") : ok());
		server.route("iapv2/purchase", plain, IapV2Routes::purchase);
	}

	private static JSONObject header(JSONObject shop) throws Exception {
		return new JSONObject().put("location_code", shop.getString("location_code")).put("shop_id", shop.getInt("shop_id")).put("type", "general");
	}

	/** The shop's products that the market sells, at the market's prices; the player has now seen the shop. */
	private static synchronized JSONObject shop(JSONObject body) throws Exception {
		JSONObject shop = SHOPS.get(body.optString("location_code"));
		if (shop == null) return fail(1000400, "no shop at " + body.optString("location_code"));
		JSONObject products = shop.getJSONObject("products");
		JSONArray given = body.optJSONArray("market_product_list");
		JSONArray list = new JSONArray();
		for (int i = 0; given != null && i < given.length(); i++) {
			JSONObject item = given.getJSONObject(i);
			boolean lebi = item.has("lebi");
			String marketPid = item.optString("product_id", item.optString("billitemid"));
			double price = lebi ? item.getInt("lebi") : item.optLong("price_amount_micros") / 1000000.0;
			for (java.util.Iterator<String> pids = products.keys(); pids.hasNext(); ) {
				String pid = pids.next();
				if (!products.getString(pid).equals(marketPid)) continue;
				list.put(new JSONObject().put("pid", pid).put("market_pid", marketPid).put("price", price)
						.put("currency", lebi ? "LEBI" : item.optString("price_currency_code"))
						.put("display_price", lebi ? price + " Lebi" : item.optString("price")).put("title", item.optString("title", item.optString("item_name"))));
			}
		}
		opened.add(body.optString("vid") + "/" + shop.getString("location_code"));
		return ok().put("shop", header(shop).put("badge", 0).put("product_list", list));
	}

	private static synchronized JSONObject badge(JSONObject body) throws Exception {
		JSONObject shop = SHOPS.get(body.optString("location_code"));
		if (shop == null) return fail(1000400, "no shop at " + body.optString("location_code"));
		boolean isNew = !opened.contains(body.optString("vid") + "/" + shop.getString("location_code"));
		return ok().put("shop", header(shop).put("badge", isNew ? 1 : 0).put("badge_img_url", isNew ? "http://127.0.0.1/badge/new.png" : ""));
	}

	/** The game product [pid] of any shop, with its market pid, or null. */
	private static synchronized JSONObject product(String pid) throws Exception {
		for (JSONObject shop : SHOPS.values()) {
			JSONObject products = shop.getJSONObject("products");
			if (products.has(pid)) return new JSONObject().put("pid", pid).put("market_pid", products.getString(pid));
		}
		return null;
	}

	/** A purchase reported: taken once if the receipt is the market's own of the product; a failed one is only kept. */
	private static synchronized JSONObject purchase(JSONObject body) throws Exception {
		if (body.optInt("market_purchase_status") != 1) return ok();
		JSONObject product = product(body.optString("pid"));
		if (product == null || !product.getString("market_pid").equals(body.optString("market_pid"))) return fail(1000401, "unknown product");
		JSONObject receipt = body.optJSONObject("receipt");
		String id = receipt == null ? null : IapRoutes.check(body.optInt("market_id"), body.optString("market_pid"), receipt.toString());
		if (id == null) return fail(1000100, "invalid receipt");
		String transaction = transactions.get(id);
		if (transaction == null) {
			transaction = "T" + (1000 + transactions.size());
			transactions.put(id, transaction);
			TAKEN.add(new JSONObject(body.toString()).put("hiveiap_transaction_id", transaction));
		}
		return ok().put("product", product.put("price", body.opt("price")).put("currency", body.opt("currency")))
				.put("hiveiap_transaction_id", transaction);
	}
}

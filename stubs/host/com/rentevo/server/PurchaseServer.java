package com.rentevo.server;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Stand-in for the purchase registration server (pub3s.example, and pub3t.example for test builds;
 * not to be had): api/inapp_register.php keeps each purchase that GLRenderer.GvBuyItemReg posts as
 * JSON and answers {"error_code": 0, "error_message": "OK"}, or error 1 when the purchase has no
 * pay_code or no price.
 */
public final class PurchaseServer {
	/** The purchases registered, each the posted JSON (pay_code, price, lv_stage, uuid, ...). */
	public static final List<JSONObject> registered = new CopyOnWriteArrayList<>();

	static void register() {
		GameServers.Route register = (request, body) -> {
			JSONObject purchase = new JSONObject(new String(body, "UTF-8"));
			JSONObject answer = new JSONObject().put("error_code", 1).put("error_message", "pay_code and price are required");
			if (!purchase.optString("pay_code").isEmpty() && !purchase.optString("price").isEmpty()) {
				registered.add(purchase);
				answer.put("error_code", 0).put("error_message", "OK");
			}
			return answer.toString().getBytes("UTF-8");
		};
		GameServers.route("pub3s.example/api/inapp_register.php", register);
		GameServers.route("pub3t.example/api/inapp_register.php", register);
	}
}

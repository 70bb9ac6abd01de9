// Stand-in for the platform's push server (not to be had): the sender ids of each app, the devices' tokens with
// their account and agreement, and how often each push opened the game.
package platform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public class PushRoutes {

	static void register(PlatformServer server) {
		// Each app's sender ids: one project number, given when the app first asks.
		Map<String, String> senderIds = new HashMap<>();
		// The registered devices by token: the last registration of each.
		Map<String, JSONObject> devices = new HashMap<>();
		// How many times each push (by the "open" data that the push carried) opened the game.
		Map<String, Integer> opens = new HashMap<>();

		server.route("pushv4/sender_id", PlatformServer.Codec.PLAIN, body -> {
			String appId = body.optString("appid");
			if (appId.isEmpty()) return result(1, "appid missing");
			String senderId;
			synchronized (senderIds) {
				senderId = senderIds.computeIfAbsent(appId, id -> String.valueOf(100000000000L + senderIds.size()));
			}
			return result(0, "success").put("data", new JSONObject().put("sender_ids", new JSONArray().put(senderId)));
		});
		server.route("pushv4/tokens", PlatformServer.Codec.PLAIN, body -> {
			String token = body.optString("token");
			JSONObject identifier = body.optJSONObject("identifier");
			if (token.isEmpty()) return result(1, "token missing");
			if (identifier == null || identifier.length() == 0) return result(2, "identifier missing");
			synchronized (devices) {
				devices.put(token, body);
			}
			return result(0, "success");
		});
		server.route("pushv4/agreement_info", PlatformServer.Codec.PLAIN, body -> {
			JSONObject device = find(devices, body.optJSONObject("identifier"));
			if (device == null) return result(1, "no device of this identifier");
			JSONObject agreement = device.getJSONObject("agreement");
			return result(0, "success").put("data", new JSONObject()
					.put("notice", agreement.optInt("notice"))
					.put("night", agreement.optInt("night")));
		});
		server.route("pushv4/opens", PlatformServer.Codec.PLAIN, body -> {
			if (body.length() == 0) return result(1, "open data missing");
			int count;
			synchronized (opens) {
				count = opens.merge(body.toString(), 1, Integer::sum);
			}
			return result(0, "success").put("data", new JSONObject().put("count", count));
		});
	}

	/** The last device registered with one of [identifier]'s ids (did, uid, vid, playerId). */
	private static JSONObject find(Map<String, JSONObject> devices, JSONObject identifier) throws Exception {
		if (identifier == null) return null;
		synchronized (devices) {
			List<JSONObject> all = new ArrayList<>(devices.values());
			for (int i = all.size() - 1; i >= 0; i--) {
				JSONObject known = all.get(i).getJSONObject("identifier");
				for (String key : new String[] {"did", "uid", "vid", "playerId"}) {
					if (!identifier.optString(key).isEmpty() && identifier.optString(key).equals(known.optString(key))) return all.get(i);
				}
			}
		}
		return null;
	}

	private static JSONObject result(int code, String message) throws Exception {
		return new JSONObject().put("result_code", code).put("result_msg", message);
	}
}

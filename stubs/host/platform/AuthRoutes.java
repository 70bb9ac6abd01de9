// Stand-in for the platform's sign-in servers (provision, authv4 with device management, membership, profile,
// active user, login center, time zone, adult confirm; not to be had): players with their providers' accounts,
// each device's guest player, the sessions (tokens), the agreement, the notices and the blacklist, the v1 guest and
// account vids (each member's account, used by one guest at most), and each player's registered devices, kept in
// memory. Result codes beside 0: 2000 blacklisted, 2200 the provider's account belongs to another player, 103
// invalid session, 3102 no device management yet, 3001 a wrong verification code. The web pages (sign-in, profile,
// inquiries, terms, the member's login and the login select page) are not served: a page's answer is the scheme it
// opens.
package platform;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;

public class AuthRoutes {

	/** The routes of the server started last, which tests set up. */
	public static AuthRoutes last;

	/** A player: its session, profile, providers' accounts (idp to user id) and device management. */
	public static class Player {
		public final long id;
		final String token;
		public String name = "";
		String image = "";
		final Map<String, String> providers = new LinkedHashMap<>();
		public String phone;
		public final List<JSONObject> devices = new ArrayList<>();

		public Map<String, String> providers() {
			return providers;
		}

		Player(long id) {
			this.id = id;
			token = "token-" + id + "-" + Long.toHexString(new Random().nextLong());
		}
	}

	public final Map<Long, Player> players = new LinkedHashMap<>();
	private final Map<String, Long> sessions = new HashMap<>();
	private final Map<String, Long> guestOfDevice = new HashMap<>();
	private final Map<String, Long> playerOfAccount = new HashMap<>();
	/** Players, and v1 vids, the blacklist holds. */
	public final Set<String> blacklist = new HashSet<>();
	/** The app's maintenance notices (set-up's integration, checkMaintenance), and the metadata's (a blocked country). */
	public final List<JSONObject> maintenance = new ArrayList<>();
	public final List<JSONObject> blockedCountry = new ArrayList<>();
	/** The v1 notice of activeuser/get_notice, null for none. */
	public JSONObject notice;
	/** Whether the app manages its players' devices (the metadata's device_mgt_flag). */
	public boolean deviceManagement;
	public boolean adult = true;
	/** The code of the last SMS sent, by its signature. */
	public final Map<String, String> smsCodes = new HashMap<>();
	private final Map<String, String> guestVids = new HashMap<>();
	private final Map<String, String> accounts = new HashMap<>();
	private final Map<String, String> accountOfMember = new HashMap<>();
	private final String url;
	private long nextPlayer = 10001;
	private int nextId = 1;

	private AuthRoutes(String url) {
		this.url = url;
	}

	/** The notices of the app's metadata, for ProvisionRoutes. */
	static JSONArray metadataNotices() {
		return last == null ? new JSONArray() : new JSONArray(last.blockedCountry);
	}

	static int deviceManagementFlag() {
		return last != null && last.deviceManagement ? 1 : 0;
	}

	static JSONObject ok(Object data) throws Exception {
		return new JSONObject().put("result_code", 0).put("result_msg", "success").putOpt("data", data);
	}

	static JSONObject fail(int code, String message) throws Exception {
		return new JSONObject().put("result_code", code).put("result_msg", message);
	}

	/** A notice in the shape of the provision servers' maintenance lists. */
	public static JSONObject notice(String title, int action) throws Exception {
		return new JSONObject().put("title", title).put("message", title + " message").put("button", "OK").put("action", action)
				.put("url", "https://notice.example/").put("remaining_time", -1);
	}

	public Player newPlayer() {
		Player player = new Player(nextPlayer++);
		players.put(player.id, player);
		sessions.put(player.token, player.id);
		return player;
	}

	/** The account of the member [uid] (the member's login page's uid), made at its first login. */
	public synchronized String account(String uid) {
		return accountOfMember.computeIfAbsent(uid, member -> "account-" + member);
	}

	/** Binds a provider's account to [player], as a connect would. */
	public void bind(Player player, String idp, String userId) {
		player.providers.put(idp, userId);
		playerOfAccount.put(idp + ":" + userId, player.id);
	}

	private Player session(JSONObject body) {
		Long id = sessions.get(body.optString("_authorization"));
		return id == null ? null : players.get(id);
	}

	private JSONObject signedIn(Player player, JSONObject data) throws Exception {
		if (blacklist.contains(String.valueOf(player.id))) return blocked(2000);
		return ok(data.put("player_id", player.id)).put("_headers", new JSONObject().put("Authorization", player.token));
	}

	private JSONObject blocked(int code) throws Exception {
		return fail(code, "blacklisted").put("data", new JSONObject().put("block_category_title", "Blocked")
				.put("block_msg", "This player is blocked.").put("block_button", "OK").put("block_category_action", 2));
	}

	/** The providers of [player], each under the key the sign-in's answers read. */
	private JSONArray providerList(Player player) throws Exception {
		JSONArray list = new JSONArray();
		for (String idp : player.providers.keySet()) list.put(new JSONObject().put("player_id", player.id).put("", idp));
		return list;
	}

	static void register(PlatformServer server) {
		AuthRoutes routes = new AuthRoutes(server.url());
		last = routes;
		routes.registerAuthV4(server);
		routes.registerProvision(server);
		routes.registerDevices(server);
		routes.registerV1(server);
	}

	private void registerAuthV4(PlatformServer server) {
		PlatformServer.Codec signed = PlatformServer.Codec.SIGNED;
		server.route("authv4/idp", signed, body -> ok(new JSONObject().put("idp_list",
				new JSONArray().put("guest").put("hive").put("twitter").put("apple").put("weibo").put("line"))));
		server.route("authv4/signin", signed, body -> {
			String did = body.optString("did");
			if (did.isEmpty()) return fail(1, "did missing");
			Long id = guestOfDevice.get(did);
			Player player = id != null ? players.get(id) : newPlayer();
			guestOfDevice.put(did, player.id);
			return signedIn(player, new JSONObject());
		});
		server.route("authv4/signin_idp", signed, body -> {
			String idp = body.optString("idp_id");
			String userId = body.optString("idp_user_id");
			if (idp.isEmpty() || userId.isEmpty()) return fail(1, "provider account missing");
			Long id = playerOfAccount.get(idp + ":" + userId);
			Player player = id != null ? players.get(id) : players.get(body.optLong("player", -1));
			if (player == null) player = newPlayer();
			bind(player, idp, userId);
			return signedIn(player, new JSONObject().put("", idp).put("list", providerList(player)));
		});
		server.route("authv4/signin_player", signed, body -> {
			Player player = session(body);
			if (player == null || player.id != body.optLong("player_id")) return fail(103, "invalid session");
			if (blacklist.contains(String.valueOf(player.id))) return blocked(2000);
			// A player with refunded purchases to pay back is told so (the purchase server's refund list).
			if (!IapRoutes.REFUNDS.getOrDefault(String.valueOf(player.id), List.of()).isEmpty()) return ok(providerList(player)).put("result_code", 2300);
			return ok(providerList(player));
		});
		server.route("authv4/is_gamer_id", signed, body -> ok(new JSONObject()
				.put("signature", PlatformServer.hex("SHA-256", body.optString("idp_user_id").getBytes()))
				.put("url", url + "/authv4/view/gamer_id")));
		server.route("authv4/connect", signed, body -> {
			Player player = session(body);
			if (player == null) return fail(103, "invalid session");
			String idp = body.optString("idp_id");
			String userId = body.optString("idp_user_id");
			Long owner = playerOfAccount.get(idp + ":" + userId);
			if (owner != null && owner != player.id) {
				return fail(2200, "conflict").put("data", new JSONObject().put("player_id", owner).put("idp_user_id", userId).put("idp_id", idp));
			}
			bind(player, idp, userId);
			return ok(new JSONObject());
		});
		server.route("authv4/disconnect", signed, body -> {
			Player player = session(body);
			if (player == null) return fail(103, "invalid session");
			String userId = player.providers.remove(body.optString("idp_id"));
			if (userId == null) return fail(1, "not connected");
			playerOfAccount.remove(body.optString("idp_id") + ":" + userId);
			return ok(new JSONObject());
		});
		server.route("authv4/select_idp", signed, body -> {
			Player player = session(body);
			Player selected = players.get(body.optLong("player"));
			if (player == null || selected == null) return fail(103, "invalid session");
			String idp = body.optString("idp_id");
			String userId = body.optString("idp_user_id");
			players.values().forEach(other -> other.providers.remove(idp, userId));
			bind(selected, idp, userId);
			// The device's session now belongs to the chosen player.
			sessions.put(body.optString("_authorization"), selected.id);
			return ok(new JSONObject().put("player_id", selected.id));
		});
		server.route("authv4/get_idp_uid", signed, body -> {
			JSONArray data = new JSONArray();
			for (String userId : body.optString("idp_user_id").split(",")) {
				Long id = playerOfAccount.get(body.optString("idp_id") + ":" + userId);
				if (id != null) data.put(new JSONObject().put("idp_user_id", userId).put("player_id", id));
			}
			return ok(data);
		});
		server.route("authv4/blacklist", signed, body -> {
			Player player = session(body);
			if (player == null) return fail(103, "invalid session");
			return blacklist.contains(String.valueOf(player.id)) ? blocked(0) : ok(null);
		});
		server.route("authv4/get_policy", signed, body -> ok(new JSONObject().put("is_policy", false)));
		server.route("membership/get_session", signed, body -> {
			Player player = players.get(body.optLong("player_id"));
			if (player == null || !player.token.equals(body.optString("player_token"))) return fail(103, "invalid session");
			return ok(new JSONObject().put("session_key", "hive-session-" + player.id).put("member", "member-session-" + player.id));
		});
		server.route("profileapi/get_player", signed, body -> {
			JSONArray data = new JSONArray();
			JSONArray ids = body.optJSONArray("player_id");
			for (int i = 0; ids != null && i < ids.length(); i++) {
				Player player = players.get(ids.optLong(i));
				if (player != null) data.put(new JSONObject().put("player_id", player.id).put("profile_name", player.name).put("profile_img", player.image));
			}
			return ok(data);
		});
		server.route("profileapi/upload", signed, body -> {
			Player player = session(body);
			if (player == null) return fail(103, "invalid session");
			player.name = body.optString("profile_name");
			player.image = body.optString("profile_img");
			return ok(new JSONObject());
		});
	}

	private void registerProvision(PlatformServer server) {
		PlatformServer.Codec signed = PlatformServer.Codec.SIGNED;
		server.route("provision/get_agreement", signed, body -> ok(new JSONObject().put("hive_country", "KR")
				.put("agreement", new JSONArray().put(new JSONObject().put("type", "terms").put("version", "1")
						.put("url", url + "/terms/view").put("review_url", url + "/terms/review")))
				.put("maintenance", new JSONArray())));
		server.route("provision/integration", signed, body -> {
			String did = body.isNull("did") ? "" : body.optString("did");
			return ok(new JSONObject().put("did", did.isEmpty() ? "did-" + nextId++ : did).put("hive_country", "KR")
					.put("maintenance", new JSONArray(maintenance)));
		});
		server.route("provision/get_maintenance", signed, body -> ok(new JSONObject().put("maintenance", new JSONArray(maintenance))));
		server.route("provision/add_set_info", signed, body -> ok(new JSONObject()));
		server.route("provision/add_download", signed, body -> ok(new JSONObject()));
	}

	private Player devicesOf(JSONObject body) {
		Player player = session(body);
		return player != null && player.id == body.optLong("player_id") ? player : null;
	}

	private JSONObject device(Player player, JSONObject body) throws Exception {
		JSONObject device = new JSONObject().put("seq", String.valueOf(nextId++)).put("device_key", body.optString("device_key"))
				.put("device_name", body.optString("device_name")).put("os", body.optString("os"))
				.put("device_model", body.optString("device_model"))
				.put("add_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		player.devices.add(device);
		return device;
	}

	private boolean verified(JSONObject body) {
		return smsCodes.containsKey(body.optString("signature")) && smsCodes.get(body.optString("signature")) == null;
	}

	private void registerDevices(PlatformServer server) {
		PlatformServer.Codec signed = PlatformServer.Codec.SIGNED;
		server.route("authv4/device/get", signed, body -> {
			Player player = devicesOf(body);
			if (player == null) return fail(103, "invalid session");
			if (player.phone == null) return fail(3102, "no device management");
			String[] phone = player.phone.split(" ");
			return ok(new JSONObject().put("player_id", player.id).put("phone_code", phone[0]).put("phone_number", phone[1])
					.put("device", new JSONArray(player.devices)));
		});
		server.route("authv4/device/get_seq", signed, body -> {
			Player player = devicesOf(body);
			for (JSONObject device : player == null ? List.<JSONObject>of() : player.devices) {
				if (device.optString("device_key").equals(body.optString("device_key"))) {
					return ok(new JSONObject().put("seq", device.getString("seq")).put("os", device.optString("os"))
							.put("device_model", device.optString("device_model")).put("deivce_name", device.optString("device_name")));
				}
			}
			return fail(3103, "unknown device");
		});
		server.route("authv4/sms/send", signed, body -> {
			String signature = Long.toHexString(new Random().nextLong());
			smsCodes.put(signature, String.format("%06d", new Random().nextInt(1000000)));
			return ok(new JSONObject().put("signature", signature));
		});
		server.route("authv4/sms/verify", signed, body -> {
			String code = smsCodes.get(body.optString("signature"));
			if (code == null || !code.equals(body.optString("code"))) return fail(3001, "wrong code");
			smsCodes.put(body.optString("signature"), null);
			return ok(new JSONObject());
		});
		server.route("authv4/device/set_user", signed, body -> {
			Player player = devicesOf(body);
			if (player == null || !verified(body)) return fail(3001, "not verified");
			player.phone = body.optString("phone_code") + " " + body.optString("phone_number");
			return ok(device(player, body));
		});
		server.route("authv4/device/add", signed, body -> {
			Player player = devicesOf(body);
			if (player == null || !verified(body)) return fail(3001, "not verified");
			return ok(device(player, body));
		});
		server.route("authv4/device/delete", signed, body -> {
			Player player = devicesOf(body);
			if (player == null) return fail(103, "invalid session");
			return player.devices.removeIf(device -> device.optString("seq").equals(body.optString("seq"))) ? ok(null) : fail(3103, "unknown device");
		});
		server.route("authv4/device/modify", signed, body -> {
			Player player = devicesOf(body);
			if (player == null) return fail(103, "invalid session");
			for (JSONObject device : player.devices) {
				if (device.optString("seq").equals(body.optString("seq"))) {
					device.put("device_name", body.optString("device_name"));
					return ok(null);
				}
			}
			return fail(3103, "unknown device");
		});
		server.route("authv4/device/modify_user", signed, body -> {
			Player player = devicesOf(body);
			if (player == null || !verified(body)) return fail(3001, "not verified");
			player.phone = body.optString("phone_code") + " " + body.optString("phone_number");
			return ok(null);
		});
		server.route("authv4/device/delete_user", signed, body -> {
			Player player = devicesOf(body);
			if (player == null || !verified(body)) return fail(3001, "not verified");
			player.phone = null;
			player.devices.clear();
			return ok(null);
		});
	}

	private static JSONObject errno(int errno) throws Exception {
		return new JSONObject().put("errno", errno).put("error", errno == 0 ? "" : "error " + errno);
	}

	private void registerV1(PlatformServer server) {
		PlatformServer.Codec active = PlatformServer.Codec.ACTIVE_USER;
		PlatformServer.Codec plain = PlatformServer.Codec.PLAIN;
		server.route("activeuser/get_agreement", active, body -> errno(0).put("agreement", new JSONObject().put("show", 1)
				.put("version", 1).put("url", url + "/terms/view").put("review_url", url + "/terms/review").put("scheme", "v1")));
		server.route("activeuser/agreement", active, body -> errno(0));
		server.route("activeuser/download", active, body -> errno(0).put("did", body.isNull("did") || body.optString("did").isEmpty() ? "did-" + nextId++ : body.optString("did")));
		server.route("activeuser/get_notice", active, body -> notice == null ? errno(0).put("notice_show", 0) : errno(0).put("notice_show", 1)
				.put("notice_action", notice.optInt("action")).put("notice_title", notice.optString("title"))
				.put("notice_message", notice.optString("message")).put("notice_button", notice.optString("button"))
				.put("notice_url", notice.optString("url")).put("remaining_time", -1));
		server.route("activeuser/get_whitelist_domain", active, body -> errno(0).put("white_list", new JSONArray().put("127.0.0.1")));
		server.route("timezone/country_code_by_ip", plain, body -> new JSONObject().put("result_code", 0)
				.put("timezone", new JSONObject().put("country_code", "KR")));
		server.route("adultconfirm/adult_check", plain, body -> new JSONObject().put("result", adult ? "" : "N")
				.put("result_msg", adult ? "adult" : "not adult"));
		server.route("logincenter/pre_login", plain, body -> errno(0).put("vid", "").put("uid", "").put("platform", ""));
		server.route("logincenter/guest_login", plain, body -> {
			String vid = body.optString("vid");
			String session = body.optString("sessionkey");
			if (blacklist.contains(vid)) {
				return errno(2000).put("vid", vid).put("block", new JSONObject().put("title", "Blocked").put("message", "This guest is blocked.").put("action", 2));
			}
			if (!vid.isEmpty() && !session.equals(guestVids.get(vid))) return errno(10);
			if (vid.isEmpty()) {
				vid = "guest-" + nextId++;
				guestVids.put(vid, "session-" + vid);
			}
			return errno(0).put("vid", vid).put("sessionkey", guestVids.get(vid));
		});
		server.route("logincenter/login", plain, body -> {
			String uid = body.optString("uid");
			if (uid.isEmpty() || body.optString("token").isEmpty()) return errno(10);
			boolean used = accountOfMember.containsKey(uid) && guestVids.containsKey(body.optString("vid"));
			String vid = account(uid);
			// The member's account is used already and this device plays as a guest: the player chooses on the select page.
			if (used) return errno(0).put("vid", vid).put("url", url + "/logincenter/select");
			accounts.put(vid, "session-" + vid);
			return errno(0).put("vid", vid).put("sessionkey", accounts.get(vid));
		});
		server.route("logincenter/update", plain, body -> {
			String vid = body.optString("update_vid");
			accounts.put(vid, "session-" + vid);
			return errno(0).put("vid", vid).put("sessionkey", accounts.get(vid));
		});
		server.route("logincenter/logout", plain, body -> {
			guestVids.remove(body.optString("vid"));
			accounts.remove(body.optString("vid"));
			return errno(0);
		});
	}
}

// Stand-in for the platform's social servers (social, friends, save data and images, profile images; not to be
// had): users known by the vid of the cookies that each call carries (a vid seen first becomes a new user, and
// the game of the cookies' appid is one that the user plays), their profiles, friends, friend requests,
// messages and invitations, walls, save data, images and guests, kept in memory. A call without a vid is
// refused as unauthorized (1300).
package platform;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;

public class SocialRoutes {

	/** One user of the social server. */
	static class User {
		final String uid;
		final JSONObject profile;
		final Set<String> games = new LinkedHashSet<>();
		final Set<String> friends = new LinkedHashSet<>();
		final Map<String, JSONObject> requests = new LinkedHashMap<>();
		final List<JSONObject> messages = new ArrayList<>();
		final Set<String> invited = new LinkedHashSet<>();
		final List<JSONObject> wall = new ArrayList<>();
		final Map<String, String> connected = new HashMap<>();
		final Set<String> devices = new LinkedHashSet<>();
		JSONObject saveData;

		User(String uid, String vid) throws Exception {
			this.uid = uid;
			profile = new JSONObject().put("uid", uid).put("id", "player" + uid).put("name", "Player " + uid)
					.put("email", "player" + uid + "@example.com").put("country", "KR").put("comment", "")
					.put("picture", "").put("is_test_account", 0).put("vid", vid);
		}

		JSONObject json() throws Exception {
			return new JSONObject(profile.toString());
		}
	}

	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, String> uidOfVid = new HashMap<>();
	private final Map<String, JSONObject> guests = new HashMap<>();
	private final List<String> images = new ArrayList<>();
	private static KeyPair guestKey;
	private final Map<String, String> guestSignatures = new HashMap<>();
	private final String url;

	private SocialRoutes(String url) throws Exception {
		this.url = url;
		synchronized (SocialRoutes.class) {
			if (guestKey == null) {
				KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
				generator.initialize(3072);
				guestKey = generator.generateKeyPair();
			}
		}
	}

	private static final Map<PlatformServer, SocialRoutes> ofServer = new HashMap<>();

	static void register(PlatformServer server) {
		try {
			SocialRoutes routes = new SocialRoutes(server.url());
			routes.routes(server);
			ofServer.put(server, routes);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The social servers' state of [server]. */
	public static SocialRoutes of(PlatformServer server) {
		return ofServer.get(server);
	}

	/** A call of a signed-in user: the user of the cookies' vid. */
	private interface UserRoute {
		JSONObject answer(User me, JSONObject body) throws Exception;
	}

	private void route(PlatformServer server, String path, UserRoute route) {
		server.route(path, PlatformServer.Codec.PLAIN, body -> {
			synchronized (this) {
				User me = signedIn(body.optJSONObject("cookies"));
				return me == null ? error(1300, "not signed in") : route.answer(me, body);
			}
		});
	}

	private User signedIn(JSONObject cookies) throws Exception {
		String vid = cookies == null ? "" : cookies.optString("vid");
		if (vid.isEmpty()) return null;
		String uid = uidOfVid.get(vid);
		if (uid == null) {
			uid = String.valueOf(1001 + users.size());
			uidOfVid.put(vid, uid);
			users.put(uid, new User(uid, vid));
		}
		User me = users.get(uid);
		if (!cookies.optString("appid").isEmpty()) me.games.add(cookies.optString("appid"));
		return me;
	}

	/** Adds a user of another device, who plays [appid] when it is not empty (the host's part: other players). */
	public synchronized String addUser(String vid, String appid) throws Exception {
		return signedIn(new JSONObject().put("vid", vid).put("appid", appid)).uid;
	}

	/** Makes [uid] ask [friendUid] for friendship (the host's part: another player's request). */
	public synchronized void addFriendRequest(String uid, String friendUid) throws Exception {
		users.get(friendUid).requests.put(uid, users.get(uid).json().put("show_status", 0));
	}

	/** The JSON of a guest call's body, encrypted with the guest key; null when it is not. */
	private static JSONObject decrypt(JSONObject raw) {
		try {
			javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(javax.crypto.Cipher.DECRYPT_MODE, guestKey.getPrivate());
			return new JSONObject(new String(cipher.doFinal(Base64.getDecoder().decode(raw.optString("raw"))), "UTF-8"));
		} catch (Exception e) {
			return null;
		}
	}

	static JSONObject ok() throws Exception {
		return new JSONObject().put("error_code", 0).put("error_msg", "");
	}

	static JSONObject error(int code, String message) throws Exception {
		return new JSONObject().put("error_code", code).put("error_msg", message);
	}

	private JSONObject friends(User me, String type, JSONObject cookies, int limit) throws Exception {
		JSONArray list = new JSONArray();
		String appid = cookies == null ? "" : cookies.optString("appid");
		Set<String> uids = type.equals("invite") ? me.invited : me.friends;
		for (String uid : uids) {
			User friend = users.get(uid);
			boolean inGame = friend.games.contains(appid);
			if (type.equals("in_game") && !inGame || type.equals("out_game") && inGame) continue;
			if (limit > 0 && list.length() == limit) break;
			list.put(friend.json().put("game_friend", inGame).put("is_hive", true));
		}
		return ok().put("friend_list", list);
	}

	private static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) hex.append(String.format("%02x", b));
		return hex.toString();
	}

	private void routes(PlatformServer server) {
		// profiles
		for (String path : new String[] {"socialapi/user_me", "socialapi/user_me_v2", "socialapi/user_v2"})
			route(server, path, (me, body) -> me.json().put("error_code", 0).put("error_msg", "").put("type", "user"));
		for (String path : new String[] {"socialapi/users", "socialapi/users_v2"}) route(server, path, (me, body) -> {
			JSONArray list = new JSONArray();
			JSONArray uids = body.optJSONArray("uid_list");
			for (int i = 0; uids != null && i < uids.length(); i++)
				if (users.containsKey(uids.optString(i))) list.put(users.get(uids.optString(i)).json());
			return ok().put("user_list", list);
		});
		route(server, "socialapi/user_modify", (me, body) -> {
			me.profile.put("comment", body.optString("comment"));
			return ok();
		});
		route(server, "socialapi/user_me_notifications", (me, body) -> {
			JSONArray notifications = new JSONArray();
			JSONArray messages = new JSONArray();
			for (JSONObject request : me.requests.values()) notifications.put(new JSONObject().put("type", "friend_request").put("uid", request.optString("uid")));
			for (JSONObject message : me.messages) {
				if (!message.optBoolean("read")) notifications.put(new JSONObject().put("type", "message").put("uid", message.optString("uid")));
				messages.put(new JSONObject(message.toString()));
				message.put("read", true);
			}
			return ok().put("notifications", notifications).put("messages", messages);
		});
		route(server, "socialapi/wall_write", (me, body) -> {
			me.wall.add(new JSONObject().put("text", body.optString("text")).put("picture", body.optString("picture")).put("video_link", body.optString("video_link")));
			return ok().put("id", me.uid + "_" + me.wall.size());
		});
		route(server, "socialapi/device_registered", (me, body) -> {
			String did = body.optJSONObject("cookies").optString("did");
			boolean registered = !did.isEmpty() && me.devices.contains(did);
			if (!did.isEmpty()) me.devices.add(did);
			return ok().put("did", did).put("registered", registered);
		});
		route(server, "socialapi/social_connect", (me, body) -> {
			if (body.optString("service").isEmpty() || body.optString("uid").isEmpty()) return error(1201, "service or uid missing");
			me.connected.put(body.optString("service"), body.optString("uid"));
			return ok().put("service", body.optString("service")).put("uid", me.uid);
		});
		server.route("profileapi/get_user", PlatformServer.Codec.PLAIN, body -> {
			synchronized (this) {
				JSONArray ids = body.optJSONArray("user_id");
				if (ids == null) ids = new JSONArray().put(body.optString("user_id"));
				JSONArray data = new JSONArray();
				for (int i = 0; i < ids.length(); i++) {
					User user = users.get(ids.optString(i));
					if (user != null) data.put(new JSONObject().put("user_id", user.uid).put("player_id", user.profile.optString("vid"))
							.put("profile_name", user.profile.optString("name")).put("profile_img", url + "/profileapi/image/" + user.uid + ".png")
							.put("image_type", "png").put("status", "normal"));
				}
				return new JSONObject().put("result_code", 0).put("result_msg", "success").put("data", data);
			}
		});
		// the vids of social users, which the sign-in's login center gets from the social server's users
		server.route("logincenter/get_vid", PlatformServer.Codec.PLAIN, body -> {
			synchronized (this) {
				JSONArray uids = body.optJSONArray("uid_list");
				JSONArray vids = new JSONArray();
				for (int i = 0; uids != null && i < uids.length(); i++) {
					User user = users.get(uids.optString(i));
					vids.put(user == null ? "" : user.profile.optString("vid"));
				}
				return new JSONObject().put("errno", 0).put("error", "").put("vid_list", vids);
			}
		});
		// guests
		server.route("socialapi/guest_key", PlatformServer.Codec.PLAIN, body -> {
			synchronized (this) {
				String publicKey = Base64.getEncoder().encodeToString(guestKey.getPublic().getEncoded());
				String guestUid = body.optString("guest_uid");
				String signature = md5(publicKey + guestUid + System.nanoTime());
				guestSignatures.put(signature, guestUid);
				return ok().put("public_key", "-----BEGIN PUBLIC KEY-----\n" + publicKey + "\n-----END PUBLIC KEY-----")
						.put("signature", signature).put("guest_uid", guestUid);
			}
		});
		// a guest's making and login: the body is encrypted with the guest key's public key, and signed with a signature
		// that the guest key call gave (once)
		server.route("socialapi/guest_generate", PlatformServer.Codec.RAW, raw -> {
			synchronized (this) {
				JSONObject body = decrypt(raw);
				if (body == null || guestSignatures.remove(body.optString("signature")) == null) return error(1300, "bad signature");
				String guestUid = "g" + (1001 + guests.size());
				guests.put(guestUid, new JSONObject().put("did", body.optString("did")).put("session", ""));
				return ok().put("guest_uid", guestUid);
			}
		});
		server.route("socialapi/guest_login", PlatformServer.Codec.RAW, raw -> {
			synchronized (this) {
				JSONObject body = decrypt(raw);
				String guestUid = body == null ? "" : body.optString("guest_uid");
				if (body == null || !guestUid.equals(guestSignatures.remove(body.optString("signature")))) return error(1300, "bad signature");
				JSONObject guest = guests.get(guestUid);
				if (guest == null) return error(2100, "unknown guest: " + guestUid);
				guest.put("session", md5(guestUid + System.nanoTime()));
				return ok().put("uid", guestUid).put("peppermint_guest", guest.optString("session"));
			}
		});
		server.route("socialapi/guest_status_save_data", PlatformServer.Codec.PLAIN, body -> {
			synchronized (this) {
				String uid = body.optString("uid");
				if (uid.isEmpty()) return error(1201, "uid missing");
				User user = users.get(uid);
				JSONObject guest = guests.get(uid);
				if (user == null && guest == null) return error(2100, "unknown user: " + uid);
				return ok().put("uid", uid).put("is_guest", guest != null).put("has_save_data", user != null && user.saveData != null);
			}
		});
		// friends
		for (String type : new String[] {"all", "in_game", "out_game"}) {
			route(server, "socialfriendapi/friends_" + type, (me, body) -> friends(me, type, body.optJSONObject("cookies"), 0));
			route(server, "socialfriendapi/friends_" + type + "_v2", (me, body) -> friends(me, type, body.optJSONObject("cookies"), 0));
		}
		route(server, "socialfriendapi/friends_invite", (me, body) -> friends(me, "invite", null, body.optInt("limit")));
		route(server, "socialfriendapi/friends_request", (me, body) -> {
			User friend = users.get(body.optString("friend_uid"));
			if (friend == null || friend == me) return error(2100, "unknown user: " + body.optString("friend_uid"));
			if (me.requests.remove(friend.uid) != null) {
				me.friends.add(friend.uid);
				friend.friends.add(me.uid);
				return ok().put("friend_uid", friend.uid).put("status", "friend");
			}
			friend.requests.put(me.uid, me.json().put("show_status", body.optInt("show_status")));
			return ok().put("friend_uid", friend.uid).put("status", "requested");
		});
		route(server, "socialfriendapi/friends_receive_list", (me, body) -> {
			JSONArray list = new JSONArray();
			for (JSONObject request : me.requests.values())
				if (body.optInt("count") <= 0 || list.length() < body.optInt("count")) list.put(request);
			return ok().put("request_list", list);
		});
		route(server, "socialfriendapi/friends_reject_request", (me, body) ->
				me.requests.remove(body.optString("uid")) == null ? error(2101, "no request of " + body.optString("uid")) : ok().put("uid", body.optString("uid")));
		route(server, "socialfriendapi/friends_facebook_request", (me, body) -> {
			if (body.optString("token").isEmpty()) return error(1300, "facebook token missing");
			me.connected.put("facebook", body.optString("token"));
			return ok().put("service", body.optString("service"));
		});
		// messages, invitations
		route(server, "socialfriendapi/message_noti_count", (me, body) -> {
			int unread = 0;
			for (JSONObject message : me.messages) if (!message.optBoolean("read")) unread++;
			return ok().put("data", new JSONObject().put("messages_count", unread));
		});
		route(server, "socialfriendapi/message_write", (me, body) -> {
			User to = users.get(body.optString("uid"));
			if (to == null || to == me) return error(2100, "unknown user: " + body.optString("uid"));
			boolean invite = body.optBoolean("invite");
			to.messages.add(new JSONObject().put("uid", me.uid).put("name", me.profile.optString("name")).put("text", body.optString("text"))
					.put("picture", body.optString("picture")).put("thumbnail", body.optString("thumbnail")).put("invite", invite).put("read", false));
			if (invite) me.invited.add(to.uid);
			return ok().put("uid", to.uid).put("fbid", to.connected.getOrDefault("facebook", ""))
					.put("push_result", body.optBoolean("push")).put("invite_result", invite);
		});
		// save data, images
		route(server, "socialotherapi/save_data_upload", (me, body) -> {
			String data = body.optString("data");
			if (data.isEmpty() || !md5(data).equals(body.optString("hash"))) return error(1201, "hash of data mismatch");
			me.saveData = new JSONObject().put("data", data).put("hash", body.optString("hash"));
			return ok();
		});
		route(server, "socialotherapi/save_data_download", (me, body) ->
				me.saveData == null ? error(2102, "no save data") : ok().put("data", me.saveData.optString("data")).put("hash", me.saveData.optString("hash")));
		route(server, "socialotherapi/save_data_delete", (me, body) -> {
			if (me.saveData == null) return error(2102, "no save data");
			me.saveData = null;
			return ok();
		});
		route(server, "socialotherapi/upload_image", (me, body) -> {
			byte[] image;
			try {
				image = Base64.getDecoder().decode(body.optString("image"));
			} catch (IllegalArgumentException e) {
				return error(1201, "image is no base64");
			}
			if (image.length == 0) return error(1201, "image missing");
			images.add(body.optString("image"));
			String picture = url + "/socialotherapi/images/" + images.size();
			me.profile.put("picture", picture);
			return ok().put("url", picture).put("size", image.length);
		});
	}
}

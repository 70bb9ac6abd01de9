// Stand-in for the platform's promotion and user engagement servers (not to be had): the promotion pages of each kind
// (news, notice, banners, custom contents, offerwall) with their badges, the news screen's menus and banners, the
// campaigns' banners, the exit and review pop-ups, the install's data and the invitations it carries, coupons, and the
// logs of clicks, opens and videos, kept in memory for each player (the vid of the call, else its did). The pages'
// pictures are served as files; the pages themselves are only addresses (no run loads a page).
package platform;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONObject;

public class PromotionRoutes {

	private final String url;
	/** The players who answered the review pop-up (they are not asked again). */
	private final Set<String> reviewed = new HashSet<>();
	/** Who invited each player (by the link of the install's data). */
	private final Map<String, String> invitedBy = new HashMap<>();
	/** Each coupon's remaining quantity, and who used it. */
	private final Map<String, Integer> couponQuantity = new LinkedHashMap<>();
	private final Map<String, Set<String>> couponUsers = new HashMap<>();
	private int clicks;

	private PromotionRoutes(String url) {
		this.url = url;
		couponQuantity.put("WELCOME2024", 100);
		couponQuantity.put("SOLDOUT", 0);
	}

	private static final Map<PlatformServer, PromotionRoutes> ofServer = new HashMap<>();

	static void register(PlatformServer server) {
		PromotionRoutes routes = new PromotionRoutes(server.url());
		routes.routes(server);
		ofServer.put(server, routes);
	}

	/** The promotion servers' state of [server]. */
	public static PromotionRoutes of(PlatformServer server) {
		return ofServer.get(server);
	}

	/** The player [vid] installed the game through the invitation of [sender] (the host's part: another player). */
	public synchronized void addInvited(String vid, String sender) {
		invitedBy.put(vid, sender);
	}

	private String page(String name) {
		return url + "/promotion/page/" + name;
	}

	private String image(String name) {
		return url + "/promotion/image/" + name + ".png";
	}

	private static String player(JSONObject body) {
		JSONObject user = body.optJSONObject("user");
		if (user == null) return "";
		return user.isNull("vid") ? user.optString("did") : user.optString("vid");
	}

	private static JSONObject ok() throws Exception {
		return new JSONObject().put("result_code", 200).put("result_message", "success");
	}

	private static JSONObject promotion(JSONObject body) {
		JSONObject promotion = body.optJSONObject("promotion");
		return promotion == null ? new JSONObject() : promotion;
	}

	/** The pages of one kind; custom contents only under their key. */
	private JSONArray pages(String type, String contentKey) throws Exception {
		long now = System.currentTimeMillis() / 1000;
		JSONArray pages = new JSONArray();
		switch (type) {
			case "news":
			case "notice":
				pages.put(new JSONObject().put("url", page(type)).put("type_webview", type).put("pid", type.equals("news") ? 11 : 12)
						.put("style", "fullscreen").put("badge", new JSONObject().put("type_badge", "new").put("startdate", now - 60).put("expire", 24)));
				break;
			case "banner":
				pages.put(new JSONObject().put("url", page("banner")).put("type_webview", "banner").put("pid", 100).put("style", "banner"));
				break;
			case "banner_detail":
				pages.put(new JSONObject().put("url", page("banner")).put("type_webview", "banner").put("pid", 101).put("style", "banner")
						.put("banner_detail", new JSONObject().put("bucket_number", 1).put("image", image("banner101"))
								.put("link", "hivepromotion://gobrowser?url=" + page("event101") + "&close=1")
								.put("event_period", new JSONObject().put("visiable", "y").put("text", "event").put("message", "Ends in").put("time", "3 days"))));
				break;
			case "offerwall":
				pages.put(new JSONObject().put("url", page("offerwall")).put("type_webview", "offerwall").put("pid", 300).put("state", 1)
						.put("style", "fullscreen").put("appearance", new JSONObject().put("type", "fullscreen")));
				break;
			case "custom_view":
			case "custom_board":
			case "spot":
				if ("event".equals(contentKey) || "board".equals(contentKey)) {
					pages.put(new JSONObject().put("url", page(type + "/" + contentKey)).put("type_webview", type).put("content_key", contentKey)
							.put("pid", 200).put("style", "fullscreen").put("appearance", new JSONObject().put("type", "fullscreen"))
							.put("badge", new JSONObject().put("type_badge", "hot").put("startdate", now - 60).put("expire", 24)));
				}
				break;
			case "all":
				for (String each : new String[]{"news", "notice", "offerwall"}) {
					JSONArray more = pages(each, null);
					for (int i = 0; i < more.length(); i++) pages.put(more.get(i));
				}
				JSONArray custom = pages("custom_view", "event");
				pages.put(custom.get(0));
				break;
			default:
				break;
		}
		return pages;
	}

	private static byte[] png(Color color) throws Exception {
		BufferedImage picture = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) for (int y = 0; y < 32; y++) picture.setRGB(x, y, color.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(picture, "png", out);
		return out.toByteArray();
	}

	private JSONObject banner(int pid, String campaign, String type) throws Exception {
		return new JSONObject().put("pid", pid).put("img_url", image("banner" + pid)).put("link_url", page("event" + pid))
				.put("type_campaign", campaign).put("type_banner", type).put("type_link", "webview");
	}

	private void routes(PlatformServer server) {
		try {
			for (String name : new String[]{"banner101", "banner201", "banner202", "gift"}) {
				server.file("promotion/image/" + name + ".png", png(name.equals("gift") ? Color.ORANGE : Color.BLUE));
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		server.route("promotion/api/init", PlatformServer.Codec.PLAIN, body -> {
			JSONObject promotion = promotion(body);
			String type = promotion.optString("type_webview");
			JSONArray pages = pages(type, promotion.optString("content_key", null));
			if (pages.length() == 0) return new JSONObject().put("result_code", 404).put("result_message", "no page to show");
			JSONArray images = new JSONArray();
			for (int i = 0; i < pages.length(); i++) {
				JSONObject detail = pages.getJSONObject(i).optJSONObject("banner_detail");
				if (detail != null) images.put(detail.getString("image"));
			}
			return ok().put("count", pages.length()).put("webview", pages).put("image_list", images);
		});
		server.route("promotion/api/banner", PlatformServer.Codec.PLAIN, body -> {
			String campaign = promotion(body).optString("type_camp");
			String type = promotion(body).optString("type_banner");
			JSONArray banners = new JSONArray();
			JSONObject[] all = {banner(401, "event", "great"), banner(402, "event", "small"), banner(403, "notice", "great")};
			for (JSONObject banner : all) {
				if ((campaign.equals("all") || campaign.equals(banner.getString("type_campaign")))
						&& (type.equals("all") || type.equals(banner.getString("type_banner")))) banners.put(banner);
			}
			return ok().put("count", banners.length()).put("banner", banners);
		});
		server.route("promotion/api/dashboard/nav", PlatformServer.Codec.PLAIN, body -> ok().put("result", new JSONObject()
				.put("gift_box_icon", image("gift"))
				.put("menu_list", new JSONArray()
						.put(new JSONObject().put("id", 1).put("title", "Event").put("promotion_type", "event").put("banner_type", "list")
								.put("icon", new JSONObject().put("off_dark", image("gift")).put("off_light", image("gift")).put("on_light_dark", image("gift")))
								.put("contents", new JSONObject().put("area", "native").put("accept", "banner")))
						.put(new JSONObject().put("id", 2).put("title", "Notice")
								.put("contents", new JSONObject().put("area", "web").put("accept", "page").put("link", page("news/notice"))))
						.put(new JSONObject().put("id", 3).put("title", "Offerwall")
								.put("contents", new JSONObject().put("area", "web").put("accept", "offerwall").put("link", page("offerwall")))))));
		server.route("promotion/api/banner/list", PlatformServer.Codec.PLAIN, body -> {
			JSONArray banners = new JSONArray();
			if ("event".equals(promotion(body).optString("type_camp"))) {
				for (int pid : new int[]{201, 202}) {
					banners.put(new JSONObject().put("pid", pid).put("image", image("banner" + pid))
							.put("link", "hivepromotion://windowopen?url=" + page("event" + pid)));
				}
			}
			return ok().put("banner_list", banners);
		});
		server.route("promotion/news/log/click", PlatformServer.Codec.PLAIN, body -> {
			synchronized (this) {
				clicks++;
				return ok().put("click_id", clicks).put("click_tail", "t" + promotion(body).optInt("pid"));
			}
		});
		server.route("promotion/news/log/open", PlatformServer.Codec.PLAIN, body -> ok());
		server.route("promotion/api/review", PlatformServer.Codec.PLAIN, body -> {
			synchronized (this) {
				if (reviewed.contains(player(body))) return ok().put("state", 0).put("market", "google");
			}
			return ok().put("state", 1).put("market", "google").put("url", "market://details?id=com.rentevo.monster.global")
					.put("label", new JSONObject().put("title", "Enjoying the game?").put("msg", "Please rate it in the store.")
							.put("ok", "Rate").put("no", "No, thanks").put("next", "Later"));
		});
		server.route("promotion/api/review/click", PlatformServer.Codec.PLAIN, body -> {
			String button = promotion(body).optString("type_button");
			synchronized (this) {
				if (button.equals("ok") || button.equals("no")) reviewed.add(player(body));
			}
			return ok();
		});
		server.route("promotion/api/moregames", PlatformServer.Codec.PLAIN, body -> ok().put("url", page("moregames"))
				.put("label", new JSONObject().put("msg", "Quit the game?").put("more", "More games").put("close", "Quit").put("cancel", "Cancel")));
		server.route("promotion/api/moregames/click", PlatformServer.Codec.PLAIN, body -> ok());
		server.route("promotion/api/cpi", PlatformServer.Codec.PLAIN, body -> {
			String deeplink = promotion(body).optString("deeplink");
			if (!deeplink.isEmpty()) {
				String sender = null;
				String query = URI.create(deeplink).getQuery();
				for (String pair : query == null ? new String[0] : query.split("&")) {
					if (pair.startsWith("sender=")) sender = pair.substring("sender=".length());
				}
				if (sender != null) synchronized (this) {
					invitedBy.put(player(body), sender);
				}
			}
			return ok();
		});
		server.route("promotion/ua/user", PlatformServer.Codec.PLAIN, body -> {
			String me = player(body);
			JSONArray invited = new JSONArray();
			synchronized (this) {
				invitedBy.forEach((player, sender) -> {
					if (sender.equals(me)) invited.put(player);
				});
			}
			return ok().put("invite_link", "com.rentevo.monster.global://invite?sender=" + me)
					.put("invite_count", invited.length()).put("invited", invited);
		});
		server.route("promotion/ua/sender_info", PlatformServer.Codec.PLAIN, body -> {
			synchronized (this) {
				String sender = invitedBy.get(player(body));
				return sender == null ? ok() : ok().put("result", new JSONObject().put("sender_vid", sender));
			}
		});
		server.route("promotion/video/end", PlatformServer.Codec.PLAIN, body -> ok());
		server.route("promotion/video/close", PlatformServer.Codec.PLAIN, body -> ok());
		server.route("userengagement/consume_coupon", PlatformServer.Codec.PLAIN, body -> {
			String coupon = body.optString("coupon");
			String user = body.optString("user");
			synchronized (this) {
				Integer quantity = couponQuantity.get(coupon);
				if (quantity == null) return new JSONObject().put("code", 301).put("msg", "no matching coupon");
				Set<String> users = couponUsers.computeIfAbsent(coupon, key -> new HashSet<>());
				if (users.contains(user)) return new JSONObject().put("code", 304).put("msg", "already used");
				if (quantity == 0) return new JSONObject().put("code", 305).put("msg", "no coupon left");
				couponQuantity.put(coupon, quantity - 1);
				users.add(user);
				return new JSONObject().put("code", 100).put("msg", "success")
						.put("coupon", new JSONObject().put("code", coupon))
						.put("reward", new JSONObject().put("item", "gold").put("amount", 100));
			}
		});
	}
}

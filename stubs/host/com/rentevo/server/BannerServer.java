package com.rentevo.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the news banner server (banner.example; not to be had). connect.html keeps each
 * connect (with the impressions it reports) and answers IS_UPDATE "0" with the news data's
 * LAST_UPDATE, or, when the app's APP_VER is older than latestVersion, "1" with the update notice
 * (NAME, DESCRIPTION, TARGET_URL). index.html answers the news data of the three addresses of
 * circleConfig.conf: 101 (FULL_1) a full web page, 102 (FULL_2) two full images, 103 (PART_1) two
 * image strips, the second of which closes on a click (close-pass). image/<id>.png is a banner
 * image made here, one solid colour a banner; page/<id>.html the web banner's page.
 */
public final class BannerServer {
	/** The connects kept, each the posted form (APP_ID, APP_VER, UUID, IMPRESSION, ...). */
	public static final List<Map<String, String>> connects = new CopyOnWriteArrayList<>();
	/** The newest version of the app; an older APP_VER is asked to update. */
	public static volatile String latestVersion = "1.0";
	static final int LAST_UPDATE = 20240101;

	static void register() {
		GameServers.route("banner.example/connect.html", (request, body) -> {
			Map<String, String> form = request.params();
			connects.add(form);
			JSONObject answer = new JSONObject().put("IS_UPDATE", "0").put("LAST_UPDATE", String.valueOf(LAST_UPDATE))
					.put("BANNER_SKIP_COUNT", 0).put("BANNER_SKIP_HOUR", 0);
			if (older(form.get("APP_VER"), latestVersion)) {
				answer.put("IS_UPDATE", "1").put("NAME", "Monster Warlord " + latestVersion)
						.put("DESCRIPTION", "A new version is out: update to keep playing.")
						.put("TARGET_URL", "market://details?id=" + form.get("APP_ID"));
			}
			return answer.toString().getBytes("UTF-8");
		});
		GameServers.route("banner.example/index.html", (request, body) -> {
			JSONObject news = new JSONObject().put("BANNER_ADDR_ID", new JSONArray().put("101").put("102").put("103"));
			news.put("101", address("1", banner("1011", "page/1011.html", "log", 1)));
			news.put("102", address("1", banner("1021", "image/1021.png", "log", 2), banner("1022", "image/1022.png", "log", 2)));
			news.put("103", address("2", banner("1031", "image/1031.png", "log", 0), banner("1032", "image/1032.png", "close-pass", 0)));
			return news.toString().getBytes("UTF-8");
		});
		GameServers.route("banner.example/image/", (request, body) -> {
			String id = request.path.substring(request.path.lastIndexOf('/') + 1).replace(".png", "");
			BufferedImage image = new BufferedImage(480, 120, BufferedImage.TYPE_INT_RGB);
			Color color = new Color(Color.HSBtoRGB((Integer.parseInt(id) % 7) / 7f, 0.7f, 0.9f));
			for (int x = 0; x < image.getWidth(); x++) {
				for (int y = 0; y < image.getHeight(); y++) {
					image.setRGB(x, y, color.getRGB());
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			return png.toByteArray();
		});
		GameServers.route("banner.example/page/", (request, body) ->
				"<html><body><h1>Monster Warlord news</h1><a href=\"close-pass\">Close</a></body></html>".getBytes("UTF-8"));
	}

	static JSONObject address(String type, JSONObject... banners) throws Exception {
		return new JSONObject().put("AUTO_ROLLING", 5).put("REDISPLAY_RATE", 60).put("BANNER_TYPE", type)
				.put("LAST_UPDATE", LAST_UPDATE).put("BANNERS", new JSONArray(java.util.Arrays.asList(banners)));
	}

	static JSONObject banner(String id, String url, String log, int fullType) throws Exception {
		String server = GameServers.address() + "/banner.example/";
		JSONObject banner = new JSONObject().put("BANNER_ID", id).put("PUSH_RESPONSE_CD", "0").put("LOG_URL", server + log)
				.put("URL", server + url).put("PRIORITY", 1).put("DISPLAY_VOLUME", 10);
		return fullType == 0 ? banner : banner.put("FULL_BANNER_TYPE", fullType);
	}

	static boolean older(String version, String than) {
		String[] a = String.valueOf(version).split("\\."), b = than.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i].replaceAll("\\D", "0")) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
			if (x != y) {
				return x < y;
			}
		}
		return false;
	}
}

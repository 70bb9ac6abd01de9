package com.rentevo.server;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the publisher's terms server (live.publisher.example; not to be had). It keeps the
 * terms consent of each device (uuid):
 * - all_terms.php: the terms page, whose Accept button calls window.authapp.auth_accept();
 * - auth.php: the answer that AuthTask posts. A blocked device gets code 10; an acceptance that the
 *   player made (auth_version set) or an SMS answer ("agree" 1) is kept and gets 18; a device that
 *   accepted before gets 12; any other gets 10, as the terms are not accepted;
 * - startup.php: {"flags": 1 (FLAG_AUTH) for a device whose consent is kept, else 0, "auth_need_confirm": 0};
 * - launch.php: keeps the launch report and answers "0".
 */
public final class TermsServer {
	/** The consents kept: uuid to the accepted terms version. */
	public static final Map<String, String> consents = new ConcurrentHashMap<>();
	/** Devices (uuid) that may not play; only a test's own call adds one. */
	public static final Set<String> blocked = ConcurrentHashMap.newKeySet();
	/** The launch reports, each the posted form. */
	public static final Set<Map<String, String>> launches = ConcurrentHashMap.newKeySet();

	static void register() {
		GameServers.route("live.publisher.example/all_terms.php", (request, body) -> ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<title>Terms of Service</title></head><body><h3>이용약관 / Terms of Service</h3>"
				+ "<p>게임을 이용하시려면 이용약관에 동의해 주세요. / Please accept the Terms of Service to play.</p>"
				+ "<button onclick=\"window.authapp.auth_accept()\">동의 / Accept</button></body></html>").getBytes("UTF-8"));
		GameServers.route("live.publisher.example/auth.php", (request, body) -> {
			Map<String, String> form = GameServers.form(new String(body, "UTF-8"));
			String uuid = form.getOrDefault("uuid", "");
			String version = form.getOrDefault("auth_version", "0");
			JSONObject answer = new JSONObject().put("code", 10).put("message", "약관에 동의하지 않았습니다. / The terms are not accepted.").put("sub_type", 0);
			if (blocked.contains(uuid)) {
				answer.put("message", "이 기기에서는 게임을 이용할 수 없습니다. / This device may not play.");
			} else if (!"0".equals(version) || "1".equals(form.get("agree"))) {
				consents.put(uuid, version);
				answer.put("code", 18).put("message", "");
			} else if (consents.containsKey(uuid)) {
				answer.put("code", 12).put("message", "이미 동의하셨습니다. / The terms were accepted before.");
			}
			return answer.toString().getBytes("UTF-8");
		});
		GameServers.route("live.publisher.example/startup.php", (request, body) -> {
			Map<String, String> form = GameServers.form(new String(body, "UTF-8"));
			return new JSONObject().put("flags", consents.containsKey(form.get("uuid")) ? 1 : 0).put("auth_need_confirm", 0).toString().getBytes("UTF-8");
		});
		GameServers.route("live.publisher.example/launch.php", (request, body) -> {
			launches.add(GameServers.form(new String(body, "UTF-8")));
			return "0".getBytes();
		});
	}
}

package com.rentevo.server;

import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the gift wall server (gift-service.example; not to be had). Requests come as
 * put=<the request, AES-CBC in hex>&k=<iv>|<key>, as GiftAsyncTask sends them. connect answers
 * "1|<hours until the next connect>" (the wall is on); offer is the wall's page; request_gift
 * answers the gifts recorded for the device (credit, a test's own call, as when an offered app has
 * been installed) as <JSON, AES-CBC in hex>|<iv>|<key> and records them as given (delivered);
 * confirm records the game's confirmation and answers "0".
 */
public final class GiftServer {
	/** Gifts waiting for each device (uuid). */
	static final Map<String, JSONArray> waiting = new ConcurrentHashMap<>();
	/** The gifts given, each with the uuid it went to. */
	public static final List<JSONObject> delivered = new CopyOnWriteArrayList<>();
	public static final List<JSONObject> confirmed = new CopyOnWriteArrayList<>();

	/** Records a gift for the device, e.g. {"item": "jewel", "amount": 10}. */
	public static void credit(String uuid, JSONObject gift) {
		waiting.computeIfAbsent(String.valueOf(uuid), u -> new JSONArray()).put(gift);
	}

	static void register() {
		GameServers.route("gift-service.example/connect", (request, body) -> {
			request(request);
			return "1|24".getBytes();
		});
		GameServers.route("gift-service.example/request_gift", (request, body) -> {
			String uuid = request(request).getJSONArray("gift_request").getJSONObject(0).optString("uuid");
			JSONArray gifts = waiting.remove(uuid);
			gifts = gifts == null ? new JSONArray() : gifts;
			for (int i = 0; i < gifts.length(); i++) {
				delivered.add(new JSONObject(gifts.getJSONObject(i).toString()).put("uuid", uuid));
			}
			return encrypt(new JSONObject().put("gifts", gifts).toString()).getBytes("UTF-8");
		});
		GameServers.route("gift-service.example/confirm", (request, body) -> {
			confirmed.add(request(request));
			return "0".getBytes();
		});
		GameServers.route("gift-service.example/offer", (request, body) ->
				("<html><body><h1>Free gifts</h1><a href=\"market://details?id=com.example.offer\">Install and get 10 jewels</a>"
						+ "<a href=\"https://gift-service.example/R\">Refresh</a><a href=\"https://gift-service.example/B\">Back</a></body></html>").getBytes("UTF-8"));
	}

	/** The request that put carries, decrypted with the iv and key of k. */
	static JSONObject request(GameServers.Request request) throws Exception {
		Map<String, String> params = request.params();
		String[] k = params.get("k").split("\\|");
		Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hex(k[1]), "AES"), new IvParameterSpec(hex(k[0])));
		return new JSONObject(URLDecoder.decode(new String(aes.doFinal(hex(params.get("put"))), "UTF-8").trim(), "UTF-8"));
	}

	/** The text padded with spaces to whole blocks, encrypted with a new iv and key: data|iv|key, in hex. */
	static String encrypt(String text) throws Exception {
		byte[] iv = new byte[16], key = new byte[16];
		new SecureRandom().nextBytes(iv);
		new SecureRandom().nextBytes(key);
		StringBuilder padded = new StringBuilder(text);
		while (padded.length() % 16 != 0 || padded.length() == text.length()) {
			padded.append(' ');
		}
		Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return hex(aes.doFinal(padded.toString().getBytes("UTF-8"))) + "|" + hex(iv) + "|" + hex(key);
	}

	static byte[] hex(String text) {
		byte[] bytes = new byte[text.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	static String hex(byte[] bytes) {
		StringBuilder text = new StringBuilder();
		for (byte b : bytes) {
			text.append(String.format("%02x", b & 0xff));
		}
		return text.toString();
	}
}

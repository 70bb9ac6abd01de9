package com.rentevo.server;

import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the blocked-process check's five mirrors (cih1.example ... cih5.example; not to be
 * had): taskdata.xml is the list of blocked packages, as <item>s with the <jhs> digest (SHA-1 hex of
 * the items joined by ';'), and modified.txt a marker that changes with the list (that digest). The
 * list is empty until a test's own call fills it; with fewer than two items the checker falls back
 * to its bundled list.
 */
public final class CheckerServer {
	/** The blocked packages served. */
	public static final List<String> blocked = new CopyOnWriteArrayList<>();

	static void register() {
		for (int i = 1; i <= 5; i++) {
			GameServers.route("cih" + i + ".example/modified.txt", (request, body) -> digest().getBytes("UTF-8"));
			GameServers.route("cih" + i + ".example/taskdata.xml", (request, body) -> {
				StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<data>\n");
				for (String item : blocked) {
					xml.append("\t<item>").append(item).append("</item>\n");
				}
				return xml.append("\t<jhs>").append(digest()).append("</jhs>\n</data>\n").toString().getBytes("UTF-8");
			});
		}
	}

	static String digest() throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(String.join(";", blocked).getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}

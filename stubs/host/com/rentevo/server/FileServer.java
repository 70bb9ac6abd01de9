package com.rentevo.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the servers that hand out files (not to be had): the CDN of the game data
 * (cdn.example, whose address the engine gives to StartDownloadRes) and the publisher's expansion
 * files (live.publisher.example/expansion/). It serves the files that a run or test puts in files,
 * keyed by host and path, and answers 404 for any other.
 */
public final class FileServer {
	public static final Map<String, byte[]> files = new ConcurrentHashMap<>();

	static void register() {
		GameServers.Route file = (request, body) -> files.get(request.path);
		GameServers.route("cdn.example/", file);
		GameServers.route("live.publisher.example/expansion/", file);
	}
}

package com.rentevo.server;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the push registration server (push.example, push-test.example; not to be had):
 * c_register.php keeps each registration that GcmRegistrar posts and answers "0", or "1" when the
 * form has no device token.
 */
public final class PushServer {
	/** The registrations kept, each the posted form (type, uuid, gid, device_token, ...). */
	public static final List<Map<String, String>> registered = new CopyOnWriteArrayList<>();

	static void register() {
		GameServers.Route register = (request, body) -> {
			Map<String, String> form = request.params();
			if (form.getOrDefault("device_token", "").isEmpty()) {
				return "1".getBytes();
			}
			registered.add(form);
			return "0".getBytes();
		};
		GameServers.route("push.example/api/c_register.php", register);
		GameServers.route("push-test.example/api/c_register.php", register);
	}
}

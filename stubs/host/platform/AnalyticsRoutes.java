// Stand-in for the platform's log server (not to be had): takes the queued logs and the concurrent-user reports.
package platform;

import org.json.JSONObject;

public class AnalyticsRoutes {

	static void register(PlatformServer server) {
		server.route("analytics/log", PlatformServer.Codec.GZIP, body -> new JSONObject()
				.put("success", body.optJSONArray("logBody") != null)
				.put("message", body.optJSONArray("logBody") != null ? "received" : "logBody missing"));
	}
}

// Stand-in for the platform's active-user server, its install referrer (not to be had): keeps each app's
// referrers as they are sent.
package platform;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class ReferrerRoutes {

	static void register(PlatformServer server) {
		// The referrers sent, oldest first: the app's id and the referrer.
		List<String[]> referrers = new ArrayList<>();
		server.route("activeuser/referrer", PlatformServer.Codec.ACTIVE_USER, body -> {
			String referrer = body.optString("referrer");
			if (referrer.isEmpty()) return new JSONObject().put("errno", -1).put("error", "referrer missing");
			synchronized (referrers) {
				referrers.add(new String[] {body.optString("appid"), referrer});
			}
			return new JSONObject().put("errno", 0).put("error", "");
		});
	}
}

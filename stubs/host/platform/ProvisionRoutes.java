// Stand-in for the platform's provision server (not to be had): the app's metadata, country and time zone.
package platform;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProvisionRoutes {

	static void register(PlatformServer server) {
		server.route("provision/metadata_init_interaction", PlatformServer.Codec.SIGNED, body -> new JSONObject()
				.put("result_code", body.isNull("appid") ? 1 : 0)
				.put("result_msg", body.isNull("appid") ? "appid missing" : "success")
				.put("data", new JSONObject()
						.put("hive_country", "KR")
						.put("timezone", new JSONObject().put("zone_id", 1).put("country_code", "KR").put("gmt_offset", 32400))
						.put("white_list", new JSONArray().put("127.0.0.1"))
						.put("maintenance", AuthRoutes.metadataNotices())
						.put("device_mgt_count", 5)
						.put("device_mgt_flag", AuthRoutes.deviceManagementFlag())
						.put("app_name", body.optString("appid"))));
	}
}

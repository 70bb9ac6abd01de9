package com.rentevo.circle.settings;

import android.app.Activity;
import android.os.AsyncTask;

import com.rentevo.circle.util.CircleUtils;
import com.rentevo.circle.util.ParamEncoder;
import com.rentevo.push.AppConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the platform server for this game's start-up flags, {"flags": n, "auth_need_confirm": n},
 * and keeps them for CircleSettings.
 */
public class StartupTask extends AsyncTask<Activity, Void, JSONObject> {
	private Activity activity;

	@Override
	protected JSONObject doInBackground(Activity... params) {
		activity = params[0];
		Map<String, String> p = new HashMap<String, String>();
		p.put("gid", ParamEncoder.encode(String.valueOf(CircleSettings.getGameId())));
		p.put("sale_cd", ParamEncoder.encode(String.valueOf(CircleSettings.getSaleCode())));
		p.put("market", ParamEncoder.encode(String.valueOf(CircleSettings.getMarket())));
		p.put("uuid", ParamEncoder.encode(CircleUtils.getUuid(activity)));
		p.put("app_version", ParamEncoder.encode(CircleSettings.getAppVersion()));
		try {
			return new JSONObject(ParamEncoder.post(AppConfig.serverUrl("https://live.publisher.example/startup.php"), p, "Startup"));
		} catch (Exception e) {
			CircleUtils.log("Startup", "StartupTask: " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(JSONObject answer) {
		if (answer != null) {
			CircleSettings.setStartupFlags(activity, answer.optInt("flags"), answer.optInt("auth_need_confirm"));
		}
	}
}

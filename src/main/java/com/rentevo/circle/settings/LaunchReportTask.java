package com.rentevo.circle.settings;

import android.app.Activity;
import android.os.AsyncTask;

import com.rentevo.circle.util.CircleUtils;
import com.rentevo.circle.util.ParamEncoder;
import com.rentevo.push.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the first launch of the game to the platform server, once: the answer "0" marks it
 * reported.
 */
public class LaunchReportTask extends AsyncTask<String, Void, Boolean> {
	private Activity activity;

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("type", params[0]);
		p.put("gid", ParamEncoder.encode(String.valueOf(CircleSettings.getGameId())));
		p.put("company", ParamEncoder.encode(String.valueOf(CircleSettings.getCompanyCode())));
		p.put("sale_cd", ParamEncoder.encode(String.valueOf(CircleSettings.getSaleCode())));
		p.put("market", ParamEncoder.encode(String.valueOf(CircleSettings.getMarket())));
		p.put("uuid", ParamEncoder.encode(CircleUtils.getUuid(activity)));
		p.put("device_model", ParamEncoder.encode(CircleUtils.getPhoneModel()));
		p.put("os_version", ParamEncoder.encode(CircleUtils.getOsVersion()));
		p.put("app_version", ParamEncoder.encode(CircleSettings.getAppVersion()));
		p.put("locale", ParamEncoder.encode(CircleUtils.getLocale(activity)));
		p.put("carrier", ParamEncoder.encode(CircleSettings.getCarrier()));
		try {
			return "0".equals(ParamEncoder.post(AppConfig.serverUrl("https://live.publisher.example/launch.php"), p, "Launch"));
		} catch (Exception e) {
			CircleUtils.log("Launch", "LaunchReportTask: " + e);
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean reported) {
		if (reported) {
			CircleSettings.setLaunchReported(activity);
		}
	}
}

package com.rentevo.circle.auth;

import android.content.Context;
import android.os.AsyncTask;

import com.rentevo.circle.core.EventTracker;
import com.rentevo.circle.settings.CircleSettings;
import com.rentevo.circle.util.CircleUtils;
import com.rentevo.circle.util.ParamEncoder;
import com.rentevo.push.AppConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends the player's answer on the terms page ("0") or on the SMS question ("1") to the terms
 * server; GvDrmActivity sends "0" too when it has no terms page to show. The server answers {"code": n, "message": "...", "sub_type": n}; n is the event that
 * GvDrmActivity acts on: 18 go on, 14 ask the SMS question, 11 / 12 go on after a message, 10
 * blocked. Every code but 10 confirms the terms. Without an answer the acceptance stays pending,
 * and the game does not go on.
 */
public class AuthTask extends AsyncTask<String, Void, JSONObject> {
	private Context context;
	private boolean smsAnswer;

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		EventTracker.getInstance().sendEvent(6, null, 0, 0);
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		smsAnswer = "1".equals(params[0]);
		Map<String, String> p = new HashMap<String, String>();
		p.put("agree", params[0]);
		p.put("auth_version", String.valueOf(context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getLong("current_auth_version", 0)));
		p.put("corp", ParamEncoder.encode(String.valueOf(CircleSettings.getCorp())));
		p.put("gid", ParamEncoder.encode(String.valueOf(CircleSettings.getGameId())));
		p.put("sale_cd", ParamEncoder.encode(String.valueOf(CircleSettings.getSaleCode())));
		p.put("membership_type", ParamEncoder.encode(String.valueOf(CircleSettings.getMembershipType())));
		p.put("uuid", ParamEncoder.encode(CircleUtils.getUuid(context)));
		p.put("mcc", ParamEncoder.encode(CircleUtils.getNetworkMcc(context)));
		p.put("platform", "android");
		try {
			return new JSONObject(ParamEncoder.post(AppConfig.serverUrl("https://live.publisher.example/auth.php"), p, "Auth"));
		} catch (Exception e) {
			CircleUtils.log("Auth", "AuthTask: " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(JSONObject answer) {
		EventTracker tracker = EventTracker.getInstance();
		tracker.sendEvent(7, null, 0, 0);
		if (smsAnswer) {
			tracker.sendEvent(15, null, 0, 0);
		}
		if (answer == null || !answer.has("code")) {
			CircleSettings.setAuthState(context, CircleSettings.AUTH_PENDING);
			tracker.sendEvent(11, "인증 서버에 연결하지 못했습니다.\n잠시 후 다시 실행해 주세요.", 0, 0);
			return;
		}
		int code = answer.optInt("code", 18);
		CircleSettings.setSubType(answer.optInt("sub_type"));
		if (code != 10) {
			CircleSettings.setAuthState(context, CircleSettings.AUTH_CONFIRMED);
			CircleSettings.setAuthTime(context, System.currentTimeMillis() / 1000l);
		}
		if (code == 14) {
			tracker.sendEvent(13, null, 0, 0);
		}
		tracker.sendEvent(code, answer.optString("message"), 0, 0);
	}
}

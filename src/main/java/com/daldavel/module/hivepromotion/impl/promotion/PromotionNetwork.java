/*
 * Builds JSON request bodies for the promotion server, posts them with HttpClient and parses the
 * server's replies into plain holder classes. Most endpoint methods follow one path. They put a
 * few endpoint fields into a small body. generateRequestObject(JSONObject) wraps that body with
 * "user" and "game" blocks read from Configuration, Android and ModuleData. The result is turned
 * into a string and posted to the NEW_PROMOTION base URL plus an endpoint path, and the reply goes
 * to the caller's listener. The static additional-info string is shared by every request built
 * here, and ResponseInit also writes its cutout flag back into Configuration while it parses.
 */
package com.daldavel.module.hivepromotion.impl.promotion;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.daldavel.module.hivepromotion.Promotion;
import com.daldavel.module.hivepromotion.base.Android;
import com.daldavel.module.hivepromotion.base.HttpClient;
import com.daldavel.module.hivepromotion.base.HttpClient.HttpRequestListener;
import com.daldavel.module.hivepromotion.base.UrlManager;
import com.daldavel.module.manager.ModuleData;
import com.galvivo.v1.Configuration;
import com.galvivo.v1.base.JSONObjectCI;
import com.galvivo.v1.impl.ConfigurationImpl;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-instance state: everything a request needs is read fresh from Configuration,
 * ModuleData and Android on each call, apart from the static additional-info string.
 */
public class PromotionNetwork {
	/**
	 * Shared by the whole process and read into the "game" block of every request that
	 * generateRequestObject(JSONObject) builds; it stays null until setAddtionalInfo is called.
	 */
	private static String addtionalInfo;
	/**
	 * Created eagerly when the class loads, so getInstance never returns null and needs no
	 * locking.
	 */
	private static PromotionNetwork promotionNetwork = new PromotionNetwork();		
	public static PromotionNetwork getInstance() { return promotionNetwork; };
	
	/**
	 * Private so the eager instance above is the only one.
	 */
	private PromotionNetwork() {

	}

	public static void setAddtionalInfo(String info) {
		addtionalInfo = info;
	}
	
	public static String getAddtionalInfo() {
		// TextUtils.isEmpty treats null and "" alike, so callers get a non-null string in both
		// cases, e.g. a null field yields "".
		if (TextUtils.isEmpty(addtionalInfo)) {
			return "";
		} else {
			return addtionalInfo;
		}
	}
	
	/**
	 * Assembles the shared envelope {"user":{...},"game":{...},"promotion":promotion} used by most
	 * endpoints below. Device and account values are read at call time, so two calls can differ if
	 * Configuration changes between them.
	 */
	public JSONObject generateRequestObject(JSONObject promotion) {		
		
		Context context = Configuration.getContext();
		
		JSONObject requestObject = new JSONObject();
		try {
			JSONObject user = new JSONObject();
			// A null uid is sent as an empty string rather than being left out.
			user.put("uid", Configuration.getUid()!=null?Configuration.getUid():"");
			// Three cases for vid: null gives "", an empty string gives "-703", and any other
			// value is sent as is, e.g. "abc" stays "abc".
			user.put("vid",(Configuration.getVid()!=null? TextUtils.isEmpty(Configuration.getVid())?"-703":Configuration.getVid():""));
			user.put("world", Configuration.getServerId());
			user.put("did", Configuration.getDid());
			user.put("mcc", Android.getMobileCountryCode(context));
			user.put("advertising_id", Configuration.getAdvertisingId());
			user.put("imei", Android.getDeviceID(context));
			user.put("is_limit_ad_tracking",Configuration.getIsLimitAdTracking());
			// The display size is sent as strings, e.g. a point with x 1080 and y 1920 gives
			// "1080" and "1920".
			Point point = Android.getDisplaySize(context);
			user.put("width", String.valueOf(point.x));
			user.put("height", String.valueOf(point.y));
			user.put("device", Android.getDeviceModel());
			user.put("os_version", Android.getOSVersion());

			JSONObject game = new JSONObject();
			game.put("appid", Configuration.getAppId());
			game.put("app_version", Android.getAppVersion(context));
			game.put("app_versioncode", Android.getAppVersionCode(context));
			game.put("lib_version", Promotion.getVersion());
			// Always present, because getAddtionalInfo turns null into ""; appInvitationData
			// relies on this key existing when it overwrites it.
			game.put("additionalinfo", getAddtionalInfo());
			
			// ModuleData is only consulted when a context is available; without one the user block
			// keeps only the fields set above.
			if (Configuration.getContext() != null) {
				ModuleData.getInstance(context).addNetworkDataFromJson(user);
				ModuleData.getInstance(context).addCookiesTypeData(user);
			}

			// Any "cookies" key left in the user block after the two ModuleData merges is removed,
			// so the sent user block never carries it.
			if (user.has("cookies")) {
				user.remove("cookies");
			}
			
			requestObject.put("user", user);
			requestObject.put("game", game);
			// org.json drops the key when put is given null, so callers passing null, such as
			// apiMoregames, send no "promotion" field at all.
			requestObject.put("promotion", promotion);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return requestObject;
		
	}
	
	/**
	 * Sends the envelope with no promotion body, after replacing the stored additional info in the
	 * "game" block with the additionalInfo argument. The static field itself is left unchanged.
	 */
	public void appInvitationData(String additionalInfo, HttpRequestListener requestListener) {
		/*
		 * APP 초대 초기화 API 처름 실행 시, 모듈 실행과 함께 전달된 additional_info 가 없을 경우 : 빈 스트링("")으로 서버에 저장
		 * APP 초대 초기화 API 처름 실행 시, 모듈 실행과 함께 전달된 additional_info 가 있을 경우 : 해당 값 서버에 저장
		 */
		
		JSONObject requestObject = generateRequestObject(null);
		// Checked because a failed build in generateRequestObject can return an object without
		// "game"; in that case the request goes out without the override.
		if (requestObject.has("game")) {
			try {
				if (requestObject.getJSONObject("game").has("additionalinfo")) {
					// The override happens only when the key already exists. Null and "" are both
					// sent as "", and any other string replaces the stored value.
					if (!TextUtils.isEmpty(additionalInfo)) {
						requestObject.getJSONObject("game").put("additionalinfo", additionalInfo);		
					} else {
						requestObject.getJSONObject("game").put("additionalinfo", "");						
					}
				}
			} catch (Exception e) {

			}
		}
		String request = requestObject.toString();
		// The endpoint is the NEW_PROMOTION base URL with "/ua/user" appended; the request body is
		// the serialized envelope.
		HttpClient client = new HttpClient(UrlManager.getInstance().getUrl(UrlManager.UrlKeys.NEW_PROMOTION)+ "/ua/user");
		client.requestHttp(request, requestListener);
	}
	
	/**
	 * Requires webviewInfo and its banner_detail to be non-null, because both are dereferenced to
	 * read pid and bucket_number.
	 */
	public void newsLogAPI(ResponseInit.WebviewInfo webviewInfo, String placement, HttpRequestListener requestListener) {
		JSONObject promotion = new JSONObject();
		try {
			promotion.put("pid", webviewInfo.pid);
			promotion.put("bucket_number", webviewInfo.banner_detail.bucket_number);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String request;
		HttpClient client;
		
		request = generateRequestObject(promotion).toString();
		// The placement is spliced into the path, e.g. placement "main" posts to the base URL plus
		// "/news/main/banner_image".
		client = new HttpClient(UrlManager.getInstance().getUrl(UrlManager.UrlKeys.NEW_PROMOTION) + "/news/" + placement +"/banner_image");
		client.requestHttp(request, requestListener);
	}
	
	/**
	 * Posts only the pid in the promotion body. The path uses LOG_CLICK, giving the base URL plus
	 * "/news/log_click/banner_image".
	 */
	public void newsLogClickAPI(int pid, HttpRequestListener requestListener) {
		JSONObject promotion = new JSONObject();
		try {
			promotion.put("pid", pid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String request;
		HttpClient client;
		
		request = generateRequestObject(promotion).toString();
		client = new HttpClient(UrlManager.getInstance().getUrl(UrlManager.UrlKeys.NEW_PROMOTION) + "/news/"+LOG_CLICK+"/banner_image");
		client.requestHttp(request, requestListener);
	}
	
	/**
	 * Uses the flat path-based builder instead of the user/game envelope, so the request has
	 * top-level keys only.
	 */
	public void apiCpi(HttpRequestListener requestListener) {
		JSONObject data = generateRequestObject("/api/cpi", null);
		String request = data.toString();
		
		HttpClient client = new HttpClient(UrlManager.getInstance().getUrl(UrlManager.UrlKeys.NEW_PROMOTION) +"/api/cpi");
		client.requestHttp(request, requestListener);
	}

	/**
	 * Picks the request layout by endpoint path. Only "/api/cpi" fills anything. Any other path
	 * returns an empty object, and a null path makes the string switch throw NullPointerException,
	 * which the catch below turns into an empty object too.
	 */
	public JSONObject generateRequestObject(String path, JSONObject body) {		
		
		
		Context context = Configuration.getContext();
		JSONObject requestObject = new JSONObject();
		
		try {
			switch (path) {
			case "/api/cpi":
				requestObject.put("appid", Configuration.getAppId());
				requestObject.put("did", Configuration.getDid());
				requestObject.put("device", Android.getDeviceModel()); 		
				requestObject.put("os_version", Android.getOSVersion()); 
				requestObject.put("referrer",  ModuleData.getInstance(context).getReferrer());
				requestObject.put("game_language", ModuleData.getInstance(context).getGameLanguage());
				requestObject.put("device_language", ModuleData.getInstance(context).getLanguage());
				requestObject.put("hive_country", ModuleData.getInstance(context).getHiveCountry());
				requestObject.put("imei", Android.getDeviceID(context));
				requestObject.put("advertising_id", Configuration.getAdvertisingId());
				// A fixed marker value sent with every cpi request.
				requestObject.put("vid_type","v1");
				
				// Unlike the envelope builder, the object returned by addNetworkDataFromJson
				// replaces requestObject, so the caller gets whatever that call returns.
				requestObject = ModuleData.getInstance(context).addNetworkDataFromJson(requestObject);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return requestObject;
		
	}
	/**
	 * Builds its own flat body from the ConfigurationImpl instance and ModuleData instead of the
	 * shared envelope, then posts it to "/api/dashboard/nav".
	 */
	public void navigation(HttpRequestListener requestListener) {

		JSONObject body = new JSONObjectCI();
		ConfigurationImpl configurationImpl = ConfigurationImpl.getInstance();
		try {
			body.put("appid", configurationImpl.getAppId());
			body.put("game_language", ModuleData.getInstance(Configuration.getContext()).getGameLanguage());
			body.put("hive_country", configurationImpl.getHiveCountry());
			body.put("server_id", configurationImpl.getServerId());
			// Values come straight from ConfigurationImpl; a JSONException skips the remaining
			// keys but the request is still sent.
			body.put("age_gate_u13", configurationImpl.getAgeGateU13());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String request = body.toString();
		HttpClient client = new HttpClient(UrlManager.getInstance().getUrl(UrlManager.UrlKeys.NEW_PROMOTION)+ "/api/dashboard/nav");
		client.requestHttp(request, requestListener);

	}
	
	/**
	 * Builds a smaller envelope than generateRequestObject: no device fields and no additional
	 * info, but with "language". The caller's body is used as the "promotion" block.
	 */
	public void getBannerInfo(JSONObject body, HttpRequestListener requestListener) {
		Context context = Configuration.getContext();
		JSONObject requestObject = new JSONObject();
		try {
			JSONObject user = new JSONObject();

			// Same null and empty handling for uid and vid as in
			// generateRequestObject(JSONObject).
			user.put("uid", Configuration.getUid()!=null?Configuration.getUid():"");
			user.put("vid",(Configuration.getVid()!=null? TextUtils.isEmpty(Configuration.getVid())?"-703":Configuration.getVid():""));

			user.put("world", Configuration.getServerId());
			user.put("language", ModuleData.getInstance(context).getGameLanguage());
			// Always sent as false, whatever the configured age-gate value is.
			user.put("age_gate_u13", false);
			// Network data is merged into the user block here. It is merged again into the outer
			// object below, so it can appear at both levels.
			user =  ModuleData.getInstance(context).addNetworkDataFromJson(user);

			JSONObject game = new JSONObject();
			game.put("appid", Configuration.getAppId());
			game.put("app_version", Android.getAppVersion(context));
			
			requestObject.put("user", user);
			requestObject.put("game", game);
			requestObject.put("promotion", body);
			// The return value is ignored here, so this relies on the call adding its data to
			// requestObject in place.
			ModuleData.getInstance(context).addNetworkDataFromJson(requestObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String request = requestObject.toString();
		HttpClient client = new HttpClient(UrlManager.getInstance().getUrl(UrlManager.UrlKeys.NEW_PROMOTION)+ "/api/banner");
		client.requestHttp(request, requestListener);
	}
	
	/**
	 * An int-pid variant that posts only the pid to "/video/end"; the overload further down posts
	 * content key, webview type and forced flag to the same path.
	 */
	public void apiVideoEnd(int pid, HttpRequestListener requestListener) {
		JSONObject promotion = new JSONObject();
		try {
			promotion.put("pid", pid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String request;
		HttpClient client;
		
		request = generateRequestObject(promotion).toString();
		client = new HttpClient(UrlManager.getInstance().getUrl(UrlManager.UrlKeys.NEW_PROMOTION) + "/video/end");
		client.requestHttp(request, requestListener);
	}
	
	/**
	 * Sends the bare envelope with no "promotion" key.
	 */
	public void apiMoregames(HttpRequestListener requestListener) {
		String request = generateRequestObject(null).toString();
		HttpClient client = new HttpClient(UrlManager.getInstance().getUrl(UrlManager.UrlKeys.NEW_PROMOTION) + "/api/moregames");
		client.requestHttp(request, requestListener);
	}
	
	/**
	 * The type_button string is passed through unchecked inside the promotion body.
	 */
	public void apiMoregamesClick(String typeButton, HttpRequestListener requestListener) {
		JSONObject bodyObject = new JSONObject();
		try {
			bodyObject.put("type_button", typeButton);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String request = generateRequestObject(bodyObject).toString();
		HttpClient client = new HttpClient(UrlManager.getInstance().getUrl(UrlManager.UrlKeys.NEW_PROMOTION) + "/api/moregames/click");
		client.requestHttp(request, requestListener);
	}
	
	/**
	 * Sends the bare envelope with no "promotion" key, like apiMoregames but to "/api/review".
	 */
	public void apiReview(HttpRequestListener requestListener) {
		String request = generateRequestObject(null).toString();
		HttpClient client = new HttpClient(UrlManager.getInstance().getUrl(UrlManager.UrlKeys.NEW_PROMOTION) + "/api/review");
		client.requestHttp(request, requestListener);
	}
	
	public void apiReviewClick(String typeButton, HttpRequestListener requestListener) {
		JSONObject bodyObject = new JSONObject();
		try {
			bodyObject.put("type_button", typeButton);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String request = generateRequestObject(bodyObject).toString();
		HttpClient client = new HttpClient(UrlManager.getInstance().getUrl(UrlManager.UrlKeys.NEW_PROMOTION) + "/api/review/click");
		client.requestHttp(request, requestListener);
	}
	
	/**
	 * Both values are placed in the promotion body; a null argument drops its key, because
	 * org.json removes keys put with null.
	 */
	public void bannerList(String typeCamp, String typeBanner, HttpRequestListener requestListener) {
		JSONObject bodyObject = new JSONObject();
		try {
			bodyObject.put("type_camp", typeCamp);
			bodyObject.put("type_banner", typeBanner);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String request = generateRequestObject(bodyObject).toString();
		HttpClient client = new HttpClient(UrlManager.getInstance().getUrl(UrlManager.UrlKeys.NEW_PROMOTION) + "/api/banner/list");
		client.requestHttp(request, requestListener);
	}
	
	/**
	 * Maps null, "" and the literal text "null" to JSONObject.NULL so that they serialize as JSON
	 * null; any other string is returned as is.
	 */
	private static Object checkNull(String value) {
		return TextUtils.isEmpty(value) || TextUtils.equals("null", value)  ? JSONObject.NULL : value;
	}
	
	/**
	 * webviewType must be non-null because getValue is called on it. usePid is sent as "on" or
	 * "off" under "forced", and the pid travels as a string, not a number.
	 */
	public void apiVideoEnd(String videoKey, String pid, Promotion.PromotionWebviewType webviewType, boolean usePid, HttpRequestListener requestListener) {
		JSONObject bodyObject = new JSONObject();
		try {
			bodyObject.put("content_key", videoKey);
			bodyObject.put("pid", pid);
			bodyObject.put("type_webview", webviewType.getValue());
			bodyObject.put("forced", usePid ? "on" : "off");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String request = generateRequestObject(bodyObject).toString();
		HttpClient client = new HttpClient(UrlManager.getInstance()
				.getUrl(UrlManager.UrlKeys.NEW_PROMOTION) + "/video/end");
		client.requestHttp(request, requestListener);
	}

	/**
	 * Always sends pid 0. isUseCookies is unboxed for the "forced" flag, so null throws
	 * NullPointerException, which the JSONException catch does not handle.
	 */
	public void apiInit(String videoKey, Promotion.PromotionWebviewType webviewType, Boolean isUseCookies, HttpRequestListener requestListener) {
		JSONObject params = new JSONObject();
		try {
			params.put("content_key", videoKey);
			params.put("pid", 0);
			params.put("type_webview", webviewType.getValue());
			params.put("forced", isUseCookies ? "on" : "off");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String request = generateRequestObject(params).toString();
		HttpClient client = new HttpClient(UrlManager.getInstance().getUrl(UrlManager.UrlKeys.NEW_PROMOTION) + "/api/init");
		client.requestHttp(request, requestListener);
	}

	/**
	 * Sends close details in the promotion body; runtime is sent as given, with no unit
	 * conversion.
	 */
	public void apiVideoClose(int pid, String typeButton, String message, int runtime, HttpRequestListener requestListener) {
		JSONObject params = new JSONObject();
		try {
			params.put("pid", pid);
			params.put("type_video_close", typeButton);
			params.put("message", message);
			params.put("runtime", runtime);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String request = generateRequestObject(params).toString();
		HttpClient client = new HttpClient(UrlManager.getInstance().getUrl(UrlManager.UrlKeys.NEW_PROMOTION) + "/video/close");
		client.requestHttp(request, requestListener);
	}

	/**
	 * Path segment and log key values; LOG_CLICK is used in newsLogClickAPI's URL.
	 */
	public static final String LOG_OPEN = "log_open";
	public static final String LOG_CLICK = "log_click";

	/**
	 * Parses a banner-list reply. Every field keeps its default until parsing succeeds, so empty
	 * content leaves resultCode at -1 and the response counts as a failure.
	 */
	public static class BannerListResponse {
		public JSONObject jsonObject = null;
		public int count = -1;
		public int resultCode = -1;
		public String resultMessage = "";
		public JSONArray bannerList = null;

		/**
		 * The keys are read in order, count then result_code then banner. If "banner" is missing,
		 * result_code has already been set, but the catch resets it to -1 and stores the error
		 * text in resultMessage.
		 */
		public BannerListResponse(String content) {
			try {
				if (!TextUtils.isEmpty(content)) {
					jsonObject = new JSONObject(content);
					count = jsonObject.getInt("count");
					resultCode = jsonObject.getInt("result_code");
					resultMessage = jsonObject.optString("result_message");
					bannerList = jsonObject.getJSONArray("banner");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				bannerList = null;
				count = -1;
				resultCode = -1;
				resultMessage = "[Exception]" + e.getMessage();
			}
		}
		/**
		 * Only 200 counts as success, e.g. {"count":2,"result_code":200,"banner":[...]} succeeds,
		 * while 200 with no "banner" array does not, because the catch reset the code.
		 */
		public Boolean isSuccess() {
			return resultCode == 200;
		}

		public Boolean isFailure() {
			return !isSuccess();
		}
	}

	/**
	 * Parses a navigation reply into its "errors" array and its "result" object. Both stay null
	 * when the content is empty or not valid JSON.
	 */
	public static class NavigationResponse {
		public JSONObject resultObject = null;
		private JSONArray errors = null;
		private String originalJson = null;
		private JSONObject jsonObject = null;

		public NavigationResponse(String responseContent) {
			originalJson = responseContent;
			try {
				if (!TextUtils.isEmpty(responseContent)) {
					jsonObject = new JSONObject(originalJson);
					// opt lookups never throw, so a reply without these keys leaves them null
					// instead of failing the parse.
					errors = jsonObject.optJSONArray("errors");
					resultObject = jsonObject.optJSONObject("result");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Formats each key/value pair of every error object as "{key,value}" plus a newline, e.g.
		 * {"code":"x"} gives "{code,x}\n". A non-string value fails the cast and only that key is
		 * skipped. Returns "" when there is no errors array.
		 */
		public String getErrorsMessage() {
			if (errors == null) {
				return "";
			}

			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < errors.length(); i++) {
				JSONObject errObj = errors.optJSONObject(i);

				if (errObj != null) {
					Iterator<?> it = errObj.keys();
					while (it.hasNext()) {
						try {
							String key = (String) it.next();
							String value = (String) errObj.opt(key);
							builder.append("{" + key + "," + value + "}\n");
						} catch (Exception e) {
							// do it other errObj
						}
					}
				}
			}
			return builder.toString();
		}

		/**
		 * Success needs an "errors" array that is present and empty. A missing array, as from
		 * empty or unparseable content, counts as failure, and so does any error entry.
		 */
		public Boolean isSuccess() {
			if (this.errors != null && this.errors.length() == 0) {
				return true;
			}
			return false;
		}

		public Boolean isFailure() {
			return !isSuccess();
		}
	}

	/**
	 * Holds one menu entry parsed with opt lookups, so missing keys give 0 or "" and never throw.
	 * Nested icon and contents stay null when absent.
	 */
	public static class Menu {
		public int id = 0;
		public int order = 0;
		public Icon icon = null;
		public String title = "";
		public String promotionType = "";
		public String bannerType = "";
		public Contents contents = null;
		public int lastBannerUpdated = 0;
		public JSONObject jsonObject = null;

		/**
		 * The caller must pass a non-null object; it is kept as jsonObject for toString.
		 */
		public Menu(@NonNull JSONObject jsonObject) {
			this.jsonObject = jsonObject;
			id = jsonObject.optInt("id");
			order = jsonObject.optInt("order");
			title = jsonObject.optString("title");
			promotionType = jsonObject.optString("promotion_type");
			bannerType = jsonObject.optString("banner_type");
			lastBannerUpdated = jsonObject.optInt("last_banner_updated");
			JSONObject iconjson = jsonObject.optJSONObject("icon");
			if (iconjson != null) {
				icon = new Icon(iconjson);
			}

			JSONObject contentsjson = jsonObject.optJSONObject("contents");
			if (contentsjson != null) {
				contents = new Contents(contentsjson);
			}
		}

		/**
		 * Holds the contents block of a menu entry; missing keys become "".
		 */
		public static class Contents {
			public String area = "";
			public String link = "";
			public String accept = "";
			public JSONObject jsonObject = null;

			public Contents(@NonNull JSONObject jsonObject) {
				this.jsonObject = jsonObject;
				area = jsonObject.optString("area");
				link = jsonObject.optString("link");
				accept = jsonObject.optString("accept");
			}
		}

		/**
		 * Holds the three icon URLs or names of a menu entry; missing keys become "".
		 */
		public static class Icon {
			public String onLightDark = "";
			public String offLight = "";
			public String offDark = "";
			public JSONObject jsonObject = null;

			public Icon(@NonNull JSONObject jsonObject) {
				this.jsonObject = jsonObject;
				onLightDark = jsonObject.optString("on_light_dark");
				offLight = jsonObject.optString("off_light");
				offDark = jsonObject.optString("off_dark");
			}
		}

		/**
		 * Pretty-prints the stored JSON with an indent of 4; on a JSONException it returns "".
		 */
		@Override
		@NonNull
		public String toString() {
			String string = "";
			try {
				string = jsonObject.toString(4);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return string;
		}
	}

	/**
	 * Parses a click-log reply. Empty content is turned into a JSONException so that it takes the
	 * same logged path as bad JSON and leaves every field at its default.
	 */
	public static class ResponseNewsLogClick {
		public int result_code = -1;
		public String result_message = null;
		public String tail = null;
		public int id = 0;
		private String originalJson = null;

		public ResponseNewsLogClick(String responseContent) {
			originalJson = responseContent;
			try {
				if (TextUtils.isEmpty(responseContent)) {
					throw new JSONException("responseContent is null");
				}
				JSONObject jsonObject = new JSONObject(originalJson);
				// Keys are read in order with throwing getters, so a reply missing click_tail
				// keeps the parsed result_code and result_message while tail stays null and id
				// stays 0.
				result_code = jsonObject.getInt("result_code");
				result_message = jsonObject.getString("result_message");
				tail = jsonObject.getString("click_tail");
				id = jsonObject.getInt("click_id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Parses result_code and result_message. On any JSON error the fields keep -1 and null, and a
	 * missing result_message leaves result_code already set.
	 */
	public static class ResponseVideoEnd {
		public int result_code = -1;
		public String result_message = null;
		private String originalJson = null;
		
		public ResponseVideoEnd(String responseContent) {
			originalJson = responseContent;
			try {
				JSONObject jsonObject = new JSONObject(originalJson);
				result_code = jsonObject.getInt("result_code");
				result_message = jsonObject.getString("result_message");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same parsing and defaults as ResponseVideoEnd, for the video-close reply.
	 */
	public static class ResponseVideoClose {
		public int result_code = -1;
		public String result_message = null;
		private String originalJson = null;

		public ResponseVideoClose(String responseContent) {
			originalJson = responseContent;
			try {
				JSONObject jsonObject = new JSONObject(originalJson);
				result_code = jsonObject.getInt("result_code");
				result_message = jsonObject.getString("result_message");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same pattern as ResponseReviewClick: empty content is routed into the JSONException catch
	 * and both fields keep their defaults.
	 */
	public static class ResponseMoregamesClick {
		public int result_code = -1;
		public String result_message = null;
		private String originalJson = null;
		
		public ResponseMoregamesClick(String responseContent) {
			originalJson = responseContent;
			try {
				if (TextUtils.isEmpty(responseContent)) {
					throw new JSONException("responseContent is null");
				}
				JSONObject jsonObject = new JSONObject(originalJson);
				result_code = jsonObject.getInt("result_code");
				result_message = jsonObject.getString("result_message");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Parses the more-games reply with opt lookups, so a valid JSON reply never fails part-way.
	 * The label fields are only filled when a "label" object is present.
	 */
	public static class ResponseMoregames {
		public int result_code = -1;
		public String result_message = null;
		public String url = null;
		public String language = null;
		
		public String label_msg = null;

		public final String key_more = "more";
		public String label_more = null;
		public final String key_close = "close";
		public String label_close = null;
		public final String key_cancel = "cancel";
		public String label_cancel = null;

		private String originalJson = null;
		
		public ResponseMoregames(String responseContent) {
			originalJson = responseContent;
			try {
				if (TextUtils.isEmpty(responseContent)) {
					throw new JSONException("responseContent is null");
				}
				JSONObject jsonObject = new JSONObject(originalJson);
				// optInt gives 0 for a missing result_code, so a JSON reply without it reads as 0,
				// not as the -1 default kept for empty or bad content.
				result_code = jsonObject.optInt("result_code");
				result_message = jsonObject.optString("result_message");
				url = jsonObject.optString("url");
				
				// Without a "label" object every label field stays null; the fallback texts below
				// apply only to keys missing inside an existing label object.
				JSONObject jsonLabel = jsonObject.optJSONObject("label");
				if (jsonLabel != null) {
					// E.g. a label object without "msg" yields "Exit?", and one without "close"
					// yields "close".
					label_msg = jsonLabel.optString("msg", "Exit?");
					
					label_more = jsonLabel.optString("more", "more");
					label_close = jsonLabel.optString("close", "close");
					label_cancel = jsonLabel.optString("cancel", "cancel");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public String toString() {
			return "result_code=" + result_code + ", result_message="
					+ result_message + "url="+url+"label:{label_msg="+label_msg+"label_more="+label_more+"label_close="+label_close+"label_cancel="+label_cancel+"}";
					
		}
	}
	
	/**
	 * Parses the review-click reply. Empty content is routed into the catch, and a missing
	 * result_message leaves result_code already set.
	 */
	public static class ResponseReviewClick {
		public int result_code = -1;
		public String result_message = null;
		private String originalJson = null;
		
		public ResponseReviewClick(String responseContent) {
			originalJson = responseContent;
			try {
				if (TextUtils.isEmpty(responseContent)) {
					throw new JSONException("responseContent is null");
				}
				JSONObject jsonObject = new JSONObject(originalJson);
				result_code = jsonObject.getInt("result_code");
				result_message = jsonObject.getString("result_message");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Parses the review reply. The URL and labels are only read when state is 1; any other state
	 * leaves them null.
	 */
	public static class ResponseReview {
		public int result_code = -1;
		public String result_message = null;
		public int state = -1;
		
		public String url = null;
		public String language = null;
		
		public String label_title = null;
		public String label_msg = null;

		public final String key_ok = "ok";
		public String label_ok = null;
		public final String key_no = "no";
		public String label_no = null;
		public final String key_next = "next";
		public String label_next = null;
		
		private String originalJson = null;
		
		public ResponseReview(String responseContent) {
			originalJson = responseContent;
			try {
				if (TextUtils.isEmpty(responseContent)) {
					throw new JSONException("responseContent is null");
				}
				JSONObject jsonObject = new JSONObject(originalJson);
				result_code = jsonObject.optInt("result_code");
				result_message = jsonObject.optString("result_message");
				// optInt gives 0 when "state" is missing, so such a reply skips the URL and label
				// block.
				state = jsonObject.optInt("state");
				if (state == 1) {
					url = jsonObject.optString("url");
					JSONObject jsonLabel = jsonObject.optJSONObject("label");
					if (jsonLabel != null) {
						label_title = jsonLabel.optString("title");
						label_msg = jsonLabel.optString("msg");

						// The fallbacks apply only inside an existing label object; a missing key
						// gives the key name itself, e.g. no "ok" gives "ok".
						label_ok = jsonLabel.optString("ok", "ok");
						label_no = jsonLabel.optString("no", "no");
						label_next = jsonLabel.optString("next", "next");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Includes the URL and labels only when state is 1, the same condition the constructor
		 * uses to fill them.
		 */
		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("result_code=");
			builder.append(result_code);
			builder.append(", result_message=");
			builder.append(result_message);
			builder.append(", state=");
			builder.append(state);
			if (state == 1) {
				builder.append("url=");
				builder.append(url);
				builder.append("label:{");
				builder.append("label_title=");
				builder.append(label_title);
				builder.append("label_msg=");
				builder.append(label_msg);
				builder.append("label_ok=");
				builder.append(label_ok);
				builder.append("label_no=");
				builder.append(label_no);
				builder.append("label_next");
				builder.append(label_next);
				builder.append("}");
			}
			return builder.toString();
		}
	}

	/**
	 * Parses the init reply into webview entries and banner image lists. result_code and count are
	 * primitives, so they read 0 until parsed, not -1 as in the other response classes.
	 */
	public static class ResponseInit {
		
		public String rawdata = null;
		public int result_code;
		public String result_message;
		public int count;
		public ArrayList<WebviewInfo> webview_infos = new ArrayList<WebviewInfo>();
		public ArrayList<BannerImageInfo> image_list = new ArrayList<>();
		public boolean useCutout = false;

		public ResponseInit(String rawDataJson) {
			this.rawdata = rawDataJson;
			try {
				JSONObject jobj = new JSONObject(this.rawdata);
				result_code = jobj.getInt("result_code");
				result_message = jobj.getString("result_message");
				count = jobj.getInt("count");
				// A parse side effect: a present use_cutout flag is also written into
				// Configuration, so building this object changes global state.
				if (jobj.has("use_cutout")) {
					useCutout = jobj.getBoolean("use_cutout");
					Configuration.setUseCutout(useCutout);
				}

				// Entries are added in array order. A non-object element throws, which stops the
				// remaining entries and the image list, while entries added earlier are kept.
				JSONArray jarray = jobj.optJSONArray("webview");
				if (jarray != null) {
					for (int i = 0; i < jarray.length(); i++) {
						WebviewInfo info = new WebviewInfo(jarray.getJSONObject(i));
						webview_infos.add(info);
					}
				}

				// Parsed only after the webview array succeeds, since both loops share one try
				// block.
				JSONArray imageJArray = jobj.optJSONArray("banner_image_list");
				if (imageJArray != null) {
					for (int i = 0; i < imageJArray.length(); i++) {
						BannerImageInfo info = new BannerImageInfo(imageJArray.getJSONObject(i));
						image_list.add(info);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Lists only the webview entries; image_list and useCutout are not included.
		 */
		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();

			builder.append("result_code=");
			builder.append(result_code);
			builder.append(", result_message=");
			builder.append(result_message);
			builder.append(", count_webview=");
			builder.append(count);
			builder.append(", webview=[");
			for (int i = 0; i < (webview_infos == null ? 0 : webview_infos.size()); i++) {
				if (i > 0)builder.append(", ");
				builder.append("{");
				builder.append(webview_infos.get(i).toString());
				builder.append("}");
			}
			builder.append("]");
			return builder.toString();
		}

		/**
		 * Holds the "use" flag of a web banner; it stays 0 when the key is missing or not an
		 * integer.
		 */
		public static class WebBanner {
			public int use = 0;

			public WebBanner(JSONObject jobj) {
				try {
					use = jobj.getInt("use");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public String toString() {
				return "use=" + use;
			}
		}

		/**
		 * Holds one webview entry parsed with opt lookups. Missing strings become "", missing
		 * numbers 0, and nested objects stay null when absent.
		 */
		public static class WebviewInfo {
			
			public String rawdata = null;
			public String url = null;
			public String type_webview = null;
			public String content_key = null;
			public int pid = 0;
			public int state = 0;
			public Badge badge = null;
			public String style = null;
			public ViewAppearance appearance = null;
			public BannerDetail banner_detail = null;
			public WebBanner web_banner = null;
			
			public WebviewInfo(JSONObject jobj) {
				// The raw JSON of the entry is kept as rawdata.
				rawdata = jobj.toString();
				
				url = jobj.optString("url");
				type_webview = jobj.optString("type_webview");
				content_key = jobj.optString("content_key");
				pid = jobj.optInt("pid");
				state = jobj.optInt("state");

				JSONObject jbadge = jobj.optJSONObject("badge");
				// Nested parsers are only built for JSON objects; any other value under the key
				// leaves the field null.
				badge = jbadge != null ? new Badge(jbadge) : null;

				style = jobj.optString("style");

				JSONObject jappearance = jobj.optJSONObject("appearance");
				appearance = jappearance != null ? new ViewAppearance(jappearance) : null;

				JSONObject bannerDetailJson = jobj.optJSONObject("banner_detail");
				banner_detail = bannerDetailJson != null ? new BannerDetail(bannerDetailJson) : null;
				JSONObject webBannerJson = jobj.optJSONObject("web_banner");
				web_banner = webBannerJson != null ? new WebBanner(webBannerJson) : null;
			}

			@Override
			public String toString() {
				StringBuilder builder = new StringBuilder();
				
				builder.append("url_landing=");
				builder.append(url);
				builder.append(", type_webview=");
				builder.append(type_webview);
				builder.append(", content_key=");
				builder.append(content_key);
				builder.append(", pid=");
				builder.append(pid);
				builder.append(", state_activation=");
				builder.append(state);
				builder.append(", badge={");
				builder.append(badge != null ? badge.toString() : null);
				builder.append("}, style=");
				builder.append(style);
				builder.append(", appearance={");
				builder.append(appearance != null ? appearance.toString() : null);
				builder.append("}");
				
				return builder.toString();
			}
			
			/**
			 * Holds a badge type and two integer times; the keys are read in order, so a missing
			 * startdate also leaves expire at 0.
			 */
			public static class Badge {

				public String rawdata = null;
				public String type_badge;
				public int startdate;
				public int expire;

				public Badge(JSONObject jobj) {
					rawdata = jobj.toString();
					try {
						type_badge = jobj.getString("type_badge");
						startdate = jobj.getInt("startdate");
						expire = jobj.getInt("expire");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public String toString() {
					return "type_badge=" + type_badge
							+ ", startdate=" + startdate + ", expire=" + expire;
				}
			}
			
			/**
			 * Holds the view appearance; each colour keeps its built-in default unless the reply
			 * provides that key.
			 */
			public static class ViewAppearance {

				public String rawdata = null;
				public String type;
				public String frame_color = "#ff9030";
				public String navbar_color = "#ba9d81";
				public String navbar_button_inactive_color = "#f9f9f9";
				
				public ViewAppearance(JSONObject jobj) {
					rawdata = jobj.toString();
					try {
						// "type" is read first with a throwing getter, so if it is missing all
						// three colours keep their defaults even when the reply has them.
						type = jobj.getString("type");

						if (jobj.has("frame_color")) {
							frame_color = jobj.getString("frame_color");
						}

						if (jobj.has("navbar_color")) {
							navbar_color = jobj.getString("navbar_color");
						}

						if (jobj.has("navbar_button_inactive_color")) {
							navbar_button_inactive_color = jobj.getString("navbar_button_inactive_color");
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public String toString() {
					return "type=" + type + ", frame_color=" + frame_color
							+ ", navbar_color=" + navbar_color + ", navbar_button_inactive_color=" + navbar_button_inactive_color;
				}
			}
		}

		/**
		 * Holds the banner details; newsLogAPI reads bucket_number from here.
		 */
		public static class BannerDetail {
			public String rawdata = null;
			public int bucket_number = 0;
			public String image_Url = null;
			public String banner_link = null;
			public String type_link = null;
			public Eventperiod eventperiod = null;
			
			public BannerDetail(JSONObject jobj) {
				rawdata = jobj.toString();
				try {
					// Throwing getters in order: if "image" is missing, bucket_number is set but
					// the link fields and eventperiod stay null.
					bucket_number = jobj.getInt("bucket_number");
					image_Url = jobj.getString("image");
					banner_link = jobj.getString("link");
					type_link = jobj.getString("type_link");
					JSONObject eventObj = jobj.optJSONObject("event_period");
					if(eventObj != null)
						eventperiod = new Eventperiod(eventObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public String toString() {
				return "bucket_number=" + bucket_number + ", image_Url=" + image_Url
						+ ", banner_link=" + banner_link + ", type_link=" + type_link + ", eventperiod=" + eventperiod;
			}
			
			/**
			 * Holds an event period. visiable defaults to "n", and the text fields are only read
			 * when it equals "y".
			 */
			public static class Eventperiod {
				public String visiable = "n";
				public String period_text = null;
				public String message = null;
				public String time = null;
				
				public Eventperiod(JSONObject jobj) {
					try {
						visiable = jobj.getString("visiable");
						// When visiable is "y", a missing "text" throws and leaves message and
						// time null; message and time themselves fall back to "" through
						// optString.
						if(android.text.TextUtils.equals("y", visiable)){
							period_text = jobj.getString("text");
							message = jobj.optString("message");
							time = jobj.optString("time");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * Groups the images for one pid. A missing pid throws before the images are read, leaving
		 * image_urls empty.
		 */
		public static class BannerImageInfo {
			public int pid = 0;
			public ArrayList<BannerImage> image_urls = new ArrayList<>();

			public BannerImageInfo(JSONObject jobj) {
				try {
					pid = jobj.getInt("pid");
					JSONArray imageJArray = jobj.optJSONArray("images");
					if (imageJArray != null) {
						// Images are added in order, and a non-object element stops the loop while
						// keeping those already added.
						for (int i = 0; i < imageJArray.length(); i++) {
							BannerImage info = new BannerImage(imageJArray.getJSONObject(i));
							image_urls.add(info);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			/**
			 * Holds one image URL and its bucket_number; a missing url leaves both fields at their
			 * defaults.
			 */
			public static class BannerImage {
				public String url = null;
				public int bucket_number;

				public BannerImage(JSONObject jobj) {
					try {
						url  = jobj.getString("url");
						bucket_number  = jobj.getInt("bucket_number");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		}
	}
}

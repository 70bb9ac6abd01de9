/*
 * Builds JSON request bodies from MercuryData values, ModuleData device data and popup overrides
 * held on Mercury, POSTs them over HttpURLConnection, and returns the response body as a String or
 * null. The four methods that return a result share one pattern. Each reads the stored
 * "mercury_rq" timeout from NetworkTimeoutProperties and seeds a NetworkTimeChecker with it. Each
 * then loops while the checker allows and, after a completed read, writes the measured request
 * time back under "mercury_rq", so every later request starts from the latest timing.
 * processNetworkTask and processNetworkTaskWithData first call processNetworkTaskCpi, which posts
 * only when the app version saved in MercuryProperties differs from the current one. The
 * banner-info method hands its body to HttpClient and delivers the reply through a listener
 * instead.
 */
package com.daldavel.module.mercury;

import android.text.TextUtils;

import com.daldavel.module.manager.ModuleData;
import com.daldavel.module.manager.NetworkTimeChecker;
import com.daldavel.module.manager.NetworkTimeoutProperties;
import com.galvivo.v1.base.HttpClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only the target URL for processNetworkTask; every other method takes its URL from an
 * argument or from a Mercury getter, so one instance can serve all request kinds.
 */
public class MercuryNetwork {	
	/**
	 * Stays null until setServer is called; processNetworkTask then fails at new URL(null) with
	 * MalformedURLException, which the generic catch turns into a null result.
	 */
	private String SERVER = null;
	
	
	/**
	 * Returns the response body or null, though the declared type is Object. mercuryRequestType
	 * picks the key set: -1 and -2 use plain keys, and -3 to -6 use "mq_"-prefixed keys. Any other
	 * value leaves the map empty, so only cookies and the timezone are posted. mercuryShowType
	 * affects the "act" value and is sent as "showtype" only for -1 and -2.
	 */
	public Object processNetworkTask(int mercuryRequestType, int mercuryShowType)
	{
		Mercury.logger.d("Mercury", "processNetwork. mercuryRequestType & mercuryShowType : " + mercuryRequestType + " & " + mercuryShowType);
		// Runs synchronously and its result is ignored; when the app version changed it does its
		// own network round trip with retries before this request starts.
		processNetworkTaskCpi();
		
		HashMap<String, String> map = new HashMap<String, String>();
		// Set only in the -3 to -6 branch; it chooses whether the timezone goes under
		// "mq_timezone" or "timezone".
		boolean bCapitalKey = false;
		switch (mercuryRequestType) {
			case -1:
			{			
				String uid = MercuryData.get(10);
				// Treats an empty uid the same as a missing one, so both reach the map as null.
				if (TextUtils.isEmpty(uid)) uid = null;
				map.put("uid", uid);
			}
			// falls through to add the common fields
			case -2:
			{
				map.put("appid", MercuryData.get(1));
				map.put("did", MercuryData.get(12));
				map.put("lan", MercuryData.get(3));
				map.put("con", MercuryData.get(4));
				
				map.put("width", MercuryData.get(14));
				map.put("height", MercuryData.get(15));
				
				map.put("devicetype", MercuryData.get(5));
				map.put("appver", MercuryData.get(7));
				map.put("osver", MercuryData.get(6));
				map.put("libver", Constants.Version);
				
				String act = MercuryData.get(16);
				// The -1 check is needed because -2 also runs this block. Example: stored act
				// "init", image loader initialized, type -1, showType -3 gives "banner_detail".
				// With showType -9 it stays "init", and with type -2 it also stays "init".
				if (act != null && act.equals("init") && Mercury.getImageLoaderInitState() && mercuryRequestType == -1) {
					if(mercuryShowType == -9) {
						map.put("act", MercuryData.get(16));
					}
					else {
						map.put("act", "banner_detail");
					}
				}
				else
	 				map.put("act", MercuryData.get(16));
				
				map.put("uidcheckmsg", MercuryData.get(17));
				
				// Only null is replaced with "-703" here; an empty string is sent as is, unlike
				// the mq branch, which uses isEmpty.
				String vid = MercuryData.get(18);
				if(vid == null)
					map.put("vid", "-703");
				else
					map.put("vid", vid);
				
				map.put("additionalInfo", MercuryData.get(19));
				
				map.put("mcc", MercuryData.get(20));
				map.put("mnc", MercuryData.get(21));
				// Fields wrapped in isEmpty become "" when null or empty; unwrapped ones such as
				// hive_country and mcc pass through as read, possibly null.
				map.put("server_id", TextUtils.isEmpty(MercuryData.get(23)) ? "" : MercuryData.get(23));
				map.put("hive_country", MercuryData.get(24));
				map.put("device_country", TextUtils.isEmpty(MercuryData.get(25)) ? "" : MercuryData.get(25));
				map.put("language", TextUtils.isEmpty(MercuryData.get(3)) ? "" : MercuryData.get(3));
				map.put("game_language", !TextUtils.isEmpty(MercuryData.get(26)) ? MercuryData.get(26) : "");
				map.put("advertising_id", MercuryData.get(27));
				map.put("imei", MercuryData.get(28));
			    map.put("is_limit_ad_tracking", MercuryData.get(29));
				
				map.put("is_url_encode", "Y");
				
				break;
			}
			// The four popup request types share one key set. A non-empty override on Mercury
			// (strDidForPopup, strUidForPopup, strVidForPopup) wins over the MercuryData value.
			case -6:
			case -5:
			case -4:
			case -3:
			{
				map.put("mq_appid", MercuryData.get(1));
				
				//did 다른 값 있을 때
				if(TextUtils.isEmpty(Mercury.strDidForPopup))
					map.put("mq_did", MercuryData.get(12));
				else
					map.put("mq_did", Mercury.strDidForPopup);
				
				//uid 다른 값 있을 때
				if(TextUtils.isEmpty(Mercury.strUidForPopup))
					map.put("mq_uid", MercuryData.get(10));
				else
					map.put("mq_uid", Mercury.strUidForPopup);
				
				//vid 다른 값 있을 때
				if(TextUtils.isEmpty(Mercury.strVidForPopup))
				{
		    		// Despite its name, this local holds MercuryData.get(18), the slot the -1/-2
		    		// branch sends as vid; a null or empty value becomes "-703".
		    		String uid = MercuryData.get(18);
		    		if(TextUtils.isEmpty(uid))
		    			map.put("mq_vid", "-703");
		    		else
		    			map.put("mq_vid", uid);
				}
				else
					map.put("mq_vid", Mercury.strVidForPopup);
				
				map.put("mq_devicetype", MercuryData.get(5));
				map.put("mq_lan", MercuryData.get(3));
				map.put("mq_con", MercuryData.get(4));
				
				map.put("mq_osver", MercuryData.get(6));
				map.put("mq_libver", Constants.Version);
				map.put("mq_appver", MercuryData.get(7));
				// Receives the same MercuryData.get(7) value as mq_appver.
				map.put("mq_appvercode", MercuryData.get(7));
				map.put("mq_server_id", TextUtils.isEmpty(MercuryData.get(23)) ? "" : MercuryData.get(23));
				map.put("mq_hive_country", MercuryData.get(24));
				map.put("mq_device_country", TextUtils.isEmpty(MercuryData.get(25)) ? "" : MercuryData.get(25));
				map.put("mq_language", TextUtils.isEmpty(MercuryData.get(3)) ? "" : MercuryData.get(3));
				map.put("mq_game_language", !TextUtils.isEmpty(MercuryData.get(26)) ? MercuryData.get(26) : "");
				map.put("mq_advertising_id", MercuryData.get(27));
				map.put("mq_imei", MercuryData.get(28));
			    map.put("mq_is_limit_ad_tracking", MercuryData.get(29));
				
				map.put("mq_is_url_encode", "Y");
				
				// Only -4 and -6 add a button type, read from MercuryPopupDialog.instance with
				// index 0 or 1. That instance must be set for these types, since no try guards
				// this call and an exception here leaves the method.
				switch(mercuryRequestType)
				{
					case -4:
						map.put("mq_buttontype", MercuryPopupDialog.instance.getUserInput(0));
						break;
						
					case -6:
						map.put("mq_buttontype", MercuryPopupDialog.instance.getUserInput(1));
						break;
					
				}
				
				// Only -3 and -5 add the screen orientation, so -3 gets orient, -4 button 0, -5
				// orient, -6 button 1.
				switch(mercuryRequestType)
				{
					case -5:
					case -3:
						map.put("mq_orient", String.valueOf(Mercury.instance.getScreenOrientation()));
						break;
				}
				bCapitalKey = true;
				break;
			}
				
		}
		
		// Copies the string map into JSON; the non-string values (cookies, timezone, showtype) are
		// added afterward because the map holds only strings.
		JSONObject json = new JSONObject(map);
		try {
			// If reading cookies fails, the error is printed and the request still goes out
			// without a cookies key.
			json.put("cookies", ModuleData.getInstance(Mercury.getMercuryActivity()).getCookiesTypeDataToProp());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// JSONObject.NULL keeps the timezone key present with an explicit JSON null when no
		// timezone is known.
		Object timeZone = MercuryData.getTimezone();
		if (bCapitalKey)
		{
			try {
				json.put("mq_timezone", timeZone != null ? timeZone : JSONObject.NULL);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else
		{
			try {
				json.put("timezone", timeZone != null ? timeZone : JSONObject.NULL);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if(mercuryRequestType == -1 || mercuryRequestType == -2) {
			try {
				json.put("showtype", mercuryShowType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		String strDataSet = json.toString();
		if (strDataSet == null) {
			return null;
		}
		Mercury.logger.d("Mercury", "processNetwork : " + json.toString());
		int nTimeoutToWait;
		// A missing "mercury_rq" starts from NetworkTimeChecker.MIN_TIME_TO_WAIT; a stored
		// non-numeric value would throw NumberFormatException out of this method, since parseInt
		// is outside any try.
		NetworkTimeoutProperties.loadProperties();
		if(NetworkTimeoutProperties.getProperty("mercury_rq") == null){
			nTimeoutToWait = (int)NetworkTimeChecker.MIN_TIME_TO_WAIT;
		}else{
			nTimeoutToWait = Integer.parseInt(NetworkTimeoutProperties.getProperty("mercury_rq"));
		}
		
		// The checker drives both the loop (shouldRetry, stopRetry) and the per-attempt timeout
		// (getTimeToWait).
		NetworkTimeChecker networkTimeChecker = new NetworkTimeChecker(3, nTimeoutToWait);
		HttpURLConnection conn = null;
		URL url = null;
		
		InputStream is = null;
		OutputStream os = null;
		
		String strResponseString = null;
		int nResponseCode = 0;
		String strResponseMessage = null;
		
		long lStartTime = 0;
		int nRequestTime = 0;

		// Outcomes per attempt: a full read breaks with the body. A SocketTimeoutException calls
		// errorOccured and loops again unless that throws. Any other exception stops at once with
		// null and leaves the stored timeout unchanged. If shouldRetry turns false, the result
		// stays null, because the body is assigned only on success.
		while (networkTimeChecker.shouldRetry()) {
			// Reset on every attempt so the elapsed time saved later covers only the last attempt,
			// not earlier timeouts.
			lStartTime = System.currentTimeMillis();
			try {
				url = new URL(SERVER);
				
				Mercury.logger.d("Mercury", "openConnection with url :" + SERVER);
				conn = (HttpURLConnection) url.openConnection();
				
				// The custom verifier accepts a host only when the SSL session is still valid and
				// the platform default verifier also accepts it; it logs each check.
				if (conn instanceof HttpsURLConnection)
				{
					((HttpsURLConnection)conn).setHostnameVerifier(new HostnameVerifier() {
					     public boolean verify(String hostname, SSLSession session) {
					    	Mercury.logger.d("verify");
					         return session.isValid() && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
					     }
					 });
				}

				// Method, flags and both timeouts must be set before getOutputStream, which opens
				// the connection and fixes these settings.
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				
				int nConnectTimeout = (int)networkTimeChecker.getTimeToWait();
				Mercury.logger.d("Mercury", "MercuryNetwork processNetworkTask timeout time : " + nConnectTimeout);
				// Connect and read timeouts both use the checker's wait time.
				conn.setConnectTimeout(nConnectTimeout);
				conn.setReadTimeout(nConnectTimeout);
				
				os = conn.getOutputStream();
				// getBytes() encodes with the platform default charset, which is UTF-8 on Android.
				os.write(strDataSet.getBytes());
				os.close();

				// No status check follows; for an HTTP error status, getInputStream throws
				// IOException, which the generic catch turns into a null result without retry.
				nResponseCode = conn.getResponseCode();
				strResponseMessage = conn.getResponseMessage();
				is = conn.getInputStream();
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[8096];
				int read;	
				
				// read returns -1 at end of stream, which ends the loop; the > 0 test also ends it
				// on a zero-length read.
				while ((read = is.read(buffer)) > 0)
					baos.write(buffer, 0, read);

				strResponseString = baos.toString();
				Mercury.logger.d("Mercury", "response code, msg, string : " 
												+ nResponseCode + "," 
												+ strResponseMessage + "," 
												+ strResponseString);
				
				// Example: an attempt taking 850 ms calls setTimeToWait(850), and whatever
				// getTimeToWait then reports is stored as "mercury_rq" for the next request from
				// any method here.
				nRequestTime = (int)(System.currentTimeMillis() - lStartTime);
				networkTimeChecker.setTimeToWait(nRequestTime);
				NetworkTimeoutProperties.setProperty("mercury_rq", String.valueOf(networkTimeChecker.getTimeToWait()));
				NetworkTimeoutProperties.storeProperties();
				
				networkTimeChecker.stopRetry();
				break;
			} catch (SocketTimeoutException e) {
				Mercury.logger.d("Mercury", "SocketTimeoutException : " + e.toString());
				try {
					// If errorOccured returns normally, control falls out of the catch and the
					// while condition decides whether another attempt runs with the checker's
					// current wait time.
					networkTimeChecker.errorOccured();
				} catch (Exception e1) {
					Mercury.logger.d("Mercury", "MercuryNetwork processNetworkTask Exception e1 " + e1.toString());
					// When the checker refuses more attempts by throwing, the duration of the
					// timed-out attempt is still stored as the new "mercury_rq" seed.
					nRequestTime = (int)(System.currentTimeMillis() - lStartTime);
					networkTimeChecker.setTimeToWait(nRequestTime);
					NetworkTimeoutProperties.setProperty("mercury_rq", String.valueOf(networkTimeChecker.getTimeToWait()));
					NetworkTimeoutProperties.storeProperties();
					
					networkTimeChecker.stopRetry();
					strResponseString = null;
					break;
				}
			} catch (Exception e) {
				// Covers malformed URLs, connection failures and error-status reads; these end the
				// loop without retry and without touching the stored timeout.
				Mercury.logger.d("Mercury", "RuntimeException : " + e.toString());
				networkTimeChecker.stopRetry();
				strResponseString = null;
				break;
			} finally {	
				// Runs after every attempt, including successful ones, so each retry opens a fresh
				// connection.
				if (conn != null) {
					Mercury.logger.d("Mercury", "connection is not null. so try to disconnect.");
					conn.disconnect();
				}
			}
		}
		
		return (strResponseString != null ? strResponseString : null);
	}

	/**
	 * Skips the request when the stored "mercuryDownloadInfoVersion" equals the current app
	 * version. Otherwise it posts ModuleData device fields to Mercury.getCpiServerURL() with the
	 * same retry loop. The version is saved only after HTTP 200, so any failure makes the next
	 * caller send again. It returns the body or null, and also null when skipped.
	 */
	public Object processNetworkTaskCpi()
	{
		Mercury.logger.d("Mercury", "processNetworkTaskCpi");
		
		// Requires Mercury.getMercuryActivity() to be non-null; nothing here guards against a null
		// activity.
		MercuryProperties.loadProperties(Mercury.getMercuryActivity().getApplicationContext());
		String appVersion = MercuryProperties.getProperty("mercuryDownloadInfoVersion");
		if(TextUtils.isEmpty(appVersion) == false){
			if(appVersion.equals(ModuleData.getInstance(Mercury.getMercuryActivity()).getAppVersion())){
				Mercury.logger.d("Mercury", "processNetworkTaskCpi, app version is not changed");
				return null;
			}else {
				Mercury.logger.d("Mercury", "processNetworkTaskCpi, app version : " + appVersion);
			}
		}else {
			Mercury.logger.d("Mercury", "processNetworkTaskCpi, app version is empty");
		}
		
		JSONObject json = new JSONObject();
		
		try {
			json.put("appid", ModuleData.getInstance(Mercury.getMercuryActivity()).getAppID());
			json.put("did", ModuleData.getInstance(Mercury.getMercuryActivity()).getDID());
			json.put("device", ModuleData.getInstance(Mercury.getMercuryActivity()).getDeviceModel());
			json.put("os_version", ModuleData.getInstance(Mercury.getMercuryActivity()).getOSVersion());
			json.put("referrer", ModuleData.getInstance(Mercury.getMercuryActivity()).getReferrer());
			json.put("game_language", ModuleData.getInstance(Mercury.getMercuryActivity()).getGameLanguage());
			json.put("device_language", ModuleData.getInstance(Mercury.getMercuryActivity()).getLanguage());
			json.put("hive_country", ModuleData.getInstance(Mercury.getMercuryActivity()).getHiveCountry());
			json.put("imei", ModuleData.getInstance(Mercury.getMercuryActivity()).getDeviceID());
			json.put("advertising_id", ModuleData.getInstance(Mercury.getMercuryActivity()).getSyncAdvertisingID());
			json.put("vid_type", "v1");
			
			// Any exception during the puts is only printed; the fields put so far are still
			// posted.
			json = ModuleData.getInstance(Mercury.getMercuryActivity()).addNetworkDataFromJson(json);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		String strDataSet = json.toString();
		if (strDataSet == null) {
			return null;
		}
		
		String strServerURL = Mercury.getCpiServerURL();
		Mercury.logger.d("Mercury", "processNetworkTaskCpi request DataSet : " + json.toString());
		int nTimeoutToWait;
		// Same timeout seeding and retry loop as processNetworkTask, but aimed at the CPI server
		// URL.
		NetworkTimeoutProperties.loadProperties();
		if(NetworkTimeoutProperties.getProperty("mercury_rq") == null){
			nTimeoutToWait = (int)NetworkTimeChecker.MIN_TIME_TO_WAIT;
		}else{
			nTimeoutToWait = Integer.parseInt(NetworkTimeoutProperties.getProperty("mercury_rq"));
		}
		
		NetworkTimeChecker networkTimeChecker = new NetworkTimeChecker(3, nTimeoutToWait);
		HttpURLConnection conn = null;
		URL url = null;
		
		InputStream is = null;
		OutputStream os = null;
		
		String strResponseString = null;
		int nResponseCode = 0;
		String strResponseMessage = null;
		
		long lStartTime = 0;
		int nRequestTime = 0;

		while (networkTimeChecker.shouldRetry()) {
			lStartTime = System.currentTimeMillis();
			try {
				url = new URL(strServerURL);
				
				Mercury.logger.d("Mercury", "openConnection with url :" + strServerURL);
				conn = (HttpURLConnection) url.openConnection();
				
				if (conn instanceof HttpsURLConnection)
				{
					((HttpsURLConnection)conn).setHostnameVerifier(new HostnameVerifier() {
					     public boolean verify(String hostname, SSLSession session) {
					    	Mercury.logger.d("verify");
					         return session.isValid() && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
					     }
					 });
				}

				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				
				int nConnectTimeout = (int)networkTimeChecker.getTimeToWait();
				Mercury.logger.d("Mercury", "MercuryNetwork processNetworkTaskCpi timeout time : " + nConnectTimeout);
				conn.setConnectTimeout(nConnectTimeout);
				conn.setReadTimeout(nConnectTimeout);
				
				os = conn.getOutputStream();
				os.write(strDataSet.getBytes());
				os.close();

				nResponseCode = conn.getResponseCode();
				strResponseMessage = conn.getResponseMessage();
				is = conn.getInputStream();
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[8096];
				int read;	
				
				while ((read = is.read(buffer)) > 0)
					baos.write(buffer, 0, read);

				strResponseString = baos.toString();
				Mercury.logger.d("Mercury", "response code, msg, string : " 
												+ nResponseCode + "," 
												+ strResponseMessage + "," 
												+ strResponseString);
				
				nRequestTime = (int)(System.currentTimeMillis() - lStartTime);
				networkTimeChecker.setTimeToWait(nRequestTime);
				NetworkTimeoutProperties.setProperty("mercury_rq", String.valueOf(networkTimeChecker.getTimeToWait()));
				NetworkTimeoutProperties.storeProperties();
				
				networkTimeChecker.stopRetry();
				
				// Checked after stopRetry and before break. A non-200 reply that still returns a
				// body does not save the version, so the report repeats on the next call.
				if (nResponseCode == 200)
				{
					// Reloads before writing so the single key is set on top of the latest stored
					// properties rather than the copy loaded at the method start.
					MercuryProperties.loadProperties(Mercury.getMercuryActivity().getApplicationContext());
					MercuryProperties.setProperty("mercuryDownloadInfoVersion", ModuleData.getInstance(Mercury.getMercuryActivity()).getAppVersion());
					MercuryProperties.storeProperties(Mercury.getMercuryActivity().getApplicationContext());
					Mercury.logger.d("Mercury", "processNetworkTaskCpi, save app version");
				}
				break;
			} catch (SocketTimeoutException e) {
				Mercury.logger.d("Mercury", "SocketTimeoutException : " + e.toString());
				try {
					networkTimeChecker.errorOccured();
				} catch (Exception e1) {
					Mercury.logger.d("Mercury", "MercuryNetwork processNetworkTaskCpi Exception e1 " + e1.toString());
					nRequestTime = (int)(System.currentTimeMillis() - lStartTime);
					networkTimeChecker.setTimeToWait(nRequestTime);
					NetworkTimeoutProperties.setProperty("mercury_rq", String.valueOf(networkTimeChecker.getTimeToWait()));
					NetworkTimeoutProperties.storeProperties();
					
					networkTimeChecker.stopRetry();
					strResponseString = null;
					break;
				}
			} catch (Exception e) {
				Mercury.logger.d("Mercury", "RuntimeException : " + e.toString());
				networkTimeChecker.stopRetry();
				strResponseString = null;
				break;
			} finally {	
				if (conn != null) {
					Mercury.logger.d("Mercury", "connection is not null. so try to disconnect.");
					conn.disconnect();
				}
			}
		}
		
		return (strResponseString != null ? strResponseString : null);
	}

	/**
	 * Builds nested user, game and promotion objects and passes them to HttpClient; this method
	 * has no timeout or retry logic of its own, and the reply reaches the caller only through
	 * listener.
	 */
	public void processNetworkTaskGetBannerInfo(String strURL, JSONObject jsonPromotion, HttpClient.HttpRequestListener listener)
	{
		JSONObject json = new JSONObject();
		
		Mercury.getMercuryActivity().getApplicationContext();
		
		try {
			JSONObject user = new JSONObject();
			String uid = MercuryData.get(10);
			// uid becomes JSON null when null or empty, while vid becomes JSON null only when
			// null; an empty vid is sent as "".
			user.put("uid", TextUtils.isEmpty(uid) ? JSONObject.NULL : uid);

			String vid = MercuryData.get(18);
			if (vid == null) {
				user.put("vid", JSONObject.NULL);
			}
			else {
				user.put("vid", vid);
			}

			user.put("world", TextUtils.isEmpty(MercuryData.get(23)) ? "" : MercuryData.get(23));
			user.put("language", !TextUtils.isEmpty(MercuryData.get(26)) ? MercuryData.get(26) : "");
			user.put("age_gate_u13", false);
			
			// addNetworkDataFromJson runs twice: once on the user object and again on the outer
			// body.
			user = ModuleData.getInstance(Mercury.getMercuryActivity()).addNetworkDataFromJson(user);

			JSONObject game = new JSONObject();
			game.put("appid", MercuryData.get(1));
			game.put("app_version", MercuryData.get(7));
						
			json.put("user", user);
			json.put("game", game);
			// A null jsonPromotion leaves no promotion key, since JSONObject.put with a null value
			// removes the name.
			json.put("promotion", jsonPromotion);		

			json = ModuleData.getInstance(Mercury.getMercuryActivity()).addNetworkDataFromJson(json);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}

		String strDataSet = json.toString();
		Mercury.logger.d("Mercury", "processNetworkTaskGetBannerInfo request DataSet : " + strDataSet);
		new HttpClient(strURL).requestHttp(strDataSet, listener);
	}
	
	/**
	 * Only type values 1 and 2 fill the user, game and promotion objects. Other values still post
	 * the network data and cookies added below. It posts to Mercury.getImageBannerLogUrl(type)
	 * with the shared retry loop and returns the body or null.
	 */
	@SuppressWarnings("null")
	public Object processNetworkTaskImageBannerLog(Mercury.IMAGE_BANNER_LOG_TYPE type, JSONObject jsonPromotion)
	{
		Mercury.logger.d("Mercury", "processNetworkTaskImageBannerLog");
		
		JSONObject json = new JSONObject();
		
		try {
			switch(type.getValue())
			{
			case 1:
			case 2:
				JSONObject user = new JSONObject();
				JSONObject game = new JSONObject();
				JSONObject promotion = new JSONObject();
				
				// Here only null becomes JSON null; an empty uid or vid string is sent as is.
				user.put("uid", MercuryData.get(10) == null ? JSONObject.NULL : MercuryData.get(10));
				user.put("vid", MercuryData.get(18) == null ? JSONObject.NULL : MercuryData.get(18));
				user.put("did", MercuryData.get(12));
				user.put("advertising_id", MercuryData.get(27));
				user.put("imei", MercuryData.get(28));
				user.put("server_id", TextUtils.isEmpty(MercuryData.get(23)) ? "" : MercuryData.get(23));
				user.put("device_country", TextUtils.isEmpty(MercuryData.get(25)) ? "" : MercuryData.get(25));
				user.put("hive_country", MercuryData.get(24));
				user.put("language", TextUtils.isEmpty(MercuryData.get(3)) ? "" : MercuryData.get(3));
				user.put("game_language", !TextUtils.isEmpty(MercuryData.get(26)) ? MercuryData.get(26) : "");
							
				user = ModuleData.getInstance(Mercury.getMercuryActivity()).addNetworkDataFromJson(user);

				game.put("appid", MercuryData.get(1));
				game.put("app_version", MercuryData.get(7));
				game.put("lib_version", Constants.Version);
				
				game.put("additionalInfo", MercuryData.get(19));
				
				// pid and bucket_number are copied in separate tries so a missing one does not
				// block the other; getString also turns numeric values into strings.
				if(jsonPromotion != null) {
					try {
						promotion.put("pid", (jsonPromotion.getString("pid")));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if(jsonPromotion != null) {
					try {
						promotion.put("bucket_number", (jsonPromotion.getString("bucket_number")));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				json.put("user", user);
				json.put("game", game);
				json.put("promotion", promotion);		
				break;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Runs for every type, so an unmatched type still sends network data and cookies.
			json = ModuleData.getInstance(Mercury.getMercuryActivity()).addNetworkDataFromJson(json);
			json.put("cookies", ModuleData.getInstance(Mercury.getMercuryActivity()).getCookiesTypeDataToProp());
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		if (json == null) {
			return null;
		}
		
		String strServerURL = Mercury.getImageBannerLogUrl(type);
		Mercury.logger.d("Mercury", "processNetworkTaskImageBannerLog request DataSet : " + json.toString());
		int nTimeoutToWait;
		NetworkTimeoutProperties.loadProperties();
		if(NetworkTimeoutProperties.getProperty("mercury_rq") == null){
			nTimeoutToWait = (int)NetworkTimeChecker.MIN_TIME_TO_WAIT;
		}else{
			nTimeoutToWait = Integer.parseInt(NetworkTimeoutProperties.getProperty("mercury_rq"));
		}
		
		NetworkTimeChecker networkTimeChecker = new NetworkTimeChecker(3, nTimeoutToWait);
		HttpURLConnection conn = null;
		URL url = null;
		
		InputStream is = null;
		OutputStream os = null;
		
		String strResponseString = null;
		int nResponseCode = 0;
		String strResponseMessage = null;
		
		long lStartTime = 0;
		int nRequestTime = 0;

		while (networkTimeChecker.shouldRetry()) {
			lStartTime = System.currentTimeMillis();
			try {
				url = new URL(strServerURL);
				
				Mercury.logger.d("Mercury", "openConnection with url :" + strServerURL);
				conn = (HttpURLConnection) url.openConnection();
				
				if (conn instanceof HttpsURLConnection)
				{
					((HttpsURLConnection)conn).setHostnameVerifier(new HostnameVerifier() {
					     public boolean verify(String hostname, SSLSession session) {
					    	Mercury.logger.d("verify");
					         return session.isValid() && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
					     }
					 });
				}

				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				
				int nConnectTimeout = (int)networkTimeChecker.getTimeToWait();
				Mercury.logger.d("Mercury", "MercuryNetwork processNetworkTaskImageBannerLog timeout time : " + nConnectTimeout);
				conn.setConnectTimeout(nConnectTimeout);
				conn.setReadTimeout(nConnectTimeout);
				
				os = conn.getOutputStream();
				// Serializes json again at write time; the text matches what was logged, since
				// json is not changed in between.
				os.write(json.toString().getBytes());
				os.close();

				nResponseCode = conn.getResponseCode();
				strResponseMessage = conn.getResponseMessage();
				is = conn.getInputStream();
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[8096];
				int read;	
				
				while ((read = is.read(buffer)) > 0)
					baos.write(buffer, 0, read);

				strResponseString = baos.toString();
				Mercury.logger.d("Mercury", "response code, msg, string : " 
												+ nResponseCode + "," 
												+ strResponseMessage + "," 
												+ strResponseString);
				
				nRequestTime = (int)(System.currentTimeMillis() - lStartTime);
				networkTimeChecker.setTimeToWait(nRequestTime);
				NetworkTimeoutProperties.setProperty("mercury_rq", String.valueOf(networkTimeChecker.getTimeToWait()));
				NetworkTimeoutProperties.storeProperties();
				
				networkTimeChecker.stopRetry();
				
				break;
			} catch (SocketTimeoutException e) {
				Mercury.logger.d("Mercury", "SocketTimeoutException : " + e.toString());
				try {
					networkTimeChecker.errorOccured();
				} catch (Exception e1) {
					Mercury.logger.d("Mercury", "MercuryNetwork processNetworkTaskImageBannerLog Exception e1 " + e1.toString());
					nRequestTime = (int)(System.currentTimeMillis() - lStartTime);
					networkTimeChecker.setTimeToWait(nRequestTime);
					NetworkTimeoutProperties.setProperty("mercury_rq", String.valueOf(networkTimeChecker.getTimeToWait()));
					NetworkTimeoutProperties.storeProperties();
					
					networkTimeChecker.stopRetry();
					strResponseString = null;
					break;
				}
			} catch (Exception e) {
				Mercury.logger.d("Mercury", "RuntimeException : " + e.toString());
				networkTimeChecker.stopRetry();
				strResponseString = null;
				break;
			} finally {	
				if (conn != null) {
					Mercury.logger.d("Mercury", "connection is not null. so try to disconnect.");
					conn.disconnect();
				}
			}
		}
		
		return (strResponseString != null ? strResponseString : null);
	}

	/**
	 * inData must be non-null: the first log line calls inData.toString(). -10 sends plain keys
	 * with referrer from inData. -8 and -9 send mq keys plus fields from inData. Any other type
	 * posts only cookies and mq_timezone to strURL, using the shared retry loop.
	 */
	public Object processNetworkTaskWithData(int eRequestType, String strURL, JSONObject inData) {
		Mercury.logger.d("Mercury", "processNetworkTaskWithData. requestType & json : " + eRequestType +  " & " + inData.toString());
		processNetworkTaskCpi();
		
		JSONObject json = null;
		HashMap<String, String> map = new HashMap<String, String>();
		
		switch (eRequestType) {
		case -10:
			map.put("appid", MercuryData.get(1));
			map.put("did", MercuryData.get(12));
			map.put("device", MercuryData.get(5));
			map.put("os_version", MercuryData.get(6));	
			// A missing referrer is printed and skipped; the other -10 fields are still sent.
			try {
				map.put("referrer", inData.getString("referrer"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			map.put("game_language", MercuryData.get(26));
			map.put("device_language", MercuryData.get(3));
			map.put("hive_country", MercuryData.get(24));
			map.put("imei", MercuryData.get(28));
			map.put("advertising_id", MercuryData.get(27));			
			break;
	
		case -9:
		case -8:
		{
			map.put("mq_appid", MercuryData.get(1));
			
			//did 다른 값 있을 때
			if(TextUtils.isEmpty(Mercury.strDidForPopup))
				map.put("mq_did", MercuryData.get(12));
			else
				map.put("mq_did", Mercury.strDidForPopup);
			
			//uid 다른 값 있을 때
			if(TextUtils.isEmpty(Mercury.strUidForPopup))
				map.put("mq_uid", MercuryData.get(10));
			else
				map.put("mq_uid", Mercury.strUidForPopup);
			
			//vid 다른 값 있을 때
			if(TextUtils.isEmpty(Mercury.strVidForPopup))
			{
	    		String uid = MercuryData.get(18);
	    		if(TextUtils.isEmpty(uid))
	    			map.put("mq_vid", "-703");
	    		else
	    			map.put("mq_vid", uid);
			}
			else
				map.put("mq_vid", Mercury.strVidForPopup);
			
			map.put("mq_devicetype", MercuryData.get(5));
			map.put("mq_lan", MercuryData.get(3));
			map.put("mq_con", MercuryData.get(4));
			
			map.put("mq_osver", MercuryData.get(6));
			map.put("mq_libver", Constants.Version);
			map.put("mq_appver", MercuryData.get(7));
			map.put("mq_appvercode", MercuryData.get(7));
			map.put("mq_server_id", TextUtils.isEmpty(MercuryData.get(23)) ? "" : MercuryData.get(23));
			map.put("mq_hive_country", MercuryData.get(24));
			map.put("mq_device_country", TextUtils.isEmpty(MercuryData.get(25)) ? "" : MercuryData.get(25));
			map.put("mq_language", TextUtils.isEmpty(MercuryData.get(3)) ? "" : MercuryData.get(3));
			map.put("mq_game_language", !TextUtils.isEmpty(MercuryData.get(26)) ? MercuryData.get(26) : "");
			map.put("mq_advertising_id", MercuryData.get(27));
			map.put("mq_imei", MercuryData.get(28));
		    map.put("mq_is_limit_ad_tracking", MercuryData.get(29));
			
			map.put("mq_is_url_encode", "Y");
						
			switch(eRequestType)
			{
				case -9:
					// One try covers all four reads, so the first missing key skips the rest.
					// Example: with pid and type_video_close present but no message, mq_message
					// and mq_runtime are both left out even if runtime exists.
					try {
						map.put("mq_pid", inData.getString("pid"));
						map.put("mq_type_video_close", inData.getString("type_video_close"));
						map.put("mq_message", inData.getString("message"));
						map.put("mq_runtime", inData.getString("runtime"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
					
				case -8:
					try {
						map.put("mq_pid", inData.getString("pid"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
			
		}
		break;
		}
		
		json = new JSONObject(map);
		
		
		try {
			json.put("cookies", ModuleData.getInstance(Mercury.getMercuryActivity()).getCookiesTypeDataToProp());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Type -10 gets no timezone at all; all other types send it under the mq_ key.
		if(eRequestType != -10)
		{		
			Object timeZone = MercuryData.getTimezone();
			try {
				json.put("mq_timezone", timeZone != null ? timeZone : JSONObject.NULL);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		String strDataSet = json.toString();
		if (strDataSet == null) {
			return null;
		}
		
		Mercury.logger.d("Mercury", "processNetworkTastWithData request DataSet : " + json.toString());
		int nTimeoutToWait;
		NetworkTimeoutProperties.loadProperties();
		if(NetworkTimeoutProperties.getProperty("mercury_rq") == null){
			nTimeoutToWait = (int)NetworkTimeChecker.MIN_TIME_TO_WAIT;
		}else{
			nTimeoutToWait = Integer.parseInt(NetworkTimeoutProperties.getProperty("mercury_rq"));
		}
		
		NetworkTimeChecker networkTimeChecker = new NetworkTimeChecker(3, nTimeoutToWait);
		HttpURLConnection conn = null;
		URL url = null;
		
		InputStream is = null;
		OutputStream os = null;
		
		String strResponseString = null;
		int nResponseCode = 0;
		String strResponseMessage = null;
		
		long lStartTime = 0;
		int nRequestTime = 0;

		while (networkTimeChecker.shouldRetry()) {
			lStartTime = System.currentTimeMillis();
			try {
				url = new URL(strURL);
				
				Mercury.logger.d("Mercury", "openConnection with url :" + strURL);
				conn = (HttpURLConnection) url.openConnection();
				
				if (conn instanceof HttpsURLConnection)
				{
					((HttpsURLConnection)conn).setHostnameVerifier(new HostnameVerifier() {
					     public boolean verify(String hostname, SSLSession session) {
					    	Mercury.logger.d("verify");
					         return session.isValid() && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
					     }
					 });
				}

				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				
				int nConnectTimeout = (int)networkTimeChecker.getTimeToWait();
				Mercury.logger.d("Mercury", "MercuryNetwork processNetworkTaskWithData timeout time : " + nConnectTimeout);
				conn.setConnectTimeout(nConnectTimeout);
				conn.setReadTimeout(nConnectTimeout);
				
				os = conn.getOutputStream();
				os.write(strDataSet.getBytes());
				os.close();

				nResponseCode = conn.getResponseCode();
				strResponseMessage = conn.getResponseMessage();
				is = conn.getInputStream();
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[8096];
				int read;	
				
				while ((read = is.read(buffer)) > 0)
					baos.write(buffer, 0, read);

				strResponseString = baos.toString();
				Mercury.logger.d("Mercury", "response code, msg, string : " 
												+ nResponseCode + "," 
												+ strResponseMessage + "," 
												+ strResponseString);
				
				nRequestTime = (int)(System.currentTimeMillis() - lStartTime);
				networkTimeChecker.setTimeToWait(nRequestTime);
				NetworkTimeoutProperties.setProperty("mercury_rq", String.valueOf(networkTimeChecker.getTimeToWait()));
				NetworkTimeoutProperties.storeProperties();
				
				networkTimeChecker.stopRetry();
				break;
			} catch (SocketTimeoutException e) {
				Mercury.logger.d("Mercury", "SocketTimeoutException : " + e.toString());
				try {
					networkTimeChecker.errorOccured();
				} catch (Exception e1) {
					Mercury.logger.d("Mercury", "MercuryNetwork processNetworkTaskWithData Exception e1 " + e1.toString());
					nRequestTime = (int)(System.currentTimeMillis() - lStartTime);
					networkTimeChecker.setTimeToWait(nRequestTime);
					NetworkTimeoutProperties.setProperty("mercury_rq", String.valueOf(networkTimeChecker.getTimeToWait()));
					NetworkTimeoutProperties.storeProperties();
					
					networkTimeChecker.stopRetry();
					strResponseString = null;
					break;
				}
			} catch (Exception e) {
				Mercury.logger.d("Mercury", "RuntimeException : " + e.toString());
				networkTimeChecker.stopRetry();
				strResponseString = null;
				break;
			} finally {	
				if (conn != null) {
					Mercury.logger.d("Mercury", "connection is not null. so try to disconnect.");
					conn.disconnect();
				}
			}
		}
		
		return (strResponseString != null ? strResponseString : null);
	}
	
	/**
	 * Sets the URL used only by processNetworkTask; call it before that method, as SERVER starts
	 * null.
	 */
	public void setServer(String server) {
		SERVER = server;
	}
}

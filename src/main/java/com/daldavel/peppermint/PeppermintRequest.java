/*
 * Sends JSON bodies by HTTP POST on background threads and hands every outcome, success or error,
 * to a PeppermintCallback as a JSONObject. request is the plain path. requestInnerSync may start
 * follow-up requests based on the reply: a guest/key reply with a public_key leads to
 * requestGuestSyncWithKey, which RSA-encrypts login data, and v2 user replies lead to
 * requestUserProfile batches that copy profile picture and name into the reply before it is
 * returned. Each method retries timeouts under a NetworkTimeChecker and saves the measured
 * round-trip time as the "peppermint_rq" timeout for the next call. The instance fields hold the
 * state of the latest call chain and are overwritten by each public method.
 */
package com.daldavel.peppermint;

import android.text.TextUtils;

import com.daldavel.module.analytics.C2SAnalyticsManager;
import com.daldavel.module.manager.ModuleData;
import com.daldavel.module.manager.ModuleManager;
import com.daldavel.module.manager.NetworkTimeChecker;
import com.daldavel.module.manager.NetworkTimeoutProperties;
import com.daldavel.peppermint.util.PeppermintEncryption;
import com.daldavel.peppermint.util.PeppermintLog;
import com.galvivo.v1.impl.AnalyticsImpl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every public method returns this at once, except requestUserProfile, which first waits for its
 * own worker thread.
 */
public class PeppermintRequest {
	
	
	/**
	 * Base URL without the sub path, kept so that follow-up guest and profile requests can build
	 * their own URLs from it.
	 */
	private String requestUrl;
	
	/**
	 * Full URL of the current request, base plus sub path. Each public method sets it before
	 * starting its thread, and the worker reads it when opening each connection.
	 */
	private String mUrl;
	/**
	 * Value the callback sees as "type" in errors and rewritten replies, so results can be matched
	 * to an API. It can differ from the path actually posted to, e.g. guest/create for a
	 * guest/generate call.
	 */
	private String mType;
	/**
	 * Raw text of the most recent reply, read in full before JSON parsing.
	 */
	private String mResponseJSONString = new String();
	
	
	/// profile get-user API
	private JSONObject userInfo;
	/**
	 * Key of the uid list found in userInfo (user_list, friend_list or receive_list), or empty
	 * when the reply holds one top-level uid. getRequestUserProfileCnt sets it, and getUidList and
	 * renewProfileImageAndName read it, so it must be set before either of them runs.
	 */
	private String userInfoListKey;
	/**
	 * Number of profile/get-user batches the current reply needs, and the number already finished.
	 * The merged reply goes to the callback when the second count equals the first.
	 */
	private int profileGetUserMaxReqCnt = 0;
	private int profileGetUserReqCnt = 0;
	
	private static final String UserInfo_UserList = "user_list";
	private static final String UserInfo_FriendList = "friend_list";
	private static final String UserInfo_ReceiveList = "receive_list";
	/**
	 * Most uids sent in one profile/get-user request; longer lists are split into batches of this
	 * size.
	 */
	private static final int ProfileGetUser_MAX_UidListSize = 300;  
	
	////////////////////////////////////
	private void setUserInfo(JSONObject jsonData, String requestProfileType)
	{
		// Keeps a reference to the reply itself rather than a copy, so later renewals made through
		// userInfo are renewals of that reply. Its "type" is replaced with the requested API type,
		// e.g. "user/me".
		PeppermintLog.i("setUserInfo");
		
		try
		{
			userInfo = jsonData;
			
			if(userInfo.has("type"))
				userInfo.remove("type");
			
			userInfo.put("type", requestProfileType);
		}
		catch(Exception e)
		{
			PeppermintLog.i("setUserInfo exception");
		}
		
		PeppermintLog.i("setUserInfo, userInfo : " + userInfo.toString());
	}
	
	private int getRequestUserProfileCnt(JSONObject jsonData)
	{
		PeppermintLog.i("getRequestUserProfileCnt");
		
		// Picks the list key in priority order user_list, friend_list, receive_list, then counts
		// batches of 300 rounded up. For 650 uids, 650 % 300 = 50, so the result is 650 / 300 + 1
		// = 3; 600 uids give exactly 2. An empty list or a reply without a list still gives 1, so
		// one profile request is always made.
		int profileCnt = 1;
		
		JSONArray jsonArray = new JSONArray();
		
		// list check
		if(jsonData.has(UserInfo_UserList))
			userInfoListKey = UserInfo_UserList;
		else if(jsonData.has(UserInfo_FriendList))
			userInfoListKey = UserInfo_FriendList;
		else if(jsonData.has(UserInfo_ReceiveList))
			userInfoListKey = UserInfo_ReceiveList;
		else
			userInfoListKey = "";

		try
		{
			if(TextUtils.isEmpty(userInfoListKey) == false)
			{
				PeppermintLog.i("getRequestUserProfileCnt, listKey : " + userInfoListKey);
				// getJSONArray throws if the value under the key is not an array; the catch then
				// leaves the count at 1.
				jsonArray = jsonData.getJSONArray(userInfoListKey);

				if(jsonArray != null) // 한 번에 최대 ProfileGetUser_MAX_UidListSize 개씩 요청한다.
				{
					if(jsonArray.length() == 0)
						profileCnt = 1;
					else if(jsonArray.length() % ProfileGetUser_MAX_UidListSize > 0)
						profileCnt = jsonArray.length() / ProfileGetUser_MAX_UidListSize + 1;
					else
						profileCnt = jsonArray.length() / ProfileGetUser_MAX_UidListSize;
				}
			}
			else
			{
				PeppermintLog.i("getRequestUserProfileCnt, not listKey, only one uid");
				profileCnt = 1;
			}
		}
		catch(Exception e)
		{
			PeppermintLog.i("getRequestUserProfileCnt exception");
		}
		
		return profileCnt;
	}	
	
	private ArrayList<String> getUidList(String requestProfileType, JSONObject jsonData, int uidListCnt)
	{
		// Returns the uids of batch uidListCnt. For batch 2 of 650 entries, the loop starts at
		// index 600 and stops after 649. An empty list, or any failure such as an entry that is
		// not an object, gives null, which the caller sends as a JSON null user_id. With no list
		// key, only the top-level uid is returned.
		PeppermintLog.i("getUidList");
		
		ArrayList<String> uidList = new ArrayList<String>();
		JSONArray jsonArray = new JSONArray();
		
		try
		{
			if(TextUtils.isEmpty(userInfoListKey) == false)
			{
				PeppermintLog.i("getUidList, listKey : " + userInfoListKey);
				jsonArray = jsonData.getJSONArray(userInfoListKey);

				if(jsonArray.length() == 0)
				{
					uidList = null;
				}
				else // uidListCnt 번째 묶음(최대 ProfileGetUser_MAX_UidListSize 개)의 uid 를 모은다.
				{
					for(int i = uidListCnt * ProfileGetUser_MAX_UidListSize; i < (uidListCnt + 1) * ProfileGetUser_MAX_UidListSize; i++)
					{
						PeppermintLog.i("listKey cnt : " + i);
						JSONObject uidObject = jsonArray.getJSONObject(i);

						uidList.add(uidObject.optString("uid"));

						// Stops at the last element of a short final batch; without it,
						// getJSONObject would throw for the missing index and the whole batch
						// would become null.
						if(jsonArray.length() - 1 == i)
							break;
					}
				}
			}
			else
			{
				PeppermintLog.i("getUidList, not listKey, only one uid");
				
				uidList.add(jsonData.optString("uid"));
			}
		}
		catch(Exception e)
		{
			PeppermintLog.i("getUidList exception");
			uidList = null;
		}
		
		return uidList;
	}
	
	private JSONObject renewProfileImageAndName(JSONObject originJson, JSONObject responseProfileJson)
	{
		// For each entry of the original list, scans every profile in the reply's "data" array
		// and, where uid equals user_id, copies profile_img into "picture" and profile_name into
		// "name". Entries without a match keep their values. In the single-uid case only the first
		// data element is compared. An exception stops renewal at that point and keeps the changes
		// already made. The object is changed in place and returned.
		PeppermintLog.i("renewProfileImageAndName");
		
		JSONArray originArray = new JSONArray();
		JSONArray profileArray = new JSONArray();
		
		PeppermintLog.i("renewProfileImageAndName, match data");
		
		try
		{
			if(TextUtils.isEmpty(userInfoListKey) == false)
			{
				PeppermintLog.i("renewProfileImageAndName, process list(" + userInfoListKey + ") data");
				originArray = originJson.getJSONArray(userInfoListKey);
				profileArray = responseProfileJson.getJSONArray("data");

				for(int outIndex = 0; outIndex < originArray.length(); outIndex++)
				{
					for(int inIndex = 0; inIndex < profileArray.length(); inIndex++)
					{
						if(originArray.getJSONObject(outIndex).optString("uid").equals(profileArray.getJSONObject(inIndex).optString("user_id")))
						{
							PeppermintLog.i("renewProfileImageAndName. renewing..");
							// Writes through originJson's own array, so the change lands in the
							// object the caller returns.
							originJson.getJSONArray(userInfoListKey).getJSONObject(outIndex).put("picture", profileArray.getJSONObject(inIndex).optString("profile_img"));
							originJson.getJSONArray(userInfoListKey).getJSONObject(outIndex).put("name", profileArray.getJSONObject(inIndex).optString("profile_name"));
						}
					}
				}
			}
			else
			{
				PeppermintLog.i("renewProfileImageAndName, process only one uid");
				profileArray = responseProfileJson.getJSONArray("data");

				if(originJson.optString("uid").equals(profileArray.getJSONObject(0).optString("user_id")))
				{
					PeppermintLog.i("renewProfileImageAndName, renewing...");
					originJson.put("picture", profileArray.getJSONObject(0).optString("profile_img"));
					originJson.put("name", profileArray.getJSONObject(0).optString("profile_name"));
				}
			}
		}
		catch(Exception e)
		{
			PeppermintLog.i("renewProfileImageAndName exception");
		}
		
		return originJson;
	}
	
	public PeppermintRequest request(final String url_, String type_, final JSONObject jObj_, final PeppermintCallback callback)
	{
		// Fire-and-forget POST: the caller gets this immediately, and the result arrives later on
		// the worker thread through callback. The fields are set before the thread starts, so the
		// worker uses this call's URL and type.
		PeppermintLog.i("request url="+url_+" subPath="+type_+" jObj="+jObj_);
		
		// The sub path is appended as given, e.g. a base ending in "/" plus "user/me".
		mUrl = url_ + type_;				
		requestUrl = url_;
		mType = type_;
		
		new Thread(new Runnable() {
			@Override
			public void run() {

				// Starts as the raw input, or empty when there is none, and is replaced below by
				// the enriched object whenever that is non-null.
				String jsonStr = jObj_ == null ? "" : jObj_.toString();
				
				JSONObject convert_jObj = null;
				
				if(jObj_ != null)
					convert_jObj = jObj_;
				else
					convert_jObj = new JSONObject();
				
				// Enrichment also runs for a null input, on a fresh object, so the body always
				// passes through both helpers. Their returned objects replace the working one.
				convert_jObj = ModuleManager.getDatas(Peppermint.getPeppermintMainActivity()).addNetworkDataFromJson(convert_jObj);
				convert_jObj = ModuleData.getInstance(Peppermint.getPeppermintMainActivity()).addCookiesTypeDataForPeppermint(convert_jObj);
				
				// Must come after the cookie data is added, because it rewrites the "appid" inside
				// the "cookies" object.
				changeCookiesAppId(convert_jObj);
				
				if(convert_jObj != null)
					jsonStr = convert_jObj.toString();
				
				PeppermintLog.i("request, jsonStr : " + jsonStr);
				
				// network timeout 설정하기
				NetworkTimeoutProperties.loadProperties();
				// The last stored round-trip time becomes this call's timeout, in the same
				// milliseconds the connection timeouts take. MIN_TIME_TO_WAIT is used until a
				// value has been stored.
				int timeoutForRetry = (NetworkTimeoutProperties.getProperty("peppermint_rq") == null ? (int) NetworkTimeChecker.MIN_TIME_TO_WAIT : Integer.parseInt(NetworkTimeoutProperties.getProperty("peppermint_rq")));
				NetworkTimeChecker checker = new NetworkTimeChecker(3, timeoutForRetry);
				
				HttpURLConnection con = null;
				
				// Each pass opens a fresh connection. Success or a non-timeout error ends the loop
				// through stopRetry, while a timeout leaves checker to decide whether another pass
				// runs.
				while (checker.shouldRetry()) {
					long startTime = System.currentTimeMillis();
					try {
						PeppermintLog.i("mUrl : " + mUrl);
						URL url = new URL(mUrl);
						con = (HttpURLConnection) url.openConnection();
						
						// For HTTPS, the installed verifier passes every hostname check to the
						// default verifier.
						if(con instanceof HttpsURLConnection)
						{
							((HttpsURLConnection)con).setHostnameVerifier(new HostnameVerifier() {
								@Override
								public boolean verify(String hostname, SSLSession session) {
									return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
								}
							});
						}
						
						con.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
						PeppermintLog.i("Accept-Language : " + ModuleManager.getDatas(Peppermint.getPeppermintMainActivity()).getGameLanguage() + "-" + Locale.getDefault().getCountry());
						// The header joins the game language and the device country, e.g. "ko" and
						// "KR" give "ko-KR".
						con.setRequestProperty("Accept-Language", ModuleManager.getDatas(Peppermint.getPeppermintMainActivity()).getGameLanguage() + "-" + Locale.getDefault().getCountry());
						// Both timeouts read checker's current wait at the start of each pass, so
						// every retry uses whatever value checker then holds.
						con.setConnectTimeout((int)checker.getTimeToWait());					
						con.setReadTimeout((int)checker.getTimeToWait());
						con.setRequestMethod("POST");
						con.setDoInput(true);
						con.setDoOutput(true);
						OutputStream os = con.getOutputStream();
						// The body is finished and closed before getResponseCode, which waits for
						// the server's status and is where a read timeout surfaces.
						os.write(jsonStr.getBytes());
						os.flush();
						os.close();
						
						int ResponseCode = con.getResponseCode();
						PeppermintLog.i("ResponseCode="+ResponseCode);
						
						InputStream in = null;
						// For status 400 and above the body comes from the error stream, so server
						// error payloads still reach the JSON parsing below. If that stream is
						// null, the read throws and the general handler reports error 2000.
						if(ResponseCode >= 400){
							in = con.getErrorStream();
						} else {
							in = con.getInputStream();
						}
						
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						// Copies the reply in 8096-byte chunks until read returns -1 at end of
						// stream.
						byte[] buffer = new byte[8096];
						int n = 0;
						while( (n = in.read(buffer)) > 0 ) {
							out.write(buffer, 0, n);
						}
						mResponseJSONString = out.toString();
						PeppermintLog.i("response=" + mResponseJSONString);
						
						// timeout 설정
						checker.setTimeToWait((int) (System.currentTimeMillis() - startTime));
						// The elapsed time of this successful pass, e.g. 850 ms, is stored under
						// "peppermint_rq" and becomes the starting timeout of the next call of any
						// of these methods.
						NetworkTimeoutProperties.setProperty("peppermint_rq", String.valueOf(checker.getTimeToWait()));
						NetworkTimeoutProperties.storeProperties();
						
						// Retrying stops here, before parsing. If the callback below throws, the
						// general handler still runs and calls the same callback again with a 2000
						// error.
						checker.stopRetry();
						
						JSONObject jsonData = null;
						
						try
						{
							// A body that is not a JSON object, such as an HTML error page,
							// becomes error 2101 tagged with this call's type.
							jsonData = new JSONObject(mResponseJSONString);
						}
						catch (JSONException e)
						{
							jsonData = new JSONObject();
							jsonData.put("type", mType);
							jsonData.put("error_code", 2101);
							jsonData.put("error_msg", "Invalid JSON Format");
						}
						
						callback.run(jsonData);
						
					} catch (SocketTimeoutException e) {
						
						try
			            {
							// If errorOccured returns normally, the loop condition decides on
							// another pass. If it throws, this attempt is final: the elapsed time
							// is still saved as the next timeout, retrying stops, and error 2100
							// is reported.
							checker.errorOccured();
			            }
			            catch(Exception e_)
			            {
			            	PeppermintLog.i("PeppermintRequest request : " + e_.toString());
			            	// connection timeout (최대 시도 횟수 초과)
			            	checker.setTimeToWait((int) (System.currentTimeMillis() - startTime));
							NetworkTimeoutProperties.setProperty("peppermint_rq", String.valueOf(checker.getTimeToWait()));
							NetworkTimeoutProperties.storeProperties();
							
							// 중지하기
							checker.stopRetry();
							
			            	JSONObject jsonData = new JSONObject();
							
							try
							{				
								jsonData.put("type", mType);
								jsonData.put("error_code", 2100);
								jsonData.put("error_msg", "Connection Timeout");
							}
							catch (JSONException e2)
							{
								
							}
							
							callback.run(jsonData);
			            }
						
					} catch(Exception e) {
						// Any other failure, such as a bad URL or an I/O error, ends the loop at
						// once and reports error 2000 with the exception text.
						checker.stopRetry();
												
						JSONObject jsonData = new JSONObject();
						
						try
						{				
							jsonData.put("type", mType);
							jsonData.put("error_code", 2000);
							jsonData.put("error_msg", e.toString());
						}
						catch (JSONException e2)
						{
							
						}
						
						callback.run(jsonData);
					} finally{
						// Runs after every pass, so each retry's connection is released before the
						// next one is opened.
						if( con != null ){
							PeppermintLog.i("connection is not null. so try to disconnect.");
							con.disconnect();
						}
					}
				}
				
			}
		}).start();
		
		// Returns before the request has been sent.
		return this;
	}	
	
	//inner sync request
	public PeppermintRequest requestInnerSync(final String url_, final String originType_, final String type_, final JSONObject jObj_, final PeppermintCallback callback)
	{
		// Same POST and retry cycle as request, but the reply may start further requests, and the
		// callback then gets their combined result instead of this reply.
		PeppermintLog.i("requestInnerSync url="+url_+" subPath="+type_+" jObj="+jObj_);
		
		mUrl = url_ + type_;
		requestUrl = url_;
		
		// Sets the type the callback will see. A guest/key call reports the guest API it stands in
		// for (guest/create or guest/auth), and a v2 path drops its prefix, e.g. "v2/user/me"
		// becomes "user/me".
		if(type_.equals("guest/key"))
		{
			mType = originType_;
			
			PeppermintLog.i("requestInnerSync, mType(convert guest api type) : " + mType);
		} else if(type_.contains(PeppermintURL.PEPPERMINT_V2_URL)){
			mType = type_.replaceFirst("v2/", "");
			
			PeppermintLog.i("requestInnerSync, mType(convert v2 api type) : " + mType);
		} else {
			mType = type_;
		}
		
		new Thread(new Runnable() {
			@Override
			public void run() {

				String jsonStr = jObj_ == null ? "" : jObj_.toString();
				
				JSONObject convert_jObj = null;
				if(jObj_ != null)
					convert_jObj = jObj_;
				else
					convert_jObj = new JSONObject();
				
				convert_jObj = ModuleManager.getDatas(Peppermint.getPeppermintMainActivity()).addNetworkDataFromJson(convert_jObj);
				convert_jObj = ModuleData.getInstance(Peppermint.getPeppermintMainActivity()).addCookiesTypeDataForPeppermint(convert_jObj);
								
				changeCookiesAppId(convert_jObj);
				
				if(convert_jObj != null)
					jsonStr = convert_jObj.toString();
				
				PeppermintLog.i("request, jsonStr : " + jsonStr);
				
				HttpURLConnection con = null;
				
				// network timeout 설정하기
				NetworkTimeoutProperties.loadProperties();
				int timeoutForRetry = (NetworkTimeoutProperties.getProperty("peppermint_rq") == null ? (int) NetworkTimeChecker.MIN_TIME_TO_WAIT : Integer.parseInt(NetworkTimeoutProperties.getProperty("peppermint_rq")));
				NetworkTimeChecker checker = new NetworkTimeChecker(3, timeoutForRetry);
				
				while (checker.shouldRetry()) {
					long startTime = System.currentTimeMillis();
					
					try {
						URL url = new URL(mUrl);
						con = (HttpURLConnection) url.openConnection();
						
						if(con instanceof HttpsURLConnection)
						{
							((HttpsURLConnection)con).setHostnameVerifier(new HostnameVerifier() {
								@Override
								public boolean verify(String hostname, SSLSession session) {
									return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
								}
							});
						}
						
						con.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
						PeppermintLog.i("Accept-Language : " + ModuleManager.getDatas(Peppermint.getPeppermintMainActivity()).getGameLanguage() + "-" + Locale.getDefault().getCountry());
						con.setRequestProperty("Accept-Language", ModuleManager.getDatas(Peppermint.getPeppermintMainActivity()).getGameLanguage() + "-" + Locale.getDefault().getCountry());
						con.setConnectTimeout((int)checker.getTimeToWait());	
						con.setReadTimeout((int)checker.getTimeToWait());
						con.setRequestMethod("POST");
						con.setDoInput(true);
						con.setDoOutput(true);
						OutputStream os = con.getOutputStream();
						os.write(jsonStr.getBytes());
						os.flush();
						os.close();
						
						int ResponseCode = con.getResponseCode();
						PeppermintLog.i("ResponseCode="+ResponseCode);
						
						InputStream in = null;
						if(ResponseCode >= 400){
							in = con.getErrorStream();
						} else {
							in = con.getInputStream();
						}
						
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buffer = new byte[8096];
						int n = 0;
						while( (n = in.read(buffer)) > 0 ) {
							out.write(buffer, 0, n);
						}
						mResponseJSONString = out.toString();
						PeppermintLog.i("response=" + mResponseJSONString);
						
						// timeout 설정
						checker.setTimeToWait((int) (System.currentTimeMillis() - startTime));
						NetworkTimeoutProperties.setProperty("peppermint_rq", String.valueOf(checker.getTimeToWait()));
						NetworkTimeoutProperties.storeProperties();
						
						checker.stopRetry();
						
						JSONObject jsonData = null;
						
						try
						{
							jsonData = new JSONObject(mResponseJSONString);
							
							// For guest/auth, the request's guest_uid is copied into the key
							// reply, because requestGuestSyncWithKey reads guest_uid, along with
							// signature and public_key, from the object it is given, which is this
							// reply.
							if(mType.equals("guest/auth"))
			    			{
								jsonData.put("guest_uid", jObj_.optString("guest_uid"));
			    			}
						}
						catch (JSONException e)
						{
							jsonData = new JSONObject();
							jsonData.put("type", mType);
							jsonData.put("error_code", 2101);
							jsonData.put("error_msg", "Invalid JSON Format");
						}
						
						// guest key check
			    		if(type_.equals("guest/key"))
			    		{
			    			// A key reply with a public_key closes this connection early and
			    			// starts the guest call with the reply as its input.
			    			// requestGuestSyncWithKey then runs the callback, not this worker.
			    			if(jsonData.has("public_key"))
			    			{
			    				if(con != null)
			    					con.disconnect();
			    				
			    				// Maps guest/create to guest/generate and guest/auth to
			    				// guest/login. Any other type gives an empty sub path, so the post
			    				// goes to the bare base URL.
			    				requestGuestSyncWithKey(requestUrl, getGuestGenereateOrLoginSubPath(mType), mType, jsonData, callback);
			    			}
			    			else
			    			{
			    				// A key reply without a key is reported as error 2000 under the
			    				// original type, replacing any error_code the server sent.
			    				if(jsonData.has("type"))
			    					jsonData.remove("type");
			    				
			    				try
								{
									jsonData.put("type", mType);
				    				jsonData.put("error_code", 2000);
				    				jsonData.put("error_msg", "can not find key");
				    				
									callback.run(jsonData);
								}
								catch (Exception e)
								{
									PeppermintLog.i("json put type exception (about guest key) : " + e.toString());
								}
			    		    }
			    		}
			    		else // not key api
			    		{
			    			// not v2 (only use v1)
			    			if(type_.contains(PeppermintURL.PEPPERMINT_V2_URL) == false)
			    			{		    				
			    				// v1 replies go to the callback unchanged.
			    				callback.run(jsonData);
			    			}
			    			else // use v2 api
			    			{
			    				// about user/me, user/{hub_uid} -> profile_image and profile_name renew
			    				if(mType.equals("user/me") || PeppermintURL.isUserHubUidApi(mType) == true)
			    				{			    					
			    					if(con != null)
			    						con.disconnect();
			    					
			    					// A user reply with a uid is held in userInfo while its
			    					// profile lookup runs, and requestUserProfile delivers it once
			    					// its finished count reaches the maximum. Only batch 0 is
			    					// requested here; a plain single-user reply has no list key,
			    					// so the count is 1 and that single call delivers the result.
			    					if(jsonData.has("uid"))
			    					{
			    						/////////////////////////////////////////////////////////////////////////////////////////
			    						setUserInfo(jsonData, mType);
			    						
			    						// The finished count starts from zero for this chain, so
			    						// counts left from an earlier chain cannot end this one
			    						// early.
			    						profileGetUserReqCnt = 0;
			    						profileGetUserMaxReqCnt = getRequestUserProfileCnt(jsonData);
			    						
			    						PeppermintLog.i("profileGetUserMaxReqCnt(single user data) : " + profileGetUserMaxReqCnt);
					    				
			    						requestUserProfile(requestUrl, "profile/get-user", mType, jsonData, 0, callback);
			    					}
			    					else
			    					{
			    						if(jsonData.has("type"))
			    							jsonData.remove("type");
			    						
			    						try
										{
											jsonData.put("type", mType);
					    					
											callback.run(jsonData);
										}
										catch(Exception e)
										{
											PeppermintLog.i("json put type exception (about user/me, user{hub_uid} error) : " + e.toString());
										}
			    						
			    						PeppermintLog.i("new response(about v2 api) : " + jsonData.toString());
			    					}
			    				}
			    				else
			    				{
			    					if(con != null)
			    						con.disconnect();
			    					
			    					// A list reply needs one profile/get-user call per 300 uids.
			    					// Each call blocks until its thread ends, so the batches run
			    					// one after another on this worker, and the last one delivers
			    					// the merged reply. With 650 uids, batches 0, 1 and 2 cover
			    					// indices 0-299, 300-599 and 600-649.
			    					if(jsonData.has(UserInfo_UserList) || jsonData.has(UserInfo_FriendList) || jsonData.has(UserInfo_ReceiveList))
			    					{
			    						/////////////////////////////////////////////////////////////////////////////////////////
			    						setUserInfo(jsonData, mType);
			    						profileGetUserReqCnt = 0;
			    						profileGetUserMaxReqCnt = getRequestUserProfileCnt(jsonData);
		    						
			    						PeppermintLog.i("profileGetUserMaxReqCnt(Multi users data) : " + profileGetUserMaxReqCnt);
			    					
			    						for(int i = 0; i < profileGetUserMaxReqCnt; i++)
			    						{
			    							requestUserProfile(requestUrl, "profile/get-user", mType, jsonData, i, callback);
			    						}
			    					}
			    					else
			    					{
			    						// Replies without uids, including v2 error replies, are
			    						// passed on with only their type replaced.
			    						if(jsonData.has("type"))
			    							jsonData.remove("type");
			    						
			    						try
										{
											jsonData.put("type", mType);
					    					
											callback.run(jsonData);
										}
										catch(Exception e)
										{
											PeppermintLog.i("json put type exception (about user/me, user{hub_uid} error) : " + e.toString());
										}
			    						
			    						PeppermintLog.i("new response(about v2 api): " + jsonData.toString());
			    					}
			    				}
			    			}
			    		}
						
					} catch (SocketTimeoutException e) {
						
						try
			            {
							checker.errorOccured();
			            }
			            catch(Exception e_)
			            {
			            	PeppermintLog.i("PeppermintRequest request : " + e_.toString());
			            	// connection timeout (최대 시도 횟수 초과)
			            	checker.setTimeToWait((int) (System.currentTimeMillis() - startTime));
							NetworkTimeoutProperties.setProperty("peppermint_rq", String.valueOf(checker.getTimeToWait()));
							NetworkTimeoutProperties.storeProperties();
							
							// 중지하기
							checker.stopRetry();
							
			            	JSONObject jsonData = new JSONObject();
							
							try
							{				
								jsonData.put("type", mType);
								jsonData.put("error_code", 2100);
								jsonData.put("error_msg", "Connection Timeout");
							}
							catch (JSONException e2)
							{
								
							}
							
							callback.run(jsonData);
			            }
						
					} catch(Exception e) {
						// The same 2000 report as in request, except that the guest and profile
						// follow-ups are never started.
						checker.stopRetry();
						
						JSONObject jsonData = new JSONObject();						
						
						try
						{				
							jsonData.put("type", mType);
							jsonData.put("error_code", 2000);
							jsonData.put("error_msg", e.toString());
						}
						catch (JSONException e2)
						{
							
						}
						
						callback.run(jsonData);
					} finally{
						// The early disconnects above close the connection before follow-up work
						// starts; this one covers every other outcome of the pass.
						if( con != null ){
							PeppermintLog.i("connection is not null. so try to disconnect.");
							con.disconnect();
						}
					}
				}				
			}
		}).start();

		return this;
	}
	
	
	
	
	//guest sync with key
	private String getGuestGenereateOrLoginSubPath(String subPath_)
	{
		PeppermintLog.i("getGuestGenereateOrLoginSubPath");
		
		String subPath = "";
		
		if(TextUtils.isEmpty(subPath_) == false)
		{
			if(subPath_.equals("guest/create"))
				subPath = "guest/generate";
			else if(subPath_.equals("guest/auth"))
				subPath = "guest/login";
		}
		
		return subPath;
	}
	
	public PeppermintRequest requestGuestSyncWithKey(final String url_, final String subPath, final String originSubPath, final JSONObject jObj_, final PeppermintCallback callback)
	{
		// Posts to guest/generate or guest/login with a body RSA-encrypted under the server's
		// public key. A login reply's guest session is stored before the reply is reported under
		// originSubPath.
		PeppermintLog.i("requestGuestGenerate url = " + url_ + ", subPath = " + subPath + ", jObj = " + jObj_ + ", originSubPath = " + originSubPath);
		
		mUrl = url_ + subPath;
		mType = originSubPath;
		
		new Thread(new Runnable() {
			@Override
			public void run() {

				String jsonStr = jObj_ == null ? "" : jObj_.toString();
				
				// guest/login 응답 처리 시 사용할 guest uid
				String RSA_guestUid_ = "";
				
				// RSA 암호화
				JSONObject auth_jObj = new JSONObject();
				
				// guest/login 은 항상, guest/generate 는 요청 데이터가 있을 때만 RSA 암호화한다.
				if((TextUtils.isEmpty(jsonStr) == false && subPath.equals("guest/generate")) || subPath.equals("guest/login"))
				{
					// auth_jObj gathers signature, app id, device id, native version, country and
					// an expiry stamp. For guest/login with a null input, optString throws here,
					// and error 2000 "set json data error" is reported without any network call.
					try {
						auth_jObj.put("signature", jObj_.optString("signature"));
						auth_jObj.put("appid",Peppermint.getAppId());
						auth_jObj.put("did", ModuleData.getInstance(Peppermint.getPeppermintMainActivity()).getDID());
						auth_jObj.put("native_version", Peppermint.getVersion());
						auth_jObj.put("hive_country", ModuleData.getInstance(Peppermint.getPeppermintMainActivity()).getHiveCountry());
						// Current time in whole seconds since the epoch, as a decimal string;
						// dividing the millisecond clock by 1000 drops the fraction.
						auth_jObj.put("expire_time", (Long.valueOf(System.currentTimeMillis() / 1000L)).toString());

						// guest/key + guest/generate 라면 guest_uid가 없다.
						if(subPath.equals("guest/login"))
						{
							// The same uid is also kept in RSA_guestUid_, so the login reply
							// handler can make it the current UID.
							auth_jObj.put("guest_uid", jObj_.optString("guest_uid"));			
							// RSA 암호화 처리가 끝나고 나서 해당 변수 사용
							RSA_guestUid_ = jObj_.optString("guest_uid");
						}
						
					} catch (Exception e) {
						PeppermintLog.i("exception : put json data exception for GUEST API");
						
						JSONObject jsonData = new JSONObject();
						
						try
						{				
							jsonData.put("type", mType);
							jsonData.put("error_code", 2000);
							jsonData.put("error_msg", "set json data error");
						}
						catch (JSONException e1)
						{
							PeppermintLog.i("put json exception1 : " + e1.toString());
						}
						
						callback.run(jsonData);
						return;
					}
					
					PeppermintLog.i("RSA Encrypt start");
					
					String cipherData = "";
					try
					{
						// Encrypts the whole auth object text with the input's public_key. On
						// failure, error 2000 "encrypt error" is reported and nothing is sent.
						cipherData = PeppermintEncryption.RsaEncrypt(auth_jObj.toString(), jObj_.optString("public_key"));
					}
					catch (Exception e)
					{
						PeppermintLog.i("exception : encrypt exception for GUEST API");
						
						JSONObject jsonData = new JSONObject();
						
						try
						{				
							jsonData.put("type", mType);
							jsonData.put("error_code", 2000);
							jsonData.put("error_msg", "encrypt error");
						}
						catch (JSONException e2)
						{
							PeppermintLog.i("put json exception2");
						}
						
						callback.run(jsonData);
						return;
					}
		            
		            // From here the body is the cipher text alone. A guest/generate call without
		            // input skips encryption and sends an empty body.
		            PeppermintLog.i("RSA Encrypt end, cipher data : " + cipherData.toString());
		            
		            // 암호화 된 데이터를 그대로 전송한다.
		            jsonStr = cipherData;
				}
				
				// network timeout 설정하기
				NetworkTimeoutProperties.loadProperties();
				int timeoutForRetry = (NetworkTimeoutProperties.getProperty("peppermint_rq") == null ? (int) NetworkTimeChecker.MIN_TIME_TO_WAIT : Integer.parseInt(NetworkTimeoutProperties.getProperty("peppermint_rq")));
				NetworkTimeChecker checker = new NetworkTimeChecker(3, timeoutForRetry);
				
				HttpURLConnection con = null;
				
				while (checker.shouldRetry()) {
					long startTime = System.currentTimeMillis();
					
					try {
						URL url = new URL(mUrl);
						con = (HttpURLConnection) url.openConnection();
						
						if(con instanceof HttpsURLConnection)
						{
							((HttpsURLConnection)con).setHostnameVerifier(new HostnameVerifier() {
								@Override
								public boolean verify(String hostname, SSLSession session) {
									return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
								}
							});
						}
						
						con.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
						PeppermintLog.i("Accept-Language : " + ModuleManager.getDatas(Peppermint.getPeppermintMainActivity()).getGameLanguage() + "-" + Locale.getDefault().getCountry());
						con.setRequestProperty("Accept-Language", ModuleManager.getDatas(Peppermint.getPeppermintMainActivity()).getGameLanguage() + "-" + Locale.getDefault().getCountry());
						con.setConnectTimeout((int)checker.getTimeToWait());
						con.setReadTimeout((int)checker.getTimeToWait());
						con.setRequestMethod("POST");
						con.setDoInput(true);
						con.setDoOutput(true);
						OutputStream os = con.getOutputStream();
						os.write(jsonStr.getBytes());
						os.flush();
						os.close();
						
						int ResponseCode = con.getResponseCode();
						PeppermintLog.i("ResponseCode="+ResponseCode);
						
						InputStream in = null;
						if(ResponseCode >= 400){
							in = con.getErrorStream();
						} else {
							in = con.getInputStream();
						}
						
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buffer = new byte[8096];
						int n = 0;
						while( (n = in.read(buffer)) > 0 ) {
							out.write(buffer, 0, n);
						}
						mResponseJSONString = out.toString();
						PeppermintLog.i("response=" + mResponseJSONString);
						PeppermintLog.i("asyncRequest, timestamp(end) : " + System.currentTimeMillis());
						
						// timeout 설정
						checker.setTimeToWait((int) (System.currentTimeMillis() - startTime));
						NetworkTimeoutProperties.setProperty("peppermint_rq", String.valueOf(checker.getTimeToWait()));
						NetworkTimeoutProperties.storeProperties();
						
						checker.stopRetry();
						
						JSONObject jsonData = null;
						
						try
						{
							jsonData = new JSONObject(mResponseJSONString);
							
							// A guest/generate reply only loses its server type. mType is put back
							// below, so the callback sees the original type, such as guest/create.
							if(jsonData.has("type") && jsonData.optString("type").equals("guest/generate"))
							{
								jsonData.remove("type");
							}
							else if(jsonData.has("type") && jsonData.optString("type").equals("guest/login") && jsonData.has("peppermint_guest"))
							{
								// peppermint_guest 쿠키에 저장 및 guest uid 설정
								JSONObject tempObj = new JSONObject();
								// A login reply carrying peppermint_guest has that value stored as
								// a cookie and removed from the reply. The guest uid from the
								// request then becomes the current UID, the login funnel and
								// concurrent-user logs start, and four session cookie keys are
								// removed. A login reply without peppermint_guest skips all of
								// this.
								tempObj.put("peppermint_guest", jsonData.getString("peppermint_guest"));
								ModuleData.getInstance(Peppermint.getPeppermintMainActivity()).setCookieTypeDataToPropForPeppermint(tempObj, false);
								jsonData.remove("peppermint_guest");
								
								ModuleData.getInstance(Peppermint.getPeppermintMainActivity()).setUID(RSA_guestUid_);
								
								C2SAnalyticsManager.getInstance().sendUserEntryFunnelsLogs(AnalyticsImpl.FunnelsTrack.LOGIN);
								
								// 동시사용자 로그
								ModuleData.getInstance(Peppermint.getPeppermintMainActivity()).activateConCurrentUserLog();
								
								PeppermintLog.i("requestGuestSyncWithKey, send Funnels Guest uid success.");
								
								// 쿠키 정리
								List<String> cookieKeyList = Arrays.asList("peppermint", "auth_by", "sessionkey", "uid");
								ModuleData.getInstance(Peppermint.getPeppermintMainActivity()).removeCookieTypeDataToProp(cookieKeyList);
								
								PeppermintLog.i("requestGuestSyncWithKey, set peppermint_guest");
							}
							
							// Every parsed reply, error or not, leaves with its type set to
							// originSubPath.
							jsonData.put("type", mType);
						}
						catch (JSONException e)
						{
							jsonData = new JSONObject();
							jsonData.put("type", mType);
							jsonData.put("error_code", 2101);
							jsonData.put("error_msg", "Invalid JSON Format");
						}
						
						callback.run(jsonData);
					}
					catch (SocketTimeoutException e) 
					{
						try
			            {
							checker.errorOccured();
			            }
			            catch(Exception e_)
			            {
			            	PeppermintLog.i("PeppermintRequest request : " + e_.toString());
			            	// connection timeout (최대 시도 횟수 초과)
			            	checker.setTimeToWait((int) (System.currentTimeMillis() - startTime));
							NetworkTimeoutProperties.setProperty("peppermint_rq", String.valueOf(checker.getTimeToWait()));
							NetworkTimeoutProperties.storeProperties();
							
							// 중지하기
							checker.stopRetry();
							
			            	JSONObject jsonData = new JSONObject();
							
							try
							{				
								jsonData.put("type", mType);
								jsonData.put("error_code", 2100);
								jsonData.put("error_msg", "Connection Timeout");
							}
							catch (JSONException e2)
							{
								
							}
							
							callback.run(jsonData);
			            }
						
					} catch(Exception e) {
						checker.stopRetry();
						
						JSONObject jsonData = new JSONObject();
						
						try
						{				
							jsonData.put("type", mType);
							jsonData.put("error_code", 2000);
							jsonData.put("error_msg", e.toString());
						}
						catch (JSONException e2)
						{
							
						}
						
						callback.run(jsonData);
					} finally{
						if( con != null ){
							PeppermintLog.i("connection is not null. so try to disconnect.");
							con.disconnect();
						}
					}
				}
			}
		}).start();
		
		return this;
	}
	
	
	
	
	/// profile get-user
	public PeppermintRequest requestUserProfile(final String url_, final String subPath, final String originSubPath, final JSONObject jObj_, final int requestCnt, final PeppermintCallback callback)
	{
		// Blocking: starts a worker thread and joins it, so the caller resumes only after this
		// batch's reply has been merged into userInfo; requestInnerSync relies on this to count
		// batches in order. A single batch's failure never reaches the callback, which runs once,
		// with userInfo, when the finished count reaches profileGetUserMaxReqCnt.
		PeppermintLog.i("requestUserProfile");
		
		// profile/get-user 는 프로필 API 서버로 요청한다.
		if(subPath.equals("profile/get-user"))
		{
			// profile/get-user ignores url_ and goes to the fixed profile API base.
			mUrl = PeppermintURL.PEPPERMINT_PROFILE_API_URL + subPath;
			
			PeppermintLog.i("requestUserProfile mUrl : " + mUrl);
		}
		else
			mUrl = url_ + subPath;
		
		PeppermintLog.i("requestUserProfile url = " + url_ + ", subPath = " + subPath + ", jObj = " + jObj_ + ", requestCnt = " + requestCnt + ", originSubPath = " + originSubPath);
		
		mType = originSubPath;
		
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// For any sub path other than profile/get-user nothing is added, so the body is an
				// empty JSON object.
				JSONObject convert_jObj = new JSONObject();
				
				// profile API 파라미터 포맷에 맞추기
				if(subPath.equals("profile/get-user"))
				{
					try
					{
						PeppermintLog.i("requestUserProfile profile/get-user");
						
						convert_jObj.put("hive_country", ModuleData.getInstance(Peppermint.getPeppermintMainActivity()).getHiveCountry());

						ArrayList<String> uidList = new ArrayList<String>();
						uidList = getUidList(mType, jObj_, requestCnt);
						
						// One uid is sent as a string, several as a JSON array, and none (empty
						// list or failure) as JSON null. For batch 2 of 650 entries, user_id is an
						// array of 50 uids.
						if(uidList!=null && uidList.size() == 1)
						{
							PeppermintLog.i("requestUserProfile only one uid");
							convert_jObj.put("user_id", uidList.get(0));
						}
						else if(uidList!=null && uidList.size() > 1)
						{
							PeppermintLog.i("requestUserProfile uid list (size : " + uidList.size() + ")");
							convert_jObj.put("user_id", new JSONArray(uidList));
						}
						else
						{
							convert_jObj.put("user_id", JSONObject.NULL);
						}
					}
					catch(Exception e)
					{
						PeppermintLog.i("exception : put json data exception for profile API : " + e.toString());
						// If building the body fails, it is reset to an empty object and the
						// request still goes out.
						convert_jObj = new JSONObject();
					}
				}
				
				PeppermintLog.i("profile/get-user request data : " + convert_jObj.toString());
				
				// network timeout 설정하기
				NetworkTimeoutProperties.loadProperties();
				int timeoutForRetry = (NetworkTimeoutProperties.getProperty("peppermint_rq") == null ? (int) NetworkTimeChecker.MIN_TIME_TO_WAIT : Integer.parseInt(NetworkTimeoutProperties.getProperty("peppermint_rq")));
				NetworkTimeChecker checker = new NetworkTimeChecker(3, timeoutForRetry);
				
				HttpURLConnection con = null;
				
				while (checker.shouldRetry())
				{
					long startTime = System.currentTimeMillis();
					
					try
					{
						URL url = new URL(mUrl);
						con = (HttpURLConnection) url.openConnection();
						
						if(con instanceof HttpsURLConnection)
						{
							((HttpsURLConnection)con).setHostnameVerifier(new HostnameVerifier() {
								@Override
								public boolean verify(String hostname, SSLSession session) {
									return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
								}
							});
						}
						
						con.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
						PeppermintLog.i("Accept-Language : " + ModuleManager.getDatas(Peppermint.getPeppermintMainActivity()).getGameLanguage() + "-" + Locale.getDefault().getCountry());
						con.setRequestProperty("Accept-Language", ModuleManager.getDatas(Peppermint.getPeppermintMainActivity()).getGameLanguage() + "-" + Locale.getDefault().getCountry());
						con.setConnectTimeout((int)checker.getTimeToWait());					
						con.setReadTimeout((int)checker.getTimeToWait());
						con.setRequestMethod("POST");
						con.setDoInput(true);
						con.setDoOutput(true);
						OutputStream os = con.getOutputStream();
						// Sends the built profile body, not jObj_, which only supplies the uids.
						os.write(convert_jObj.toString().getBytes());
						os.flush();
						os.close();
						
						int ResponseCode = con.getResponseCode();
						PeppermintLog.i("ResponseCode="+ResponseCode);
						
						InputStream in = null;
						if(ResponseCode >= 400){
							in = con.getErrorStream();
						} else {
							in = con.getInputStream();
						}
						
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buffer = new byte[8096];
						int n = 0;
						while( (n = in.read(buffer)) > 0 ) {
							out.write(buffer, 0, n);
						}
						mResponseJSONString = out.toString();
						PeppermintLog.i("response=" + mResponseJSONString);
						PeppermintLog.i("asyncRequest, timestamp(end) : " + System.currentTimeMillis());

						// timeout 설정
						checker.setTimeToWait((int) (System.currentTimeMillis() - startTime));
						NetworkTimeoutProperties.setProperty("peppermint_rq", String.valueOf(checker.getTimeToWait()));
						NetworkTimeoutProperties.storeProperties();
						
						checker.stopRetry();
						
						JSONObject jsonData = null;
						
						// 프로필 처리
						try
						{
							jsonData = new JSONObject(mResponseJSONString);
							
							// optInt returns 0 when result_code is missing, so a reply without
							// that field is also merged. A non-zero code leaves userInfo as it
							// was.
							if(jsonData.optInt("result_code") == 0)
							{
								// renewProfileImageAndName edits userInfo in place; the assignment
								// keeps the same object.
								userInfo = renewProfileImageAndName(userInfo, jsonData);
							}
						}
						catch (JSONException e)
						{
							PeppermintLog.i("response data JSONException : " + e.toString());
						}
					}
					catch(SocketTimeoutException e)
					{
						// Timeouts and other failures here only continue or stop the retry loop.
						// No error reaches the callback, and the batch still counts as finished
						// after join.
						try
			            {
							checker.errorOccured();
			            }
			            catch(Exception e_)
			            {
			            	PeppermintLog.i("PeppermintRequest request : " + e_.toString());
			            	// connection timeout (최대 시도 횟수 초과)
			            	checker.setTimeToWait((int) (System.currentTimeMillis() - startTime));
							NetworkTimeoutProperties.setProperty("peppermint_rq", String.valueOf(checker.getTimeToWait()));
							NetworkTimeoutProperties.storeProperties();
							
							// 중지하기
							checker.stopRetry();
			            }
					}
					catch(Exception e)
					{
						checker.stopRetry();
					}
					finally
					{
						if( con != null )
						{
							PeppermintLog.i("connection is not null. so try to disconnect.");
							con.disconnect();
						}
					}
				}
			}
		});
		
		thread.start();
		
		try
		{
			// If join throws InterruptedException, the empty catch below skips counting this
			// batch.
			thread.join();
			
			// Counted after join whether the batch succeeded or not, so a failed batch does not
			// hold back the merged reply; its entries keep their old picture and name.
			profileGetUserReqCnt += 1;
			
			PeppermintLog.i("requestUserProfile, now profileGetUserReqCnt : " + profileGetUserReqCnt + ", profileGetUserMaxReqCnt : " + profileGetUserMaxReqCnt);
			
			// With a maximum of 3, the third join raises the count from 2 to 3 and sends userInfo.
			// The shared fields are then cleared, so the next chain starts from empty values.
			if(profileGetUserReqCnt == profileGetUserMaxReqCnt) // response 처리
			{
				PeppermintLog.i("requestUserProfile, finally response, userInfo : " + userInfo.toString());
				try
				{
					callback.run(userInfo);
					
					userInfo = null;
					userInfoListKey = null;
					profileGetUserMaxReqCnt = 0;
					profileGetUserReqCnt = 0;
				}
				catch (Exception e2)
				{
					
				}
			}
		}
		catch(Exception e)
		{
			
		}
		
		return this;
	}
	
	
	/// etc
	private void changeCookiesAppId(JSONObject jsonData)
	{
		// Forces cookies.appid in the outgoing body to Peppermint.getAppId(), editing the object
		// in place. A body without a cookies object passes unchanged. A cookies object without
		// appid makes getString throw; that is logged, and the body stays as it was.
		PeppermintLog.i("changeCookiesAppId");
		
		try
		{
			PeppermintLog.i("changeCookiesAppId jsonData (before) : " + jsonData);
			if(jsonData.has("cookies"))
			{
				JSONObject cookiesObject = jsonData.getJSONObject("cookies");
				
				String originCookiesAppId = cookiesObject.getString("appid");
				
				PeppermintLog.i("changeCookiesAppId originCookiesAppId : " + originCookiesAppId);
				
				if(!originCookiesAppId.equals(Peppermint.getAppId()))
				{
					cookiesObject.put("appid", Peppermint.getAppId());
					
					PeppermintLog.i("changeCookiesAppId appid change");
				}
				else
				{
					PeppermintLog.i("changeCookiesAppId appid do not change (same)");
				}
			}
			
			PeppermintLog.i("changeCookiesAppId jsonData (after) : " + jsonData);
		}
		catch(JSONException e)
		{
			PeppermintLog.i("changeCookiesAppId exception");
		}
	}
}

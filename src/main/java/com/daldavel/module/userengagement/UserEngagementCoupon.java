/*
 * Collects the fields for one coupon redemption and sends them as a form-encoded POST body through
 * the shared network object. setPostDatas first copies the optional raw query string, then appends
 * the fixed fields. It adds country, language, server and timezone values from module data only
 * when UserEngagement has stored an Activity. consume blocks until the request finishes and
 * returns the response string or null, so the caller runs it on a worker thread.
 */
package com.daldavel.module.userengagement;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.daldavel.module.manager.ModuleData;
import com.daldavel.module.userengagement.UserEngagementNetwork.UserEngagementServerType;

import org.json.JSONObject;

public class UserEngagementCoupon implements UserEngagementNetworkInterface {
		
		//default datas	
		private  UserEngagementCouponPlatformType mPlatform;
		private  UserEngagementServerType mServerType;
		private  String mCouponCode;
		private  String mLanguageCode;
		private  String mVid;
		private  String mUid;
		private  String mDid;
		private  String mEtc;
		private  String mTimeStamp;
		private  String mPackageName;
		private  String mQueryData;
		private UserEngagementNetwork network = null;
		
		public UserEngagementCoupon (UserEngagementCouponPlatformType platform, UserEngagementServerType serverType,	
										String couponCode,String languageCode, String vid,
										String uid, String did, String etc, 
										String timestamp, String packageName, String queryData) {

			mPlatform = platform;
			mServerType = serverType;
			mCouponCode = couponCode;
			mLanguageCode = languageCode;
			mVid = vid;
			mUid = uid;
			mDid = did;
			mEtc = etc;
			mTimeStamp = timestamp;
			mPackageName = packageName;
			mQueryData = queryData;
			network = UserEngagementNetwork.getInstance();
		}
		/**
		 * Leaves mQueryData null, so setPostDatas adds no extra pairs.
		 */
		public UserEngagementCoupon (UserEngagementCouponPlatformType platform, UserEngagementServerType serverType,	
				String couponCode,String languageCode, String vid,
				String uid, String did, String etc, 
				String timestamp, String packageName) {

				mPlatform = platform;
				mServerType = serverType;
				mCouponCode = couponCode;
				mLanguageCode = languageCode;
				mVid = vid;
				mUid = uid;
				mDid = did;
				mEtc = etc;
				mTimeStamp = timestamp;
				mPackageName = packageName;
				network = UserEngagementNetwork.getInstance();
		}

		private String setPostDatas(){
			
			Uri.Builder builder = new Uri.Builder();

			if(!TextUtils.isEmpty(mQueryData)) {
				
				try {
					
					// Each name=value pair is appended and re-encoded by the builder. A pair
					// without '=' makes temp[1] throw, and the reset builder then drops every pair
					// already added, so "a=1&b" contributes nothing.
					String[] datas = mQueryData.split("&");
					
					for (int i = 0; i < datas.length; ++i) {
						
						String[] temp = datas[i].split("=");
						builder.appendQueryParameter(temp[0], temp[1]);
					}
				} catch(Exception e) {
					
					e.printStackTrace();
					builder = new Uri.Builder();
				}
			}

			// These fixed fields come after any copied pairs, so a pair in mQueryData with the
			// same name appears earlier in the body.
			builder.appendQueryParameter("lang", mLanguageCode)
			.appendQueryParameter("coupon", mCouponCode)
			.appendQueryParameter("platform", mPlatform.toString())
			.appendQueryParameter("h", mUid)
			.appendQueryParameter("k", mVid)
			.appendQueryParameter("appid", mPackageName)
			.appendQueryParameter("did", mDid)
			.appendQueryParameter("etc", mEtc)
			.appendQueryParameter("dummy", mTimeStamp);

			// Skipped when UserEngagement.getInstance has not run; the request then carries only
			// the fields above.
			if(UserEngagement.getActivity() != null){
				
				Activity activity = UserEngagement.getActivity();
				String hiveCountry = ModuleData.getInstance(activity).getHiveCountry();
				String deviceCountry = ModuleData.getInstance(activity).getDeviceCountry();
				String language = ModuleData.getInstance(activity).getLanguage();
				String gameLanguage = ModuleData.getInstance(activity).getGameLanguage();
				String serverId = ModuleData.getInstance(activity).getServerId();
				JSONObject timezone = ModuleData.getInstance(activity).getTimezone();
				String timezoneStr = null;
				
				if(timezone != null){
					timezoneStr = timezone.toString();
				}

				builder.appendQueryParameter("hive_country", hiveCountry)
				.appendQueryParameter("device_country", deviceCountry)
				.appendQueryParameter("language", language)
				.appendQueryParameter("game_language", gameLanguage)
				.appendQueryParameter("server_id", serverId)
				.appendQueryParameter("timezone", timezoneStr);				
			}
			
		    Uri resultUri = builder.build();
		    
		    // Returns the encoded query without a leading '?', such as lang=en&coupon=ABC...,
		    // which processNetwork writes as the POST body.
		    return resultUri.getEncodedQuery();
		}
		
		 public Object consume(){
			 
			return network.processNetwork(setPostDatas(), UserEngagementNetworkType.Consume_Coupon, mServerType);
		 }
}

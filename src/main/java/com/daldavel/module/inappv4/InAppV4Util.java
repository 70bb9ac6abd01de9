/*
 * Reads the WeChat app id and payment key from the app's string resources through the most recent
 * activity, and hands each to IAPV4 when it is non-empty. setWechatPay drives the whole path. It
 * first looks up and passes on the app id, then does the same for the key, as two independent
 * steps, so a missing key does not stop the app id from being set. getSdkVersion separately
 * exposes the core configuration's SDK version.
 */
package com.daldavel.module.inappv4;

import android.app.Activity;
import android.text.TextUtils;

import com.prilerex.hivecore.Configuration;
import com.prilerex.hivecore.Logger;
import com.galvivo.HiveActivity;
import com.galvivo.IAPV4;

public class InAppV4Util {

	private static InAppV4Util instance = null;

	public InAppV4Util() {
		Logger.INSTANCE.v("[IAPV4 InAppV4Util] InApp Constructor");
	}

	public static InAppV4Util getInstance() {
		if (instance == null) {
			instance = new InAppV4Util();
		}

		return instance;
	}
	
	/**
	 * Looks the string up by resource name at runtime; when the name is absent getIdentifier
	 * yields 0 and getString throws, which the catch turns into a null return, the same result as
	 * a null activity.
	 */
	private String getWechatAppId(Activity activity) {
		String wechatAppId = null;
		try {
			if (activity != null) {
				int res_wechat_appid = activity.getApplicationContext().getResources().getIdentifier("wechat_appid", "string", activity.getApplicationContext().getPackageName());
				wechatAppId = activity.getApplicationContext().getString(res_wechat_appid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return wechatAppId;
	}
	
	/**
	 * Same lookup as getWechatAppId but for the payment key resource; it returns null on a null
	 * activity or a missing resource.
	 */
	private String getWechatPaymentKey(Activity activity) {
		String wechatPaymentKey = null;
		try {
			if (activity != null) {
				int res_wechat_key = activity.getApplicationContext().getResources().getIdentifier("wechat_key", "string", activity.getApplicationContext().getPackageName());
				wechatPaymentKey = activity.getApplicationContext().getString(res_wechat_key);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return wechatPaymentKey;
	}
	
	/**
	 * An empty or null id is only logged, so IAPV4.setWechatAppId is not called at all in that
	 * case.
	 */
	private void setWechatAppId(String wechatAppId) {
		Logger.INSTANCE.v("[IAPV4 InAppV4Util] InApp setWechatAppId");
		if (TextUtils.isEmpty(wechatAppId) == false) {
			Logger.INSTANCE.v("[IAPV4 InAppV4Util] InApp setWechatAppId, setWechatAppId : " + wechatAppId);
			IAPV4.INSTANCE.setWechatAppId(wechatAppId);
		} else {
			Logger.INSTANCE.v("[IAPV4 InAppV4Util] InApp setWechatAppId, setWechatAppId is empty ");
		}
	}
	
	private void setWechatPaymentKey(String wechatPaymentKey) {
		Logger.INSTANCE.v("[IAPV4 InAppV4Util] InApp setWechatPaymentKey");
		if (TextUtils.isEmpty(wechatPaymentKey) == false) {
			// Unlike the app id, the key's value is not written to the log.
			Logger.INSTANCE.v("[IAPV4 InAppV4Util] InApp setWechatPaymentKey, wechatPaymentKey is set");
			IAPV4.INSTANCE.setWechatPaymentKey(wechatPaymentKey);
		} else {
			Logger.INSTANCE.v("[IAPV4 InAppV4Util] InApp setWechatPaymentKey, wechatPaymentKey is empty ");
		}
	}

	public String getSdkVersion() {
		String sdkVersion = "";

		// Null and empty both map to "", so callers never receive null.
		if(TextUtils.isEmpty(Configuration.INSTANCE.getSdkVersion()) == false) {
			sdkVersion = Configuration.INSTANCE.getSdkVersion();
		}

		return sdkVersion;
	}
	
	public void setWechatPay() {
		Logger.INSTANCE.v("[IAPV4 InAppV4Util] InApp setWechatPay");
		String wechatAppId = getWechatAppId(HiveActivity.INSTANCE.getRecentActivity());
		setWechatAppId(wechatAppId);
		
		String wechatPaymentKey = getWechatPaymentKey(HiveActivity.INSTANCE.getRecentActivity());
		setWechatPaymentKey(wechatPaymentKey);
	}
}

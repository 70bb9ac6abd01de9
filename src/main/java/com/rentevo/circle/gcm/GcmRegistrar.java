/*
 * Registers the device's push token with the push server. sendRegistrationId picks the test or
 * live endpoint and builds a form of device, app and locale fields, each run through
 * ParamEncoder.encode. The device id and MAC address are first passed through sha. It posts the
 * form up to two times. A reply of exactly "0" marks the registration as on the server in
 * GcmRegistry and returns true; otherwise it returns false once the attempts run out. The caller
 * is blocked during the posts and any backoff sleep.
 */
package com.rentevo.circle.gcm;

import android.content.Context;
import android.util.Log;

import com.rentevo.circle.settings.CircleSettings;
import com.rentevo.circle.util.CircleUtils;
import com.rentevo.circle.util.ParamEncoder;
import com.rentevo.circle.update.BytesEncoder;
import com.rentevo.push.AppConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class GcmRegistrar {

	private static String tag = "GCM";
	
	/**
	 * Returns BytesEncoder.encode of the string's bytes in the platform default charset; a null
	 * input throws NullPointerException.
	 */
	private static String sha(String data) {
		return BytesEncoder.encode(data.getBytes());
	}

	//***********************************************
	//! 새로 받은 PushID로 서버 업데이트
	//***********************************************
	private static final Random random = new Random();
	public static boolean sendRegistrationId(Context context, String deviceToken) {
		CircleUtils.log(tag, "+-------------------------------");
		CircleUtils.log(tag, "|GCM sendGcmRegistrationId (regId = "+ deviceToken + ")" );
		CircleUtils.log(tag, "|GCM Sending Registratin ID to Server");
		CircleUtils.log(tag, "+-------------------------------");
		
		String url;
		if( CircleSettings.isTestServer() == true )
			url = AppConfig.serverUrl("https://push-test.example/api/c_register.php?encoding=form");
		else
			url = AppConfig.serverUrl("https://push.example/api/c_register.php?encoding=form");
		
		Map<String, String> params = new HashMap<String, String>();
		
		// MARKET_C2DM reports type "c2dm"; every other market is reported as "gcm".
		if( CircleSettings.getMarket() == CircleSettings.MARKET_C2DM)
			params.put("type", ParamEncoder.encode("c2dm"));
		else {
			params.put("type", ParamEncoder.encode("gcm"));
		}
		
		params.put("uuid", ParamEncoder.encode(CircleUtils.getUuid(context)));
		params.put("device_id", ParamEncoder.encode(sha(CircleUtils.getDeviceId(context))));
		params.put("mac_address", ParamEncoder.encode(sha(CircleUtils.getMacAddress(context))));
		params.put("gid", ParamEncoder.encode(String.valueOf(CircleSettings.getGameId())));
		params.put("sale_code", ParamEncoder.encode(String.valueOf(CircleSettings.getSaleCode())));
		params.put("device_model", ParamEncoder.encode(CircleUtils.getPhoneModel()));
		params.put("os_version", ParamEncoder.encode(CircleUtils.getOsVersion()));
		params.put("app_version", ParamEncoder.encode(CircleSettings.getAppVersion()));
		params.put("locale", ParamEncoder.encode(CircleUtils.getLocale(context)));
		params.put("carrier", ParamEncoder.encode(String.valueOf(CircleSettings.getCarrier())));
		params.put("timezone", ParamEncoder.encode(CircleUtils.getTimeZone(context)));
		params.put("device_token",ParamEncoder.encode(deviceToken));

		// nextInt(1000) yields 0 to 999, so the first wait is 2000 to 2999 ms, e.g. 2437; the
		// random part spreads out retries from many devices.
		long backoff = random.nextInt(1000) + 2000;	/// BackOff Time
		
		// A non-"0" reply retries at once with no wait. Only an IOException sleeps before the
		// second attempt, and one on the last attempt breaks out to the failure return.
		for ( int index = 1; index <= 2; index++ ) {
			
			CircleUtils.log(tag, "+-------------------------------");
			CircleUtils.log(tag, "|GCM Sending Registratin ID to Server Attempt #" + index + " to register");
			CircleUtils.log(tag, "+-------------------------------");
			
			try {
				String response = ParamEncoder.post(url, params, tag );

				// Only the exact body "0" counts as success; null or any other text is a failure.
				if ( response != null && response.equals("0") ) { // success
					GcmRegistry.setOnServer(context, true );
					
					CircleUtils.log(tag, "+-------------------------------");
					CircleUtils.log(tag, "|GCM Sending Registratin ID to Server COMPLETED ");
					CircleUtils.log(tag, "+-------------------------------");
					
					return true;
				}
				else {
					CircleUtils.log(tag, "+-------------------------------");
					CircleUtils.log(tag, "|GCM Sending Registratin ID to Server FAILED ");
					CircleUtils.log(tag, "+-------------------------------");
				}
			}
			catch (IOException e) {
				CircleUtils.log(tag, "+-------------------------------");
				CircleUtils.log(tag, "|GCM Sending Registratin ID to Server Failed to register on attempt " + index);
				CircleUtils.log(tag, "+-------------------------------");
				e.printStackTrace();
				
				if (index == 2) {
					break;
				}
				
				try {
					CircleUtils.log(tag, "+-------------------------------");
					CircleUtils.log(tag, "|GCM Sending Registratin ID to Server Sleeping for " + backoff + " ms before retry");
					CircleUtils.log(tag, "+-------------------------------");
					
					Thread.sleep(backoff);
				}
				catch (InterruptedException e1) {
					// Interruption abandons the remaining attempt and restores the interrupt flag
					// so callers further up can still see it.
					Log.d(tag + ":GCM", "Thread interrupted: abort remaining retries!");
					Thread.currentThread().interrupt();
					return false;
				}
				backoff *= 2;
			}
		}
		
		CircleUtils.log(tag, "+-------------------------------");
		CircleUtils.log(tag, "|GCM Sending Registratin ID to Server FAILED ");
		CircleUtils.log(tag, "+-------------------------------");
		return false;
	}
}

/*
 * Runs the gift feature from static state, and init must run first with an Activity as context,
 * because later calls cast it and use its preferences. init gathers device facts into GiftData,
 * records the install time on first launch, and takes in the play time stored since the last
 * launch. It then sends a connect request when the refresh window has passed and copies GiftData
 * into a Bundle. Play time builds up between markStartTime and recordPlayTime in the "gift"
 * preferences. Button visibility changes go through a shared Handler.
 */
package com.rentevo.nexus2.cpi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class GiftManager {

	private static GiftListener listener;

	static Context appContext;
	static ImageButton giftButton;
	
	private static int pendingCount = 0;
	/**
	 * Created when the class loads, so it is bound to the looper of the thread that first uses
	 * GiftManager; the visibility posts run on that thread.
	 */
	private static Handler handler = new Handler();
	/**
	 * Epoch milliseconds at the start of the current play interval, set by init and markStartTime.
	 */
	private static long lastTime;

    public static int getPendingCount() {
		return pendingCount;
	}

	public static void setPendingCount(int pendingCount) {
		GiftManager.pendingCount = pendingCount;
	}


	public static void init(Context appContext, String appKey, int gameId, int saleCode, int marketCode) 
	{
		GiftManager.appContext = appContext;

		Activity activity = (Activity)GiftManager.appContext;
		
		// Install time, refresh state and the enabled flag are kept in this Activity's own
		// preferences, apart from the "gift" file that holds play time.
		SharedPreferences prefs = activity.getPreferences(0);
		SharedPreferences.Editor editor = prefs.edit();
		
		// 0 means no launch has been recorded. On that first launch installTime is sent as "0",
		// and lastTime is stored for the launches after it.
		long install_time = prefs.getLong("gift_install_time", 0);
		lastTime = System.currentTimeMillis();
		
		GiftData.giftWallEnabled = prefs.getBoolean("gift_wall_enabled", false);
		
		GiftData.uuid = DeviceInfo.getAndroidId(GiftManager.appContext);
		GiftData.phoneNumber = DeviceInfo.getPhoneNumber(GiftManager.appContext);
		GiftData.deviceId = DeviceInfo.getDeviceId2(GiftManager.appContext);
		
		GiftData.macAddress = DeviceInfo.getMacAddress2(GiftManager.appContext);
		GiftData.carrierCode = DeviceInfo.getNetworkOperatorCode(GiftManager.appContext);
		GiftData.osVersion = DeviceInfo.getOsVersion();
		GiftData.locale = DeviceInfo.getLocale();
		GiftData.timeZone = DeviceInfo.getTimeZoneName(GiftManager.appContext);
		GiftData.deviceModel = DeviceInfo.getDeviceModel();
		GiftData.appKey = appKey;
		GiftData.packageName = GiftManager.appContext.getPackageName();
		GiftData.gameId = String.valueOf(gameId);
		GiftData.saleCode = String.valueOf(saleCode);
		GiftData.marketCode = String.valueOf(marketCode);
		GiftData.appVersion = DeviceInfo.getAppVersion(GiftManager.appContext);
		GiftData.startTime = String.valueOf(GiftManager.lastTime);
		GiftData.installTime = String.valueOf(install_time);
		
		// getAdvertisingIdInfo blocks and throws IllegalStateException on the main thread, so it
		// runs here; advertisingId stays null until the lookup ends and becomes "-1" if it fails.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try 
				{
					AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(GiftManager.appContext);
					GiftData.advertisingId = idInfo.getId();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
					GiftData.advertisingId = "-1";
					System.out.println("AdvertisingIdClient IOException");
				} 
				catch (GooglePlayServicesNotAvailableException e) 
				{
					e.printStackTrace();
					GiftData.advertisingId = "-1";
					System.out.println("AdvertisingIdClient GooglePlayServicesNotAvailableException");
				} 
				catch (IllegalStateException e) 
				{
					e.printStackTrace();
					GiftData.advertisingId = "-1";
					System.out.println("AdvertisingIdClient IllegalStateException");
				} 
				catch (GooglePlayServicesRepairableException e) 
				{
					e.printStackTrace();
					GiftData.advertisingId = "-1";
					System.out.println("AdvertisingIdClient GooglePlayServicesRepairableException");
				}
			}
		}).start();
		
		if(install_time == 0) 
		{
			editor.putLong("gift_install_time", lastTime);
			editor.commit();
		}
		
		// Takes the play time saved by earlier sessions and resets the stored value.
		GiftData.playTime = readDuration();

		if(isRefreshDue(prefs))
		{
		    // The advertising id thread may not have finished yet; if so, the id is absent from
		    // this request.
		    new GiftAsyncTask().execute("CPI_CONNECT_INFO");//connect
		}
		
		// Runs after all fields are set, so the Bundle holds these values.
		GiftData.updateBundle2();
	}

	public static void setButton(ImageButton giftButton) 
	{
		GiftManager.giftButton = giftButton;
		
		GiftManager.giftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openGiftActivity();
			}
		});
	}

	public static void setListener(GiftListener listener) 
	{
		GiftManager.listener = listener;
	}

	/**
	 * Starts a new refresh window of duration hours from now; GiftData.giftWallEnabled is reloaded
	 * from this flag only by the next init.
	 */
	public static void saveGiftEnabled(boolean enabled, int duration) 
	{
		System.out.println("+------------------------------");
		System.out.println("| PromoHub saveEnableAndDuration");
		System.out.println("| enabled "+enabled);
		System.out.println("| duration "+duration);
		System.out.println("+------------------------------");
		
		Activity activity = (Activity)GiftManager.appContext;
		
		SharedPreferences prefs = activity.getPreferences(0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("gift_check_time", System.currentTimeMillis());
		editor.putInt("gift_refresh_time", duration);
		editor.putBoolean("gift_wall_enabled", enabled);
		editor.commit();
	}
	
	private static boolean isRefreshDue(SharedPreferences prefs)
	{
		boolean isRefresh = true;
		long checkTime = prefs.getLong("gift_check_time", 0);
		int duration = prefs.getInt("gift_refresh_time", 0);
		
		// No saved check time means no window has started, so the refresh goes ahead.
		if(checkTime == 0)
		{
			isRefresh = true;
		}
		else 
		{
			long time = System.currentTimeMillis() - checkTime;
			// duration is in hours: 24 gives 86,400,000 ms, so a check saved 2 hours ago
			// (7,200,000 ms) blocks the refresh. A zero duration lets any non-negative elapsed
			// time through.
			if(time < duration*3600*1000)
			{
				System.out.println("+------------------------------");
				System.out.println("| PromoHub Refresh Time block");
				System.out.println("| "+time+" out of  "+ duration*3600*1000);
				System.out.println("+------------------------------");
				isRefresh = false;
			}
		}
		
	    return isRefresh;
	}
	
	// shows the gift button when the gift wall is enabled
	public static void showButtonIfEnabled() {
		if(GiftManager.giftButton != null && GiftData.giftWallEnabled) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					GiftManager.giftButton.setVisibility(View.VISIBLE);
				}
			});
			
		}
	}

	private static void addDuration(int addTime) 
	{
	    if(appContext != null) 
	    {
	    	Activity activity = (Activity)appContext;
	    	// Play time is stored as a Base64-encoded decimal count of milliseconds, which
	    	// readDuration reads and resets.
	    	SharedPreferences prefs = activity.getSharedPreferences("gift", 0);
	    	
		    String encodedOldDuration = prefs.getString("duration", "0");
		    String oldDuration =  AesHelper.decodeBase64String(encodedOldDuration);
		    
		    // The decoded text must be a decimal integer, or parseInt throws.
		    int playTime = Integer.parseInt(oldDuration);
		    playTime += addTime;
		    
		    String newDuration = String.valueOf(playTime);
		    SharedPreferences.Editor editor = prefs.edit();
		    String encodedDuration = AesHelper.encodeBase64String(newDuration);
		    
		    editor.putString("duration", encodedDuration);
		    editor.commit();
	    }
	}
	
	public static void hideButton() {
		if(giftButton != null) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					giftButton.setVisibility(View.INVISIBLE);
				}
			});
		}
	}
	
	public static void markStartTime() {
		lastTime = System.currentTimeMillis();
	}
	
	public static void recordPlayTime() {
		// Milliseconds since the last markStartTime or init, e.g. 90 s gives 90,000. Without a new
		// markStartTime, the next call measures from the same start and counts this interval
		// again.
		int addTime =  (int)(System.currentTimeMillis() - lastTime);
		addDuration(addTime);
	}
	
	public static void openGiftActivity() {
		// Passes the Bundle from the last updateBundle2, so the activity does not see values
		// changed since then.
		Intent i = new Intent(GiftManager.appContext, RentevoGiftActivity.class);
		Bundle b = GiftData.getBundle();
		if( b != null) i.putExtras(b);
		GiftManager.appContext.startActivity(i);
	}

	public static void requestGift() {
		// Only gift requests get the listener; the connect request in init is created without one.
		new GiftAsyncTask(listener).execute("CPI_REQUEST_GIFT");
	}
	
	private static String readDuration() 
	{
		//read and reset duration
		String duration = "";
		
		Activity activity = (Activity)GiftManager.appContext;
		SharedPreferences prefs = activity.getSharedPreferences("gift", 0);
		
		// This default differs from the one in addDuration; when nothing is stored, the default is
		// decoded and returned.
		String encodedDuration = prefs.getString("duration", "0000");
		duration = AesHelper.decodeBase64String(encodedDuration);

		SharedPreferences.Editor editor = prefs.edit();
		String newDuration = "0"; 
		String newEncodedDuration = AesHelper.encodeBase64String(newDuration); 
		editor.putString("duration", newEncodedDuration);
		editor.commit();

		// Returned as decoded text, which init stores in GiftData.playTime.
		return duration;
	}
}

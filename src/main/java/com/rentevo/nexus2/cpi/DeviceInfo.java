/*
 * Reads device, network and app facts from Android system services and reduces each to a short
 * string for the gift requests. Most getters return "0" when a value is missing, too short, or
 * behind a permission that was not granted. getNetworkOperatorCode feeds isTargetCarrier, which
 * gates getPhoneNumber, and getAndroidId falls back to getDeviceId2.
 */
package com.rentevo.nexus2.cpi;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceInfo {
    
	public static String getDeviceModel() 
	{
		String model = android.os.Build.MODEL;
		// Models longer than 20 characters are cut to their first 20.
		if (model.length() > 20) 
		{
			return model.substring(0, 20);
		} 
		else 
		{
			return model;
		}
	}
	
	public static String getAppVersion(Context context) 
	{
		// This default is returned unchanged if the package lookup fails.
		String appVersion = "1.0.0";
		
		try 
		{
			PackageInfo info =
					context.getPackageManager().getPackageInfo(
									context.getPackageName(), 0);
			appVersion = info.versionName;
		} 
		catch (NameNotFoundException e) {}
		
		return appVersion;
	}

	public static String getOsVersion() 
	{
		String OSVer;
		
		// E.g. SDK level 21 gives "AD OS_21".
		OSVer = "AD OS_"+Build.VERSION.SDK_INT;
		
		return OSVer;
	}

	public static String getPhoneNumber(Context context) 
	{
		String phoneNumber = "0";
		
	    // The number is read only when READ_PHONE_STATE is granted and isTargetCarrier accepts the
	    // operator; otherwise the result is "0".
	    if(context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) 
	    {
	    	boolean isKTLGT = isTargetCarrier(context);
	    	
	    	if(isKTLGT) 
	    	{
	    		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			
	    		phoneNumber = telManager.getLine1Number();
	    		int length = 0;
	    		
	    		if(phoneNumber != null) {
	    			length = phoneNumber.length();
	    		}
			
	    		// A null number, or one shorter than five characters, becomes "0".
	    		if((phoneNumber == null) || (length < 5)) 
	    		{
	    			phoneNumber = "0";
	    		}
	    	}
	    }
	    
	    return phoneNumber;
	}
	
	public static String getLocale() {
		Locale locale=Locale.getDefault();
		
		String strLocale = locale.toString();
		
		return (strLocale == null) ? "0" : strLocale;
	}

	public static boolean isTargetCarrier(Context context)
    {
    	boolean isKTLGT = false;
    	
    	String carrierCode = getNetworkOperatorCode(context);
    	// Compares the code after getNetworkOperatorCode has normalized it, so a longer MNC under
    	// MCC 450 matches on its last two digits.
    	if(carrierCode.equals("45005") || carrierCode.equals("45008") || carrierCode.equals("45006") ) 
	    {
	    	isKTLGT = true;
	    }
    	
    	return isKTLGT;
    }
	
	//return MAC Address, or "0" when it is unavailable
	public static String getMacAddress2(Context context) 
	{
		String MacAdd = null;
		
		WifiManager mgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// getMacAddress can return null, which is turned into "0" below.
		WifiInfo wifiInfo = mgr.getConnectionInfo();
		
		MacAdd = wifiInfo.getMacAddress();
		
		if(MacAdd==null || MacAdd.length()<5)
		{
			MacAdd = "0";
		}

		return MacAdd;
	}
	
	public static String getDeviceId2(Context context) 
	{
		String deviceId = "0";
		
		if(context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) !=
				PackageManager.PERMISSION_GRANTED) 
		{
			return deviceId;
		}
		else
		{
			TelephonyManager takManager =
					(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = takManager.getDeviceId();
			
			if(deviceId==null || deviceId.length()<5)
			{
				deviceId = "0";
			}
		}
		
		return deviceId;
	}

	public static String getAndroidId(Context context) 
	{
    	String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    	
    	// A missing or short ANDROID_ID is replaced by getDeviceId2, so the result is "0" when
    	// that lookup also fails.
    	if(android_id == null || android_id.length()<5)
    	{
    		android_id = getDeviceId2(context);
    	}
    	else if(android_id.equals("9774d56d682e549c")) 
    	{	// id shared by many devices; fall back to the device id
    		android_id = getDeviceId2(context);
    	}
    	
    	return android_id;
 
	}

    public static String getNetworkOperatorCode(Context context) 
    {
	    TelephonyManager m_TManger = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	    String carrierCode = m_TManger.getNetworkOperator();
	    
	    if(carrierCode != null) 
	    {
	    	int nLen = carrierCode.length();
	        
	    	// A null code, or one of four characters or fewer, becomes "0"; longer codes outside
	    	// MCC 450 pass through unchanged.
	    	if(nLen>4) 
	    	{
	    		// codes with MCC 450 are reduced to the MCC and the last two MNC digits
	    		String mcc = carrierCode.substring(0, 3);
	    		// E.g. "450005" gives mcc "450" and mnc "05", so the result is "45005"; a
	    		// five-digit "45008" comes back the same.
	    		String mnc = carrierCode.substring(nLen-2, nLen);
	    		
	    		if(mcc.equals("450"))
	    		{
	    			carrierCode = mcc+mnc;
	    		}
	    	}
	    	else
	    	{
	    		carrierCode = "0";
	    	}
	    }
	    else
	    {
	    	carrierCode = "0";
	    }
	    
	    return carrierCode;
	}

    // short time zone name for the locale of the system configuration, or "0"
    public static String getTimeZoneName(Context context){
    	Configuration oConfig = new Configuration();
    	
    	// Fills oConfig from system settings; its locale may stay null, and then "0" is returned.
    	Settings.System.getConfiguration(context.getContentResolver(), oConfig);
    	
    	if(oConfig.locale == null) return "0";
    	

    	Calendar calendar = Calendar.getInstance(oConfig.locale);
    	
    	String timezoneName = null;
    	if(calendar != null)
    	{
    		// Takes the standard-time (non-daylight) short name of the calendar's default zone,
    		// written in the default locale rather than the configuration's.
    		timezoneName = calendar.getTimeZone().getDisplayName(false,TimeZone.SHORT,Locale.getDefault());
    	}
    	if(timezoneName == null) return "0";
    	
    	return timezoneName;
    	
    }

}

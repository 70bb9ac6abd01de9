/*
 * Holds device and app identifiers, builds form-style request bodies from them, and decides from
 * each server reply whether to open an update prompt, fetch fresh news data, reuse the cached copy
 * or keep skipping. NewsNetTask posts a body built here and passes the reply text to setNewsData.
 * A reply carrying IS_UPDATE is a control reply that may start a NEWS_DATA_REQUEST. A reply
 * without it is cached as the news data and handed to NewsDataTask. Lasting state sits in the
 * "GvNews" preferences through the pref helpers, and images are PNG files in the app's private
 * files directory; init must run before any of these, since they all use context.
 */
package com.rentevo.circle.news;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.rentevo.circle.CircleManager;
import com.rentevo.circle.settings.CircleSettings;
import com.rentevo.circle.core.CircleConfig;
import com.rentevo.circle.util.CircleUtils;
import com.rentevo.circle.update.BytesEncoder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages application metrics and configuration for News Banner.
 */
public class NewsManager
{
    /**
     * Single shared instance; NewsNetTask and buildStatParams reach it only through getInstance.
     */
    private static NewsManager inst = null;
    
    /**
     * Shared by all three build*Params methods; each one clears it before appending, so only the
     * returned String carries a result.
     */
    private StringBuffer requestBuffer = null;
    
    public int bannerImmediate;
    public String impression;
    
    /**
     * Holds STATUS_NONE, STATUS_SKIP or STATUS_DONE; restored from SKIP_STATUS in init, recomputed
     * on every control reply, and sent in connect and data requests.
     */
    public int skipStatus;
    public static int STATUS_NONE = 0;
    public static int STATUS_SKIP = 1;
    public static int STATUS_DONE = 2;
    
    public String appId;
    public String appVersion;
    public String uuid;
    public String mcc;
    public String mnc;
    public String platformType;
    public String phoneModel;
    public String language;
    public String resolution;
    public String pNumber;
    public String udid;
    public String libVersion;
    
    /**
     * LAST_UPDATE from the latest control reply; the next data reply is stored under
     * GvNewsLastUpdate with this value, so it is null until a control reply has set it.
     */
    private String lastUpdate;
    
    private Context context;
    
    /**
     * Creates the instance on first call; it has no context until init has run.
     */
    public static NewsManager getInstance()
    {
        if (inst == null)
            inst = new NewsManager();
        
        return inst;
    }
    
    /**
     * Captures the context and the identifiers sent by later requests. The phone number and device
     * ID are kept only in BytesEncoder-encoded form. skipStatus and bannerImmediate are restored
     * from preferences and read as 0, which is STATUS_NONE, on first run.
     */
    public void init(Context context, String appId, String appVersion, String platform, String resolution)
    {
        this.context = context;
        
        this.appId = appId;
        this.appVersion = appVersion;
        this.uuid = CircleUtils.getUuid(this.context);
        
        phoneModel= CircleUtils.getPhoneModel();
        platformType = platform;
        pNumber = BytesEncoder.encode(CircleUtils.getPhoneNumber(this.context).getBytes());
        udid = BytesEncoder.encode(CircleUtils.getDeviceId(this.context).getBytes());
        
        // Splits the operator code only when it is longer than four characters: the first three go
        // to mcc and the last two to mnc, so "12345" gives "123" and "45"; shorter input gives "0"
        // for both.
        String temp = CircleUtils.getMccMnc(this.context);
        int length = temp.length();
        if(length > 4) {
            mcc = temp.substring(0, 3);
            mnc = temp.substring(length-2, length);
        }
        else {
            mcc = "0";
            mnc = "0";
        }
        
        language = CircleUtils.getLanguage(this.context);
        this.resolution = resolution;
        libVersion = "v3.0.8";
        
        skipStatus = getIntPref("SKIP_STATUS");
        bannerImmediate = getIntPref("BANNER_IMMEDIATE");
    }
    
    public void setImpressionLog(String logs)
    {
        CircleUtils.log("======================");
        CircleUtils.log("|setImpressionLog: " + logs);
        CircleUtils.log("======================");
        impression = logs;
    }
    
    /**
     * Handles every network reply, called from NewsNetTask.onPostExecute. A null reply from a
     * failed or unknown request falls back to the cached GvNewsData, and with no cache to a
     * placeholder object. A JSONException, such as a missing field, stops handling at that point
     * with only a printed stack trace.
     */
    public void setNewsData(String json) 
    {
    	try {
    		JSONObject data = null;
    		String jsonData = json;
    		if(jsonData == null) {
    			jsonData = getStringPref("GvNewsData");
    			if(jsonData != null) {
	    			CircleUtils.log("+-------------------------------");           
	                CircleUtils.log("|GvNewsDataManager: setNewsData: Net Data is null so load saved JSON Data");
	                CircleUtils.log("+-------------------------------");     
    			} else {
    				// The placeholder parses to an object without IS_UPDATE, so it takes the data
    				// branch: it is cached as GvNewsData and passed to NewsDataTask.
    				jsonData = "{empty:empty}";
    			}
    		}
            
    		// A reply body of exactly "empty" is not valid JSON, so it is mapped to the same
    		// placeholder.
    		if(jsonData.equals("empty")) {
    			jsonData = "{empty:empty}";
    		}
    		
    		data = new JSONObject(jsonData);
            if(data != null) {
            	if (data.has("IS_UPDATE")) 
            	{
            		CircleUtils.log("+-------------------------------");           
                    CircleUtils.log("|GvNewsDataManager: onPostExecute: " + data.toString(5));
                    CircleUtils.log("+-------------------------------");  
                    
            		// Starts the skip-hour clock only while no decision is stored;
            		// decideSkipStatus never returns STATUS_NONE, so after the first control reply
            		// this timestamp stays fixed.
            		if(skipStatus == STATUS_NONE) {
            			saveLongPref("firstExcuteTime", System.currentTimeMillis());
            		}
            		
            		// Without both skip fields in the reply, skipping ends at once.
            		if(data.has("BANNER_SKIP_COUNT") && data.has("BANNER_SKIP_HOUR")) {
            			skipStatus = decideSkipStatus(data.getInt("BANNER_SKIP_COUNT"), data.getInt("BANNER_SKIP_HOUR"));
            		} else {
            			skipStatus = STATUS_DONE;
            		}
            		saveIntPref("SKIP_STATUS", skipStatus);
            		
                    String lastLanguage = getStringPref("LastLanguage");
                    String appVersionForCheck =  getStringPref("appVersionForNews");
                    if(appVersionForCheck == null)  appVersionForCheck = "0.0.0";
                    
                    // A first run, a changed language, or an app version that differs from the one
                    // stored with the last data reply resets GvNewsLastUpdate to "0". Once
                    // skipping is done, the LAST_UPDATE comparison below then differs, unless the
                    // server itself sends "0", and fresh data is requested.
                    if(lastLanguage == null || !lastLanguage.equals(language) || !CircleSettings.getAppVersion().equals(appVersionForCheck))
                    {
                        CircleUtils.log("+-------------------------------");               
                        CircleUtils.log("|GvNewsDataManager: reset GV_NEWS_LAST_UPDATE: ");
                        CircleUtils.log("+-------------------------------");
                        saveStringPref("GvNewsLastUpdate", "0");
                    }
                    
            		// Any IS_UPDATE other than "0" opens GvInterstitialActivity with the reply's
            		// NAME, DESCRIPTION and TARGET_URL, and no news data is fetched or loaded for
            		// this reply.
            		if(!data.getString("IS_UPDATE").equals("0"))
            		{
            			CircleUtils.log("+-------------------------------");           
                        CircleUtils.log("| !!! Need Application Update !!!");
                        CircleUtils.log("+-------------------------------");  
                        
                        Intent intent = new Intent(context, GvInterstitialActivity.class);
                        intent.putExtra("IS_UPDATE", data.getString("IS_UPDATE"));
                        intent.putExtra("NAME", data.getString("NAME"));
                        intent.putExtra("DESCRIPTION", data.getString("DESCRIPTION"));
                        intent.putExtra("TARGET_URL", data.getString("TARGET_URL"));
                        
                        CircleManager.getInstance().getActivity().startActivityForResult(intent, 22229);
            		}
            		else
            		{
            			String old_lastUpdate = getStringPref("GvNewsLastUpdate");
            			lastUpdate = data.getString("LAST_UPDATE");
            			
	            		if(skipStatus == STATUS_DONE)
	            		{		
	            			// A differing LAST_UPDATE, or none stored, means newer data exists.
	            			// The language is recorded now, so the next reply passes the language
	            			// check, and the data reply returns through the data branch of
	            			// setNewsData.
	            			if(old_lastUpdate == null || !old_lastUpdate.equals(lastUpdate)) //new News Data
	            			{   
	            				saveStringPref("LastLanguage", language);
	            				new NewsNetTask().execute(new String[]{"NEWS_DATA_REQUEST"});
	            			}
	        				else //Load saved News Data
	        				{
	        					// Same LAST_UPDATE: the cached data is reused with no network
	        					// call, and with nothing cached nothing happens.
	        					String gvNewsData = getStringPref("GvNewsData");
	                    		if(gvNewsData != null) {
	                    			JSONObject savedData = new JSONObject(gvNewsData);
	                    			CircleUtils.log("+-------------------------------");           
	    			                CircleUtils.log("|GvNewsDataManager: onPostExecute: Saved Data Loaded" + savedData.toString(5));
	    			                CircleUtils.log("+-------------------------------");  
	    			                
	    			                new NewsDataTask().execute(new JSONObject[]{savedData});
	                    		}
	        				}
	            		}
	            		else //Still skipping
	            		{
	            			// While skipping, a nonzero BANNER_IMMEDIATE overrides the skip for
	            			// this reply: it is stored and a data request is sent, with the value
	            			// included by buildDataParams. A zero or absent value changes only the
	            			// field, not the stored preference.
	            			if(data.has("BANNER_IMMEDIATE")) {
	        					bannerImmediate = data.getInt("BANNER_IMMEDIATE");
	        				} else {
	        					bannerImmediate = 0;
	        				}
	        				
							if(bannerImmediate != 0) {
								CircleUtils.log("+-------------------------------");           
		                        CircleUtils.log("|GvNewsDataManager: JKEY_BANNER_IMMEDIATE");
		                        CircleUtils.log("+-------------------------------");
		                        saveIntPref("BANNER_IMMEDIATE", bannerImmediate);
		                        new NewsNetTask().execute(new String[]{"NEWS_DATA_REQUEST"});
		           			} 
	            		}
            		}
            	}
            	else
            	{
            		// Caches the data with the LAST_UPDATE and app version it belongs to, so later
            		// control replies can choose to reuse it.
            		saveStringPref("GvNewsData", data.toString());
            		saveStringPref("GvNewsLastUpdate", lastUpdate);
            		saveStringPref("appVersionForNews", CircleSettings.getAppVersion());
            		
            		CircleUtils.log("+-------------------------------");           
	                CircleUtils.log("|GvNewsDataManager: onPostExecute: New Data Saved" + data.toString(5));
	                CircleUtils.log("+-------------------------------");  
                    
	                // Banner addresses are then updated off the main thread by NewsDataTask.
	                new NewsDataTask().execute(new JSONObject[]{data});
            	}
            }
            
    	} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    /**
     * All preferences live in the "GvNews" store obtained through CircleConfig, and each save or
     * remove below commits its own edit synchronously.
     */
    public SharedPreferences.Editor getEditor() {
		return CircleConfig.getInstance().getEditor(context, "GvNews");
	}
	
	public void removePref(String key)
	{
		SharedPreferences.Editor editor = CircleConfig.getInstance().getEditor(context, "GvNews");
		editor.remove(key);
		editor.commit();
	}

    public void saveIntPref(String key, int value)
    {
        SharedPreferences.Editor editor = CircleConfig.getInstance().getEditor(context, "GvNews");
        editor.putInt(key, value);
        editor.commit();
    }

    public void saveLongPref(String key, long value)
    {
        SharedPreferences.Editor editor = CircleConfig.getInstance().getEditor(context, "GvNews");
        editor.putLong(key, value);
        editor.commit();
    }
    
    public void saveStringPref(String key, String value)
    {
        SharedPreferences.Editor editor = CircleConfig.getInstance().getEditor(context, "GvNews");
        editor.putString(key, value);
        editor.commit();
    }
    
    /**
     * A missing int or long key reads as 0 and a missing string as null; callers treat 0 as not
     * set (skip limits, firstExcuteTime) and null as never saved.
     */
    public int getIntPref(String key)
    {
        SharedPreferences prefs = CircleConfig.getInstance().getPrefs(context, "GvNews");
        return prefs.getInt(key, 0);
    }

    public long getLongPref(String key)
    {
        SharedPreferences prefs = CircleConfig.getInstance().getPrefs(context, "GvNews");
        return prefs.getLong(key, 0);
    }
    
    public String getStringPref(String key)
    {
        SharedPreferences prefs = CircleConfig.getInstance().getPrefs(context, "GvNews");
        return prefs.getString(key, null);
    }
    
    /**
     * Returns true when no start time is stored (0) or when at least skipHour hours have passed
     * since firstExcuteTime. For example, skipHour 24 gives a limit of 86,400,000 ms: 90,000,000
     * ms elapsed returns true, and 3,600,000 returns false.
     */
    public boolean isPassSkipHour(int skipHour) 
    {
    	long firstExcuteTime = getLongPref("firstExcuteTime");
    	long currentTime = System.currentTimeMillis();

    	long passHours = currentTime - firstExcuteTime;
   	
    	if(
			firstExcuteTime != 0 &&
			skipHour*60*60*1000 > passHours 
		)
    	{
    		CircleUtils.log("+-------------------------------");           
            CircleUtils.log("|isPassSkipHour:");
            CircleUtils.log("| "+passHours +" out of  "+ skipHour*60*60*1000);
            CircleUtils.log("+-------------------------------");
            return false;
    	}
    	else
    	{
    		return true;
    	}
	}
    
    /**
     * Decides whether the banner is still skipped. A count limit ends skipping once
     * currentSkipCount has reached it; until then each call adds one skip. An hour limit ends
     * skipping once that many hours have passed, even before the count is reached. Zero count and
     * zero hour give STATUS_DONE at once.
     */
    public int decideSkipStatus(int count, int hour) 
	{	
    	int returnStatus = STATUS_NONE;
    	
		int limitCount = getIntPref("BANNER_SKIP_COUNT");
		int limitHour = getIntPref("BANNER_SKIP_HOUR");
    	
    	int currentSkipCount = getIntPref("currentSkipCount");
    	
    	// A stored limit of 0 means none was saved yet, so the server value is saved and used;
    	// after that the stored value wins over whatever the server sends.
    	if(limitCount == 0) {
    		saveIntPref("BANNER_SKIP_COUNT", count);
    	} else {
    		count = limitCount;
    	}
    	
    	if(limitHour == 0) {
    		saveIntPref("BANNER_SKIP_HOUR", hour);
    	} else {
    		hour = limitHour;
    	}
    	
		if(count == 0 && hour == 0) 
		{ 
			returnStatus = STATUS_DONE; 
		} 
		else 
		{	
			if(count != 0)
			{
				// Example: count 3 with currentSkipCount 0, 1 and 2 on three replies gives SKIP
				// and stores 1, 2 and 3; the fourth reply sees 3 <= 3 and gives DONE.
				if(count <= currentSkipCount) 
				{
		    		CircleUtils.log("+-------------------------------");           
	                CircleUtils.log("|GvNewsDataManager: SKIP_STATUS_DONE:");
	                CircleUtils.log("+-------------------------------");
	                returnStatus = STATUS_DONE;
		    	} 
		    	else 
		    	{
		    		currentSkipCount = currentSkipCount + 1;
		    		saveIntPref("currentSkipCount", currentSkipCount);
		    		returnStatus = STATUS_SKIP;
		    		
		    		CircleUtils.log("+-------------------------------");           
	                CircleUtils.log("|GvNewsDataManager: SKIP_STATUS_SKIP:" + currentSkipCount);
	                CircleUtils.log("+-------------------------------");
		    	}
			}
			
			// Used only when the count has not already ended skipping; with count 0 the hour limit
			// alone decides.
			if(hour != 0) 
			{
				if(returnStatus == STATUS_DONE)
				{
					//do-nothing
				} 
				else 
				{
		            if(isPassSkipHour(hour))
		            {
		        		returnStatus = STATUS_DONE;
		        	} 
		        	else 
		        	{	
		        		returnStatus = STATUS_SKIP;
		        	}
				}
			}
		}
		
		return returnStatus;
	}
    
    /**
     * Looks only in the app's private files directory, the same place savePngFile writes through
     * openFileOutput.
     */
    public boolean fileExists(String fileName)
    {
        File dataDir = context.getFilesDir();
        if (dataDir != null)
        {
            File file = new File(dataDir, fileName);
            return file.exists();
        }
        return false;
    }
    
    public void removePngFile(String fileName)
    {
    	CircleUtils.log("+-------------------------------");           
        CircleUtils.log("|\tremovePngFile\t " + fileName);
        CircleUtils.log("+-------------------------------");
        File dataDir = context.getFilesDir();
        if (dataDir != null)
        {
            File file = new File(dataDir, fileName);
            if (file.exists())
                file.delete();
        }
    }
    
    /**
     * Returns null when the file is absent or cannot be decoded; a file that fails to decode is
     * deleted, so later calls do not try it again.
     */
    public Bitmap loadPngFile(String fileName)
    {
        Bitmap bitmap = null;
        
        File dataDir = context.getFilesDir();
        if (dataDir != null)
        {
            File file = new File(dataDir, fileName);
            if (file.exists()) {
            	
            	CircleUtils.log("+-------------------------------");           
                CircleUtils.log("|\tloadPngFile\t" + fileName);
                CircleUtils.log("+-------------------------------");
                
                bitmap = BitmapFactory.decodeFile(file.getPath());
                if (bitmap == null)
                	removePngFile(fileName);
            }
        }
        
        return bitmap;
    }
    
    /**
     * Writes the bitmap as PNG into the private files directory, replacing any file of the same
     * name; returns 0 on success and -99 when the file cannot be opened or written.
     */
    public int savePngFile(Bitmap bitmap, String fileName)
    {
        int mError = 0;

        CircleUtils.log("+-------------------------------");           
        CircleUtils.log("|\tsavePngFile\t " + fileName);
        CircleUtils.log("+-------------------------------");
        
        try
        {
            FileOutputStream fos =  context.openFileOutput(fileName, Context.MODE_PRIVATE);
            BufferedOutputStream boflo = new BufferedOutputStream(fos);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, boflo);
            boflo.flush();
            boflo.close();
            fos.close();
        }
        catch(FileNotFoundException fnfE)
        {
            fnfE.printStackTrace();
            mError = -99;
        }
        catch(IOException ioE)
        {
            ioE.printStackTrace();
            mError = -99;
        }
        return mError;
    }
    
    /**
     * Body for the connect request (TYPE=1): identifiers plus the current impression log and skip
     * status, each value appended exactly as held.
     */
    public String buildConnectParams()
    {
        if (requestBuffer == null)
            requestBuffer = new StringBuffer();

        int bufLen = requestBuffer.length();
        requestBuffer.delete(0, bufLen);

        requestBuffer.append("APP_ID=").append(appId);
        requestBuffer.append("&APP_VER=").append(appVersion);
        requestBuffer.append("&UUID=").append(uuid);
        requestBuffer.append("&MCC=").append(mcc);
        requestBuffer.append("&MNC=").append(mnc);
        requestBuffer.append("&PLATFORM_TYPE=").append(platformType);
        requestBuffer.append("&PHONE_MODEL=").append(phoneModel);
        requestBuffer.append("&LANGUAGE=").append(language);
        requestBuffer.append("&IMPRESSION=").append(impression);
        requestBuffer.append("&P_NUMBER=").append(pNumber);
        requestBuffer.append("&UDID=").append(udid);
        requestBuffer.append("&TYPE=").append(1);
        requestBuffer.append("&DEVICE_TYPE=").append(1);
        requestBuffer.append("&RESOLUTION=").append(resolution);
        requestBuffer.append("&LIB_VERSION=").append(libVersion);
        requestBuffer.append("&SKIP_STATUS=").append(skipStatus);

        return requestBuffer.toString();
    }
    
    /**
     * Body for a stats report (TYPE=2): identifiers only, without app version, impressions or skip
     * state.
     */
    public String buildStatParams()
    {
        if (requestBuffer == null)
            requestBuffer = new StringBuffer();

        int bufLen = requestBuffer.length();
        requestBuffer.delete(0, bufLen);

        requestBuffer.append("APP_ID=").append(getInstance().appId);
        requestBuffer.append("&UUID=").append(getInstance().uuid);
        requestBuffer.append("&MCC=").append(getInstance().mcc);
        requestBuffer.append("&MNC=").append(getInstance().mnc);
        requestBuffer.append("&PLATFORM_TYPE=").append(getInstance().platformType);
        requestBuffer.append("&PHONE_MODEL=").append(getInstance().phoneModel);
        requestBuffer.append("&LANGUAGE=").append(getInstance().language);
        requestBuffer.append("&RESOLUTION=").append(getInstance().resolution);
        requestBuffer.append("&P_NUMBER=").append(getInstance().pNumber);
        requestBuffer.append("&UDID=").append(getInstance().udid);
        requestBuffer.append("&TYPE=").append(2);
        requestBuffer.append("&DEVICE_TYPE=").append(1);
        requestBuffer.append("&LIB_VERSION=").append(libVersion);

        return requestBuffer.toString();
    }

    /**
     * Body for the news data request: it has no TYPE field, but sends skipStatus and
     * bannerImmediate with the identifiers.
     */
    public String buildDataParams()
    {
        if (requestBuffer == null)
            requestBuffer = new StringBuffer();

        int bufLen = requestBuffer.length();
        requestBuffer.delete(0, bufLen);

        requestBuffer.append("APP_ID=").append(appId);
        requestBuffer.append("&APP_VER=").append(appVersion);
        requestBuffer.append("&UUID=").append(uuid);
        requestBuffer.append("&MCC=").append(mcc);
        requestBuffer.append("&MNC=").append(mnc);
        requestBuffer.append("&PLATFORM_TYPE=").append(platformType);
        requestBuffer.append("&PHONE_MODEL=").append(phoneModel);
        requestBuffer.append("&LANGUAGE=").append(language);
        requestBuffer.append("&RESOLUTION=").append(resolution);
        requestBuffer.append("&P_NUMBER=").append(pNumber);
        requestBuffer.append("&UDID=").append(udid);
        requestBuffer.append("&DEVICE_TYPE=").append(1);
        requestBuffer.append("&LIB_VERSION=").append(libVersion);
        requestBuffer.append("&SKIP_STATUS=").append(skipStatus);
        requestBuffer.append("&BANNER_IMMEDIATE=").append(bannerImmediate);

        return requestBuffer.toString();
    }
}

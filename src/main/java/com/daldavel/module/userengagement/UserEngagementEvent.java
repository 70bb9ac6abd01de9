/*
 * Parses one engagement URI into its parts and a JSON description, and records in uepr the first
 * problem found. The constructor runs the parse and generateJSON once; getUEPR and getJSON then
 * expose the result. UserEngagement sends the JSON only while uepr is still OK.
 */
package com.daldavel.module.userengagement;

import android.app.Activity;
import android.net.Uri;

import java.util.Set;

import org.json.JSONObject;

public class UserEngagementEvent {

	private Activity activity;

	private Uri uri;
	private String scheme;
	private String host;
	private String path;
	private String query;
	private Set<String> queryParameterNames;
	private String queryData;
	private JSONObject jsonObject;
	
	/**
	 * Starts as OK and is overwritten by the first failing step; no later step sets it back to OK.
	 */
	private UserEngagementProcessResult uepr;

	public UserEngagementEvent(Activity	activity, String eventString) {
		
		this.activity = null;
		uri = null;
		scheme = null;
		host = null;
		path = null;
		query = null;
		queryParameterNames = null;
		queryData = null;
		jsonObject = null;
		
		uepr = UserEngagementProcessResult.UserEngagementProcessResultOK;
		
		this.activity = activity;

		try {
			
			uri = Uri.parse(eventString);
			scheme = uri.getScheme();
			host = uri.getHost();
			path = uri.getPath();
			query = uri.getQuery();
			queryParameterNames = uri.getQueryParameterNames();
			// Reads the value of a query parameter whose name is literally "?"; the value stays
			// null when the URI has no such parameter.
			queryData = uri.getQueryParameter("?");
			jsonObject = generateJSON();
		} catch (Exception e) {
			
			e.printStackTrace();
			uepr = UserEngagementProcessResult.UserEngagementProcessResultInvalidParameter;
		}
	}

	private JSONObject generateJSON() {

		JSONObject json = new JSONObject();

		try {
			
			// The scheme is checked before the host, so a URI that fails both reports
			// InvalidScheme. A URI with no scheme leaves scheme null, the equals call throws, and
			// the catch records InvalidJsonFormat.
			if(!validateScheme()){
				uepr = UserEngagementProcessResult.UserEngagementProcessResultInvalidScheme;
				return null;
			}
			json.put("scheme", scheme);
			
			if(!validateHost()){
				uepr = UserEngagementProcessResult.UserEngagementProcessResultInvalidHost;
				return null;
			}
			json.put("host", host);
			json.put("path", path);
			json.put("query",generateJSONQuery());
			json.put("queryData",queryData);

			return json;
			
		} catch(Exception e) {
			
			e.printStackTrace();
			uepr = UserEngagementProcessResult.UserEngagementProcessResultInvalidJsonFormat;
			return null;
		}
		
	}
	
	private Object generateJSONQuery(){
		
		JSONObject json = new JSONObject();
		
		try {
			
			for ( String key : queryParameterNames ) {
				// getQueryParameter returns the first value, so a repeated key keeps only its
				// first occurrence.
				json.put(key, uri.getQueryParameter(key));
			}
			
			if(json.length() == 0){
				// JSONObject.NULL keeps the query key in the output with a null value, where a
				// plain null would drop the key.
				return JSONObject.NULL;
			}
		} catch(Exception e){
			
			e.printStackTrace();
			uepr = UserEngagementProcessResult.UserEngagementProcessResultInvalidJsonFormat;
			return JSONObject.NULL;
		}
		
		return json;
	}
	
	private Boolean validateHost(){
		
		if(host.equals("hive")){
			return true;
		} else if(host.equals("game")){
			return true;
		}
		
		return false;
	}

	private Boolean validateScheme(){

		if ( scheme.equals("push") ) {
			return true;
		} else if ( scheme.equals("interwork") ) {
			return true;
		} else if ( scheme.equals("intent") ) {
			// Besides the three fixed schemes, the app's own package name is also accepted as a
			// scheme.
			return true;
		} else if ( scheme.equals(activity.getPackageName()) ) {
			return true;
		}
		
		return false;
	}
	
	public JSONObject getJSON() {
		return jsonObject;
	}
	
	public UserEngagementProcessResult getUEPR() {
		
		return uepr;
	}
	
	public void print(){
		
		try {
		
			System.out.println("User Engagement Event :: scheme : " +scheme + " host : " + host + " path : " + path+" query : "+query);
			
			System.out.println("User Engagement Event :: " + jsonObject.toString());
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
}

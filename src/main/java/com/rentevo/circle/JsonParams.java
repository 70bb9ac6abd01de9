/*
 * Wraps a JSON object so that lookups never throw. Input that fails to parse leaves an empty
 * object, and each getter returns a fixed default when the key is missing or has the wrong type.
 */
package com.rentevo.circle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParams {
	private JSONObject jsonObject;
	private String json;
	
	public JsonParams(String json) {
		try {
			this.json = json;
			jsonObject = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObject = new JSONObject();
		}
	}
	
	public String getString(String key) {
		// A missing key yields the string "0", not null or an empty string.
		String value = "0";
		try {
			value = jsonObject.getString(key);
		} catch (JSONException e) {
		}
		return value;
	}
	
	public int getInt(String key) {
		int value = 0;
		try {
			value = jsonObject.getInt(key);
		} catch (JSONException e) {
		}
		return value;
	}
	
	public long getLong(String key) {
		long value = 0;
		try {
			value = jsonObject.getLong(key);
		} catch (JSONException e) {
		}
		return value;
	}
	
	public boolean getBoolean(String key) {
		boolean value = false;
		try {
			value = jsonObject.getBoolean(key);
		} catch (JSONException e) {
		}
		return value;
	}
	
	public JSONArray getJsonArray(String key) {
		// Unlike the other getters, a missing array gives null, so callers must check the result.
		JSONArray value = null;
		try {
			value = jsonObject.getJSONArray(key);
		} catch (JSONException e) {
		}
		return value;
	}
	
	public String toString() {
		String describeString = "JSONException";
		try {
			// Pretty-prints with an indent of 5 spaces and falls back to the literal
			// "JSONException" if that fails.
			describeString = jsonObject.toString(5);
		} catch (JSONException e) {
		}
		return describeString; 
	}
	
}

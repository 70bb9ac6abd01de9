/*
 * Parses one campaign JSON object into public fields and keeps the raw text for getOriginalJson
 * and toString.
 */
package com.daldavel.module.useracquisition;

import org.json.JSONException;
import org.json.JSONObject;

public class Campaign {
	public String mOriginalJson;

	public String mTitle;
	public String mDesc;
	public String mImgUrl;
	
	public JSONObject mItem;
	
	public int mCount;
	public int mLimit;

	public Campaign(final String jsonString) throws JSONException {
		mOriginalJson = jsonString;
		
		// A malformed string throws JSONException, but a missing key does not: opt getters give an
		// empty string, null item or zero count and limit.
		JSONObject object = new JSONObject(mOriginalJson);
		mTitle = object.optString("title");
		mDesc = object.optString("description");
		mImgUrl = object.optString("img");
		mItem = object.optJSONObject("item");
		mCount = object.optInt("count");
		mLimit = object.optInt("limit");
	}

	public int getCount() {
		return mCount;
	}

	public String getDesc() {
		return mDesc;
	}

	public String getImgUrl() {
		return mImgUrl;
	}

	public JSONObject getItem() {
		return mItem;
	}

	public int getLimit() {
		return mLimit;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getTitle() {
		return mTitle;
	}

	@Override
	public String toString() {
		return "Campaign Info : " + mOriginalJson;
	}

}

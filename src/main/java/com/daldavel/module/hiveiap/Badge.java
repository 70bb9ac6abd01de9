/*
 * Parses one shop badge record from JSON text, keeping the raw string and each field. Missing keys
 * become empty strings or zero through the opt getters. The getters turn the numeric badge flag
 * into a boolean and an empty image URL into null.
 */
package com.daldavel.module.hiveiap;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Badge {
	
	public String mOriginalJson;
	public String mLocationCode;
	public int mShopId;
	public String mType;
	public int mBadgeExist;
	public String mBadgeImgUrl;
	
	public Badge(String jsonBadgeInfo) throws JSONException {
		// Only null or empty input is rejected here; malformed non-empty text fails in the
		// JSONObject constructor instead.
		if (TextUtils.isEmpty(jsonBadgeInfo)) {
			throw new JSONException("jsonBadgeInfo is null");
		}
		mOriginalJson = jsonBadgeInfo;
		
		JSONObject jsonObject = new JSONObject(mOriginalJson);
		mLocationCode = jsonObject.optString("location_code");
		mShopId = jsonObject.optInt("shop_id");
		mType = jsonObject.optString("type");
		mBadgeExist = jsonObject.optInt("badge");
		mBadgeImgUrl = jsonObject.optString("badge_img_url");
	}
	
	public boolean getBadgeExist() {
		// Any nonzero value, such as 2 or -1, counts as a badge being present.
		return mBadgeExist == 0? false : true;
	}
	
	public String getBadgeImgUrl() {
		return TextUtils.isEmpty(mBadgeImgUrl)? null : mBadgeImgUrl;
	}
	
	public String getLocationCode() {
		return mLocationCode;
	}
	
	public String getOriginalJson() {
		return mOriginalJson;
	}
	
	public int getShopId() {
		return mShopId;
	}
	
	public String getType() {
		return mType;
	}
	
	@Override
	public String toString() {
		return "Badge Info : " + mOriginalJson;
	}
}

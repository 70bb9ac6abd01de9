/*
 * Parses a store purchase record's JSON together with its item type and signature, then decodes
 * the developerPayload string as a second JSON object holding game-side data. Store fields come
 * from the outer object, while pid, uid, vid, prices, server id and extra info come from the
 * payload. All parsing happens in the constructor, and the getters just return the stored results.
 * The parsed outer JSONObject is also kept for callers.
 */
package com.daldavel.module.hiveiap.google;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	public String mItemType;
	public String mOrderId;
	public String mPackageName;
	public String mSku;
	public long mPurchaseTime;
	public int mPurchaseState;
	public String mDeveloperPayload;
	public String mToken;
	public String mOriginalJson;
    /**
     * Parsed once in the constructor and returned as the same instance, so changes made through
     * getOriginalJsonObject are visible to later callers.
     */
    public JSONObject mOriginalJsonObject;
	public String mSignature;

	public String mPid;
	public String mMarketCurrency;
	public long mMarketPrice;
	public String mGameCurrency;
	public double mGamePrice;
	public String mUid;
	public String mVid;
	public String mServerId;
	public String mAdditionalInfo;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		if(TextUtils.isEmpty(jsonPurchaseInfo)) {
			throw new JSONException("jsonPurchaseInfo is null");
		}
		mItemType = itemType;
		mOriginalJson = jsonPurchaseInfo;
		mOriginalJsonObject = new JSONObject(mOriginalJson);
		mOrderId = mOriginalJsonObject.optString("orderId");
		mPackageName = mOriginalJsonObject.optString("packageName");
		mSku = mOriginalJsonObject.optString("productId");
		mPurchaseTime = mOriginalJsonObject.optLong("purchaseTime");
		mPurchaseState = mOriginalJsonObject.optInt("purchaseState");
		mDeveloperPayload = mOriginalJsonObject.optString("developerPayload");
		// Prefers a token key and falls back to purchaseToken; with neither present the result is
		// an empty string.
		mToken = mOriginalJsonObject.optString("token", mOriginalJsonObject.optString("purchaseToken"));
		mSignature = signature;

		// Whether the payload is empty or is not valid JSON, the payload fields end up as empty
		// strings and zeros, never null, so their getters need no null checks.
		try {
			if(!TextUtils.isEmpty(mDeveloperPayload)) {
				JSONObject jsonDeveloperPayload = new JSONObject(mDeveloperPayload);
				mPid = jsonDeveloperPayload.optString("pid");
				mVid = jsonDeveloperPayload.optString("vid");
				mUid = jsonDeveloperPayload.optString("uid");
				mMarketCurrency = jsonDeveloperPayload.optString("market_currency");
				// market_price is read as a whole number while game_price is read as a double; a
				// fractional market_price is truncated.
				mMarketPrice = jsonDeveloperPayload.optLong("market_price",0);
				mGameCurrency = jsonDeveloperPayload.optString("game_currency");
				mGamePrice = jsonDeveloperPayload.optDouble("game_price",0);
				mServerId = jsonDeveloperPayload.optString("server_id");
				mAdditionalInfo = jsonDeveloperPayload.optString("additionalinfo");
			}
			else {
				mPid = "";
				mVid = "";
				mUid = "";
				mMarketCurrency = "";
				mMarketPrice = 0;
				mGameCurrency = "";
				mGamePrice = 0;
				mServerId = "";
				mAdditionalInfo = "";
			}
		}
		catch(Exception e){
			e.printStackTrace();
			mPid = "";
			mVid = "";
			mUid = "";
			mMarketCurrency = "";
			mMarketPrice = 0;
			mGameCurrency = "";
			mGamePrice = 0;
			mServerId = "";
			mAdditionalInfo = "";
		}
	}

	public String getOrderId() {
		return mOrderId;
	}
	public String getPid() {
		return mPid;
	}
	public String getMarketCurrency() {
		return mMarketCurrency;
	}
	public long getMarketPrice() {
		return mMarketPrice;
	}
	public String getGameCurrency() {
		return mGameCurrency;
	}
	public double getGamePrice() {
		return mGamePrice;
	}
	public String getUid() {
		return mUid;
	}
	public String getVid() {
		return mVid;
	}
	public String getServerId() {
		return mServerId;
	}
	public String getAdditionalInfo() {
		return mAdditionalInfo;
	}
	public String getPackageName() {
		return mPackageName;
	}
	public String getSku() {
		return mSku;
	}
	public long getPurchaseTime() {
		return mPurchaseTime;
	}
	public int getPurchaseState() {
		return mPurchaseState;
	}
	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}
	public String getToken() {
		return mToken;
	}
	public String getItemType() {
		return mItemType;
	}
	public String getOriginalJson() {
		return mOriginalJson;
	}
	public String getSignature() {
		return mSignature;
	}
	public JSONObject getOriginalJsonObject() {
		return mOriginalJsonObject;
	}
	@Override
	public String toString() {
		return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
	}
}

/*
 * Holds one purchase receipt parsed from a JSON string, keeping the raw text alongside the
 * extracted ids, amount, date and names; toString prints only the raw text.
 */
package com.daldavel.module.hiveiap.lebi;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseInfo {
	
	public String mOriginalJson;
	public long mUid;
	public long mVid;
	public long mTradeno;
	public String mBillItemId;
	public String mGameName;
	public String mAppId;
	public int mTradeMoney;
	public String mTradeDate;
	public String mItemName;
	
	public PurchaseInfo(String jsonPurchaseInfo) throws JSONException {
		if (TextUtils.isEmpty(jsonPurchaseInfo)) {
			throw new JSONException("jsonPurchaseInfo is null");			
		}
		// The raw string is kept as received, so getOriginalJson and toString return the exact
		// input even when keys are missing or extra.
		mOriginalJson = jsonPurchaseInfo;
		JSONObject json = new JSONObject(mOriginalJson);
		// Absent or non-numeric keys yield 0 for the numeric fields and an empty string for the
		// text fields instead of an exception; only empty or unparsable input throws.
		mUid = json.optLong("uid");
		mVid = json.optLong("vid");
		mTradeno = json.optLong("tradeno");
		mBillItemId = json.optString("billitemid");
		mGameName = json.optString("game_name");
		mAppId = json.optString("appid");
		mTradeMoney = json.optInt("trademoney");
		mTradeDate = json.optString("tradedate");
		mItemName = json.optString("itemname");
	}
	
	public String getAppId() {
		return mAppId;
	}
	
	public String getBillItemId() {
		return mBillItemId;
	}
	
	public String getGameName() {
		return mGameName;
	}
		
	public String getItemName() {
		return mItemName;
	}
	
	public String getOriginalJson() {
		return mOriginalJson;
	}
	
	public String getTradeDate() {
		return mTradeDate;
	}
	
	public int getTradeMoney() {
		return mTradeMoney;
	}
	
	public long getTradeNo() {
		return mTradeno;
	}
	
	public long getUid() {
		return mUid;
	}
	
	public long getVid() {
		return mVid;
	}
	
	@Override
	public String toString() {
		StringBuffer strbuf = new StringBuffer();
		strbuf.append("LebiStore").append(" Purchase Info: ").append(mOriginalJson);
		return strbuf.toString();
	}
}

/*
 * Parses a shop's JSON into metadata fields and an array of Product objects, keeping the raw text.
 * The constructor reads the scalar fields, then hands product_list to createProductList, which
 * builds each Product from that element's JSON. Any product parse failure therefore aborts
 * construction of the whole Shop.
 */
package com.daldavel.module.hiveiap;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shop {
	
	public String mType;
	public String mLocationCode;
	public int mShopId;
	public int mBadgeExist;
	public String mBadgeImgUrl;
	public Product[] mProductList;
	public String mOriginalJson;
	
	public Shop(String jsonShopInfo) throws JSONException {
		if(TextUtils.isEmpty(jsonShopInfo)) {
			throw new JSONException("jsonShopInfo is null");
		}
		mOriginalJson = jsonShopInfo;
		JSONObject object = new JSONObject(mOriginalJson);
		mLocationCode = object.optString("location_code");
		mShopId = object.optInt("shop_id");
		mType = object.optString("type");
		mBadgeExist = object.optInt("badge");
		mBadgeImgUrl = object.optString("badge_img_url");
		mProductList = createProductList(object.optJSONArray("product_list"));
	}
	
	/**
	 * A missing or non-array product_list throws, while an empty array gives a zero-length result.
	 */
	public Product[] createProductList(JSONArray productList) throws JSONException {
		if(productList == null) {
			throw new JSONException("Invalid shop product list");
		}
		Product[] products = new Product[productList.length()];
		for(int i=0; i<products.length; i++) {
			// Each element is re-serialized and parsed again by Product; a non-object element
			// makes getJSONObject throw.
			products[i] = new Product(productList.getJSONObject(i).toString());
		}
		return products;
	}
	
	public String getOriginalJson() {
		return mOriginalJson;
	}
	public String getType() {
		return mType;
	}
	public String getLocationCode() {
		return mLocationCode;
	}
	public int getShopId() {
		return mShopId;
	}
	public boolean getBadgeExist() {
		// Any nonzero badge value counts as present, e.g. 2 returns true.
		return mBadgeExist == 0 ? false : true;
	}
	public String getBadgeImgUrl() {
		return TextUtils.isEmpty(mBadgeImgUrl) ? null : mBadgeImgUrl;
	}
	public Product[] getProductList() {
		return mProductList;
	}
	@Override
	public String toString() {
		return "Shop Info : " + mOriginalJson;
	}
}

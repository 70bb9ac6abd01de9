/*
 * Parses one product's JSON description into public fields and exposes them through getters,
 * keeping the raw text for toString and getOriginalJson. The constructor does all the parsing
 * once, and nothing later re-reads the JSON, so changing a field after construction leaves
 * mOriginalJson as it was. The image URL getters turn empty strings into null. The other string
 * getters return whatever optString produced, so absent keys show up there as empty strings.
 * Series data is parsed into the nested SeriesInfo only when the JSON carries a
 * series_product_info object.
 */
package com.daldavel.module.hiveiap;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Product {
	public String mProductImgUrl;
	public String mBadgeImgUrl;
	public String mTitleLandscapeImgUrl;
	public String mTitlePortraitImgUrl;
	public String mDescLandscapeImgUrl;
	public String descPortraitImageUrl;
	public String mDescPortraitImgUrl;
	
	public String productType;
	public SeriesInfo seriesInfo = null;
	public String mPid;
	public String mMarketPid;
	public double mPrice;
	public String mDisplayPrice;
	public String mCurrency;
	public String mTitle;
	public String mDescription;
	public String mOriginalJson;

	public long salesStartUTC;
	public long salesExpireUTC;
	
	public Product(String jsonProductInfo) throws JSONException {
		// Null and empty input both fail here as a JSONException, so callers handle one exception
		// type for missing and malformed data; malformed text fails in the JSONObject constructor
		// below.
		if(TextUtils.isEmpty(jsonProductInfo)) {
			throw new JSONException("jsonProductInfo is null");
		}
		mOriginalJson = jsonProductInfo;
		JSONObject object = new JSONObject(mOriginalJson);
		mPid = object.optString("pid");
		mMarketPid = object.optString("market_pid");
		mCurrency = object.optString("currency");
		// A missing or non-numeric price becomes NaN rather than zero, unlike the string fields,
		// which fall back to empty strings.
		mPrice = object.optDouble("price");
		mDisplayPrice = object.optString("display_price");
		mTitle = object.optString("title");
		mDescription = object.optString("description");
		mProductImgUrl = object.optString("product_img_url");
		mBadgeImgUrl = object.optString("badge_img_url");
		mTitleLandscapeImgUrl = object.optString("title_landscape_img_url");
		mTitlePortraitImgUrl = object.optString("title_portrait_img_url");
		mDescLandscapeImgUrl = object.optString("desc_landscape_img_url");
		mDescPortraitImgUrl = object.optString("desc_portrait_img_url");

		// product UTC 정보 
		salesStartUTC = object.optLong("sales_start_time_ms", -1);
		salesExpireUTC = object.optLong("sales_expire_time_ms", -1);
		productType = object.optString("product_type", "general");
		// optJSONObject returns null when the key is absent or is not an object, leaving
		// seriesInfo null; inside the object, any missing count or status reads as 0.
		JSONObject seriesProductObj  = object.optJSONObject("series_product_info");
		if(seriesProductObj != null) {
			seriesInfo = new SeriesInfo();
			seriesInfo.seriesSeq = seriesProductObj.optInt("series_seq");
			seriesInfo.seriesTotalCount = seriesProductObj.optInt("series_total_count");
			seriesInfo.seriesPurchaseStatus = seriesProductObj.optInt("series_purchase_status");
		}
	}
	public String getOriginalJson() {
		return mOriginalJson;
	}
	public String getPid() {
		return mPid;
	}
	public String getMarketPid() {
		return mMarketPid;
	}
	public String getProductType() {
		return productType;
	}
	public double getPrice() {
		return mPrice;
	}
	public String getDisplayPrice() {
		return mDisplayPrice;
	}
	public String getCurrency() {
		return mCurrency;
	}
	public String getTitle() {
		return mTitle;
	}
	public String getDescription() {
		return mDescription;
	}
	
	/**
	 * optString stored an empty string for absent keys, so this getter and the other image URL
	 * getters convert that empty string to null.
	 */
	public String getProductImgUrl() {
		return TextUtils.isEmpty(mProductImgUrl) ? null : mProductImgUrl;
	}
	
	public String getBadgeImgUrl() {
		return TextUtils.isEmpty(mBadgeImgUrl) ? null : mBadgeImgUrl;
	}
	
	public String getTitleLandscapeImgUrl() {
		return TextUtils.isEmpty(mTitleLandscapeImgUrl) ? null : mTitleLandscapeImgUrl;
	}
	
	public String getTitlePortraitImgUrl() {
		return TextUtils.isEmpty(mTitlePortraitImgUrl) ? null : mTitlePortraitImgUrl;	
	}
	
	public String getDescLandscapeImgUrl() {
		return TextUtils.isEmpty(mDescLandscapeImgUrl) ? null : mDescLandscapeImgUrl;
	}
	
	public String getDescPortraitImgUrl() {
		return TextUtils.isEmpty(mDescPortraitImgUrl) ? null : mDescPortraitImgUrl;
	}
	
	public long getSalesStartUTC() {
			return salesStartUTC;
	}
	public long getSalesExpireUTC() {
			return salesExpireUTC;
	}
	public SeriesInfo getSeriesInfo() {
			return seriesInfo;
	}
	@Override
	public String toString() {
		return "Product Info : " + mOriginalJson;
	}

	public class SeriesInfo {
		public int seriesSeq;
		public int seriesTotalCount;
		public int seriesPurchaseStatus;
		public int getSeriesSeq() {
			return seriesSeq;
		}
		public int getSeriesTotalCount() {
			return seriesTotalCount;
		}
		public int getSeriesPurchaseStatus() {
			return seriesPurchaseStatus;
		}
	}
}

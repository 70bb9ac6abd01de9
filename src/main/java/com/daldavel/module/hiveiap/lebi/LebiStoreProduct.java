/*
 * Parses one store product entry from a JSON string into public fields, then copies the id, price,
 * title and description into the inherited market fields so it can be handled like other market
 * products. toJSONObject writes the nine parsed fields back under the same keys, and toString
 * lists them for logging.
 */
package com.daldavel.module.hiveiap.lebi;

import android.text.TextUtils;

import com.daldavel.module.hiveiap.MarketProduct;

import org.json.JSONException;
import org.json.JSONObject;

public class LebiStoreProduct extends MarketProduct {

	public String game_name;
	public int lebi;
	public double rmb;
	public double usd;
	public String billitemid;
	public String sale_status;
	public String item_name;
	public String item_name_en;
	public String itemdiv;
	
	public LebiStoreProduct(String jsonLebiStoreProductInfo) throws JSONException {
		// Null or empty input is rejected with a JSONException, the same type the JSONObject
		// parser throws for malformed text, so callers handle one exception type.
		if (TextUtils.isEmpty(jsonLebiStoreProductInfo)) {
			throw new JSONException("jsonLebiStoreProductInfo is null");			
		}
		JSONObject json = new JSONObject(jsonLebiStoreProductInfo);
		game_name = json.optString("game_name");
		// Missing keys do not fail: optInt gives 0, optString gives an empty string and optDouble
		// gives NaN.
		lebi = json.optInt("lebi");
		rmb = json.optDouble("rmb");
		usd = json.optDouble("usd");
		billitemid = json.optString("billitemid");
		sale_status = json.optString("sale_status");
		item_name = json.optString("item_name");
		item_name_en = json.optString("item_name_en");
		itemdiv = json.optString("itemdiv");
		// The market currency is fixed to LEBI and the price is the lebi amount, so a product with
		// lebi 120 reports price 120 in that currency, not its rmb or usd value.
		mMarketPid = billitemid;
		mMarketCurrency = "LEBI";
		mMarketPrice = lebi;
		mMarketTitle = item_name;
		mMarketDescription = itemdiv;
	}
	
	public String getBillItemId() {
		return billitemid;
	}
	
	public String getGameName() {
		return game_name;
	}
	
	public String getItemDiv() {
		return itemdiv;
	}
	
	public String getItemName() {
		return item_name;
	}
	
	public String getItemNameEn() {
		return item_name_en;
	}
	
	public int getLebi() {
		return lebi;
	}
	
	public double getRmb() {
		return rmb;
	}
	
	public String getSaleStatus() {
		return sale_status;
	}
	
	public double getUsd() {
		return usd;
	}
	
	@Override
	public JSONObject toJSONObject() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("game_name", game_name);
		json.put("lebi", lebi);
		// org.json rejects NaN doubles, so this throws JSONException when rmb or usd was absent
		// from the parsed input.
		json.put("rmb", rmb);
		json.put("usd", usd);
		json.put("billitemid", billitemid);
		json.put("sale_status", sale_status);
		json.put("item_name", item_name);
		json.put("item_name_en", item_name_en);
		json.put("itemdiv", itemdiv);
		return json;
	}
	
	@Override
	public String toString() {
		StringBuffer strbuf = new StringBuffer();
		strbuf.append("LebiStoreProduct Info\n");
		strbuf.append(" game_name: ").append(game_name).append("\n");
		strbuf.append(" lebi: ").append(lebi).append("\n");
		strbuf.append(" rmb: ").append(rmb).append("\n");
		strbuf.append(" usd: ").append(usd).append("\n");
		strbuf.append(" billitemid: ").append(billitemid).append("\n");
		strbuf.append(" sale_status: ").append(sale_status).append("\n");
		strbuf.append(" item_name: ").append(item_name).append("\n");
		strbuf.append(" item_name_en: ").append(item_name_en).append("\n");
		strbuf.append(" itemdiv: ").append(itemdiv);
		return strbuf.toString();
	}
}

/*
 * Wraps a Play Store item built either from SkuDetails or from a bare product id. It stores the
 * store's raw values in its own fields and mirrors them into the inherited MarketProduct fields.
 * toJSONObject and toString expose only the store-side fields.
 */
package com.daldavel.module.hiveiap.google;

import com.daldavel.module.hiveiap.MarketProduct;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayStoreProduct extends MarketProduct{

	// Product Type
	public String type;
	// ex) "$1.99"
	public String price;
	public String product_id;
	public String description;
	public String title;
	// ex) 1990000 , 1.99$
	public Long price_amount_micros;
	// ex) "USD" , "KRW"
	public String price_currency_code;
	
	public PlayStoreProduct(SkuDetails details) {
		product_id = details.getSku();
		type = details.getType();
		price = details.getPrice();
		price_amount_micros = details.getPrice_amount_micros();
		price_currency_code = details.getPrice_currency_code();
		title = details.getTitle();
		description = details.getDescription();
		
		// MarketProduct fields
		mMarketPid = product_id;
		mMarketCurrency = price_currency_code;
		// Micros are divided by a million to get the unit price, e.g. 1990000 becomes 1.99; the
		// floating-point divisor avoids integer truncation.
		mMarketPrice = price_amount_micros / 1000000.0;
		mMarketTitle = title;
		mMarketDescription = description;
	}
	/**
	 * Used when only an id is known: every field except product_id becomes an empty string or
	 * zero, so those getters do not return null here.
	 */
	public PlayStoreProduct(String pid) {
		product_id = pid;
		type = "";
		price = "";
		price_amount_micros = 0L;
		price_currency_code = "";
		title = "";
		description = "";

		// MarketProduct fields
		mMarketPid = product_id;
		mMarketCurrency = price_currency_code;
		mMarketPrice = price_amount_micros;
		mMarketTitle = title;
		mMarketDescription = description;
	}
	public String getProductId() { return product_id; }
	public String getTitle() { return title; }
	public String getType() { return type; }
	public String getPrice() { return price; }
	public Long getPriceAmountMicros() { return price_amount_micros; }
	public String getPriceCurrencyCode() { return price_currency_code; }
	public String getDescription() { return description; }
	@Override
	public String toString() {
		return "PlayStoreProduct Info" + "\n product_id: " + product_id
				+ "\n type: " + type + "\n price: " + price
				+ "\n price_amount_micros: " + price_amount_micros
				+ "\n price_currency_code: " + price_currency_code
				+ "\n title: " + title
				+ "\n description: " + description;
	}
	/**
	 * Keys mirror the field names; org.json drops a key whose value is null, so a null field is
	 * left out rather than written as null.
	 */
	@Override
	public JSONObject toJSONObject() throws JSONException {
		JSONObject o = new JSONObject();
		o.put("product_id", product_id);
		o.put("type", type);
		o.put("price", price);
		o.put("price_amount_micros", price_amount_micros);
		o.put("price_currency_code", price_currency_code);
		o.put("title", title);
		o.put("description", description);
		return o;
	}
}

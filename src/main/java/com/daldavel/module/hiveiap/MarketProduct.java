/*
 * Holds the store fields common to one purchasable product: pid, price, currency, title,
 * description and receipt. Subclasses fill these fields and define toJSONObject(). Only the
 * receipt can be set through a public setter.
 */
package com.daldavel.module.hiveiap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MarketProduct {
    public String mReceipt         = null;
    public String mMarketPid       = null;
    /**
     * Stays 0 until a subclass sets a price, so 0 may mean "not set" as well as free.
     */
    public double mMarketPrice     = 0;
    public String mMarketCurrency  = null;
    public String mMarketTitle     = null;
    public String mMarketDescription = null;

    /**
     * Each subclass decides the JSON shape, and may throw JSONException while building it.
     */
    public abstract JSONObject toJSONObject() throws JSONException;

    public String getReceipt() {
        return mReceipt;
    }

    public void setReceipt(String receipt) {
        mReceipt = receipt;
    }

    public String getMarketPid() {
        return mMarketPid;
    }

    public double getMarketPrice() {
        return mMarketPrice;
    }

    public String getMarketCurrency() {
        return mMarketCurrency;
    }

    public String getMarketTitle() {
        return mMarketTitle;
    }

    public String getMarketDescription() {
        return mMarketDescription;
    }
}

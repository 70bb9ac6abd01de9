/*
 * Parses one market's JSON text into a numeric id, an app id and an array of product ids, and
 * keeps the raw text for getOriginalJson() and toString(). The constructor throws JSONException
 * when the text is null or empty, when market_id is missing or not an int, or when market_pid_list
 * is missing or not an array.
 */
package com.daldavel.module.hiveiap;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Market {
    public String   mOriginalJson    = null;
    public int      mMarketId        = 0;
    public String   mMarketAppId     = null;
    public String[] mMarketPidList   = null;

    public Market (String jsonMarketInfo) throws JSONException {
        if (TextUtils.isEmpty(jsonMarketInfo)) {
            throw new JSONException("jsonMarketInfo is null");
        }

        mOriginalJson = jsonMarketInfo;

        JSONObject entity = new JSONObject(mOriginalJson);

        mMarketId = entity.getInt("market_id");

        // optString yields an empty string, not null, when market_app_id is absent.
        mMarketAppId = entity.optString("market_app_id");
        JSONArray marketPidList = entity.optJSONArray("market_pid_list");
        mMarketPidList = createMarketPidList(marketPidList);
    }

    @Override
    public String toString() {
        return "Market Info : " + mOriginalJson;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public int getMarketId() {
        return mMarketId;
    }

    public String getMarketAppId() {
        return mMarketAppId;
    }

    public String[] getMarketPidList() {
        return mMarketPidList;
    }

    /**
     * Copies each element into a new array of the same length. For example, ["a","b"] gives
     * {"a","b"}, and an empty array gives a zero-length array rather than an exception.
     */
    public String[] createMarketPidList(JSONArray array) throws JSONException {
        if (array == null) {
            throw new JSONException("Invalid market pid list");
        }

        int idx = 0;
        int length = array.length();
        String[] pidList = new String[length];

        while (idx < length) {
            pidList[idx] = new String(array.getString(idx));
            ++idx;
        }

        return pidList;
    }
}

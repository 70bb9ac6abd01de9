/*
 * Parses a JSON object string of Lebi balance counts into three integer fields and keeps the raw
 * text; everything is filled once in the constructor and the getters only return it.
 */
package com.daldavel.module.hiveiap.lebi;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LebiBalance {
    public int mTotal;
    public int mReal;
    public int mBonus;
    public String mOriginalJson;

    public LebiBalance(String jsonLebiBalanceInfo) throws JSONException {
        // Null or empty input is rejected before parsing, so a built object never holds an empty
        // mOriginalJson.
        if (TextUtils.isEmpty(jsonLebiBalanceInfo)) {
            throw new JSONException("jsonLebiBalanceInfo is null");
        }

        mOriginalJson = jsonLebiBalanceInfo;
        JSONObject jsonObj = new JSONObject(mOriginalJson);
        // optInt gives 0 for a missing key or a non-numeric value, so {"total":5} yields total 5,
        // real 0 and bonus 0.
        mTotal = jsonObj.optInt("total");
        mReal = jsonObj.optInt("real");
        mBonus = jsonObj.optInt("bonus");
    }

    public int getTotal() {
        return mTotal;
    }

    public int getReal() {
        return mReal;
    }

    public int getBonus() {
        return mBonus;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    @Override
    public String toString() {
        return "LebiBalance Info: " + mOriginalJson;
    }

}

/*
 * Parses a JSON array string into an array of LebiStoreProduct objects and keeps the raw text for
 * getOriginalJson and toString. The constructor parses the text once and passes the array to
 * createLebiProductList, which builds one product per element.
 */
package com.daldavel.module.hiveiap.lebi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemList {
    public String mOriginalJson;
    public LebiStoreProduct[] lebiProductList;

    public ItemList(String jsonLebiStoreProductList) throws JSONException {
        mOriginalJson = jsonLebiStoreProductList;

        // A malformed or non-array string throws JSONException here, so the constructor fails
        // before lebiProductList is set.
        JSONArray jsonArray = new JSONArray(mOriginalJson);
        lebiProductList = createLebiProductList(jsonArray);

    }

    /**
     * Each element must be a JSON object, since getJSONObject throws otherwise and one bad element
     * aborts the whole list; an empty array gives a zero-length array, not null.
     */
    public LebiStoreProduct[] createLebiProductList(JSONArray jsonLebiStoreProductList) throws JSONException {
        if (jsonLebiStoreProductList == null) {
            throw new JSONException("Invalid LebiStore product list");
        }
        int size = jsonLebiStoreProductList.length();
        LebiStoreProduct[] list = new LebiStoreProduct[size];
        for (int i = 0; i < size; i++) {
            JSONObject jsonObj = jsonLebiStoreProductList.getJSONObject(i);
            // Each product is built from the element's own serialized text, so its parser receives
            // a standalone JSON object.
            list[i] = new LebiStoreProduct(jsonObj.toString());
        }
        return list;
    }

    public LebiStoreProduct[] getLebiStoreProductList() {
        return lebiProductList;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    @Override
    public String toString() {
        return "LebiStore ItemList Info: " + mOriginalJson;
    }

}

/*
 * Builds the JSON objects handed to callbacks, holding a type, an integer error code and an error
 * message. The first overload fills a new Dictionary, and the second changes the caller's
 * Dictionary in place and returns it. JSON errors are only logged, and the partly filled object is
 * still returned.
 */
package com.daldavel.peppermint;

import com.daldavel.peppermint.util.PeppermintLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PeppermintCallbackJSON {

    public JSONObject getJSON(String listenerCase, int errorCode, String errorMsg)
    {
        Dictionary dict = new Dictionary();

        try {
            dict.put(PeppermintConstant.JSON_KEY_TYPE, listenerCase);
            dict.put(PeppermintConstant.JSON_KEY_ERROR_CODE, Integer.parseInt(errorCode+""));
            dict.put(PeppermintConstant.JSON_KEY_ERROR_MSG, errorMsg);
        } catch (JSONException e) {
            PeppermintLog.i("PeppermintCallbackJSON getJSON exception : " + e.toString());
        }

        return dict;
    }

    public JSONObject getJSON(String listenerCase, Dictionary dict)
    {
        try {
            dict.put(PeppermintConstant.JSON_KEY_TYPE, listenerCase);
            // A stored code must be a String of digits and is replaced by its int value; with no
            // code present, 0 is stored.
            dict.put(PeppermintConstant.JSON_KEY_ERROR_CODE, (dict.has(PeppermintConstant.JSON_KEY_ERROR_CODE)) ? Integer.parseInt((String)dict.get(PeppermintConstant.JSON_KEY_ERROR_CODE)) : 0);

            String errorMessage = (dict.has(PeppermintConstant.JSON_KEY_ERROR_MSG)) ? (String)dict.get(PeppermintConstant.JSON_KEY_ERROR_MSG) : null;
            if(errorMessage != null) {
                dict.put(PeppermintConstant.JSON_KEY_ERROR_MSG, errorMessage);
            }
        } catch (JSONException e) {
            PeppermintLog.i("PeppermintCallbackJSON getJSON exception : " + e.toString());
        }

        return dict;
    }
}

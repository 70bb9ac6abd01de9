/*
 * A JSONObject that has static helpers for turning a URL's query string into string entries.
 * queryDictionary replaces a token with "http", parses the result with java.net.URL, and
 * URL-decodes each pair through decodeUrl. The two queryDictionaryFor... methods split the raw
 * string by hand on "?" or "login?" and leave the values percent-encoded.
 */
package com.daldavel.peppermint;

import com.daldavel.peppermint.util.PeppermintLog;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Dictionary extends JSONObject {
	private static Dictionary decodeUrl(String s) {
		Dictionary params = new Dictionary();
		if (s != null) {
			String array[] = s.split("&");
			for (String parameter : array) {
				
				// A limit of 2 splits only at the first '='; for example, "a=b=c" gives key "a"
				// and value "b=c". Parts with no '=' are skipped, and a repeated key keeps its
				// last value.
				String v[] = parameter.split("=", 2);
				if (v.length == 2) {
					String key = "";
					String value = "";
					
					try {
						key = URLDecoder.decode(v[0], "UTF-8");
						
					} catch(UnsupportedEncodingException e) {
						PeppermintLog.i("Dictionary decodeUrl exception2 : " + e.toString());
						continue;
					}
					
					try {
						value = URLDecoder.decode(v[1], "UTF-8");

					} catch(UnsupportedEncodingException e) {
						PeppermintLog.i("Dictionary decodeUrl exception1 : " + e.toString());
						continue;
					}
					
					try {
						params.put(key, value);

					} catch (JSONException ex) {
						PeppermintLog.i("Dictionary decodeUrl exception : " + ex.toString());
					}
				}
			}
		}
		return params;
	}

	public static boolean isNumeric(String str) {
		// Accepts an optional minus sign, digits, and an optional fraction; "-1.5" passes, while
		// ".5" and "1." fail.
		return str.matches("-?\\d+(\\.\\d+)?");
	}

	/**
	 * A malformed URL returns an empty Dictionary, but a missing or empty query returns null, so
	 * callers must handle both outcomes.
	 */
	public static Dictionary queryDictionary(String urlString){
		Dictionary result = new Dictionary();
		String resultString = null;

		// The replacement applies anywhere in the string, not only to the scheme.
		urlString = urlString.replace("c2shub", "http");

		try{
			URL url = new URL(urlString);
			resultString = url.getQuery();

		} catch (MalformedURLException e){
			result = new Dictionary();
		    return result;
		}

		if (resultString == null) {
			return null;
		}

		if (resultString.length() == 0) {
			return null;
		}

		result = decodeUrl(resultString);

		return result;
	}

	public static Dictionary queryDictionaryForAllScheme(String urlString){
		PeppermintLog.i("queryDictionaryForAllScheme");

		Dictionary result = new Dictionary();

		// Only a string with exactly one '?' and text after it is parsed; "a?b?c" or "a?" returns
		// an empty result.
		String[] box = urlString.split("\\?");
		if (box.length == 2) {
			String[] subBox = box[1].split("&");

			for (int i = 0; i < subBox.length; i++) {
				// Has no split limit, so a pair such as "k=a=b" yields three parts and is dropped.
				String[] keyValue = subBox[i].split("=");
				if (keyValue.length == 2) {
					try {
						result.put(keyValue[0], keyValue[1]);
						PeppermintLog.i("queryDictionaryForAllScheme key : " + keyValue[0] + ", value : " + keyValue[1]);
					}catch(Exception e) {
						PeppermintLog.i("queryDictionaryForAllScheme exception : " + e.toString());
					}
				}
			}
		}

		return result;
	}

	public static Dictionary queryDictionaryForHandleLoginScheme(String urlString){
		PeppermintLog.i("queryDictionaryForHandleLoginScheme");

		Dictionary result = new Dictionary();

		// Works like queryDictionaryForAllScheme, but the split is on "login?", so only the text
		// after that marker is read.
		String[] box = urlString.split("login\\?");
		if (box.length == 2) {
			String[] subBox = box[1].split("&");

			for (int i = 0; i < subBox.length; i++) {
				String[] keyValue = subBox[i].split("=");
				if (keyValue.length == 2) {
					try {
						result.put(keyValue[0], keyValue[1]);
						PeppermintLog.i("queryDictionaryForHandleLoginScheme key : " + keyValue[0] + ", value : " + keyValue[1]);
					}catch(Exception e) {
						PeppermintLog.i("queryDictionaryForHandleLoginScheme exception : " + e.toString());
					}
				}
			}
		}

		return result;
	}
}

// Stand-in for the Facebook SDK (served only as AARs): the stand-in's own door from its dialogs to its graph.
package com.facebook;

import org.json.JSONObject;

public class GraphRequestAccess {
	public static String add(String userId, String edge, JSONObject item) {
		return GraphRequest.add(userId, edge, item);
	}
}

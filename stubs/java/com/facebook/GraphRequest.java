// Stand-in for the Facebook SDK (served only as AARs): Graph API calls, answered from the stand-in's own
// graph in this process: its one user, the friends and the requests that the calls and the dialogs add.
package com.facebook;

import android.os.Bundle;
import org.json.JSONArray;
import org.json.JSONObject;

public class GraphRequest {
	/** The stand-in's graph: user id -> {id, name, email, friends: [ids], apprequests: [...], feed: [...]}. */
	static final JSONObject graph = new JSONObject();
	static final String ME = "10001";

	static {
		addUser(ME, "Facebook User");
	}

	/** Adds a user to the graph. */
	public static synchronized JSONObject addUser(String id, String name) {
		JSONObject user = new JSONObject();
		try {
			user.put("id", id).put("name", name).put("email", id + "@facebook.example")
					.put("friends", new JSONArray()).put("apprequests", new JSONArray()).put("feed", new JSONArray());
			graph.put(id, user);
		} catch (Exception e) {
			throw new FacebookException(e.getMessage());
		}
		return user;
	}

	/** Adds the user [id] as a friend of the signed-in user; a known user stays as it is. */
	public static synchronized void addFriend(String id, String name) {
		if (graph.has(id)) return;
		addUser(id, name);
		graph.optJSONObject(ME).optJSONArray("friends").put(id);
		graph.optJSONObject(id).optJSONArray("friends").put(ME);
	}

	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	private final AccessToken accessToken;
	private final String graphPath;
	private final Callback callback;
	private Bundle parameters = new Bundle();

	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, Callback callback) {
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		if (parameters != null) this.parameters = parameters;
		this.callback = callback;
	}

	public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
		return new GraphRequest(accessToken, graphPath, null, callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void executeAsync() {
		new Thread(() -> callback.onCompleted(answer())).start();
	}

	/** "me", "me/friends", "me/apprequests", "{id}/picture" and "{id}" of the graph. */
	private synchronized GraphResponse answer() {
		if (accessToken == null || AccessToken.getCurrentAccessToken() == null
				|| !accessToken.getToken().equals(AccessToken.getCurrentAccessToken().getToken())) {
			return new GraphResponse(null, new FacebookRequestError("invalid access token"));
		}
		String[] path = graphPath.replace("me", accessToken.getUserId()).split("/");
		JSONObject user = graph.optJSONObject(path[0]);
		if (user == null) return new GraphResponse(null, new FacebookRequestError("unknown object: " + path[0]));
		try {
			if (path.length == 1) {
				JSONObject answer = new JSONObject();
				for (String field : parameters.getString("fields", "id,name,email").split(",")) {
					if (field.equals("picture")) answer.put("picture", picture(path[0]));
					else if (user.has(field)) answer.put(field, user.get(field));
				}
				return new GraphResponse(answer, null);
			}
			switch (path[1]) {
				case "picture":
					return new GraphResponse(picture(path[0]), null);
				case "friends": {
					JSONArray data = new JSONArray();
					JSONArray ids = user.optJSONArray("friends");
					for (int i = 0; i < ids.length(); i++) {
						JSONObject friend = graph.optJSONObject(ids.optString(i));
						data.put(new JSONObject().put("id", friend.opt("id")).put("name", friend.opt("name")).put("email", friend.opt("email"))
								.put("picture", picture(friend.optString("id"))));
					}
					return new GraphResponse(new JSONObject().put("data", data), null);
				}
				case "apprequests":
				case "feed":
					return new GraphResponse(new JSONObject().put("data", new JSONArray(user.optJSONArray(path[1]).toString())), null);
				default:
					return new GraphResponse(null, new FacebookRequestError("unknown edge: " + path[1]));
			}
		} catch (Exception e) {
			return new GraphResponse(null, new FacebookRequestError(e.toString()));
		}
	}

	private static JSONObject picture(String id) throws Exception {
		return new JSONObject().put("data", new JSONObject().put("url", "https://graph.facebook.example/" + id + "/picture"));
	}

	/** The stand-in's own part: what a dialog that the user confirmed adds to the graph. */
	static synchronized String add(String userId, String edge, JSONObject item) {
		JSONObject user = graph.optJSONObject(userId);
		if (user == null) return null;
		JSONArray items = user.optJSONArray(edge);
		String id = userId + "_" + edge + "_" + (items.length() + 1);
		try {
			items.put(item.put("id", id));
		} catch (Exception e) {
			throw new FacebookException(e.getMessage());
		}
		return id;
	}
}

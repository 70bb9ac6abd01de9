// Stand-in for the Facebook SDK (served only as AARs): an app request (invitation or message) to send.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class GameRequestContent extends ShareContent {
	private final Builder builder;

	private GameRequestContent(Builder builder) {
		this.builder = builder;
	}

	public List<String> getRecipients() {
		return builder.recipients;
	}

	@Override
	public JSONObject toJSON() throws Exception {
		return new JSONObject().put("type", "apprequest").put("title", builder.title).put("message", builder.message)
				.put("data", builder.data).put("to", new JSONArray(builder.recipients));
	}

	public static class Builder {
		private String title;
		private String message;
		private String data;
		private List<String> recipients = new ArrayList<>();

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setData(String data) {
			this.data = data;
			return this;
		}

		public Builder setRecipients(List<String> recipients) {
			if (recipients != null) this.recipients = new ArrayList<>(recipients);
			return this;
		}

		public GameRequestContent build() {
			return new GameRequestContent(this);
		}
	}
}

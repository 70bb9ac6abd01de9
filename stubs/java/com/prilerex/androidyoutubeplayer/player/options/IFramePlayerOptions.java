// Stand-in for the android-youtube-player library (open source; the copy under this project's package is not to be
// had): the parameters of the iframe player.
package com.prilerex.androidyoutubeplayer.player.options;

import org.json.JSONException;
import org.json.JSONObject;

public class IFramePlayerOptions {
	public final JSONObject playerVars;

	private IFramePlayerOptions(JSONObject playerVars) {
		this.playerVars = playerVars;
	}

	public static class Builder {
		private final JSONObject playerVars = new JSONObject();

		public Builder addString(String key, String value) {
			try {
				playerVars.put(key, value);
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
			return this;
		}

		public IFramePlayerOptions build() {
			return new IFramePlayerOptions(playerVars);
		}
	}
}

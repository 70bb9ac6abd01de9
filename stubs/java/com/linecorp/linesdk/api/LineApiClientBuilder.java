// Stand-in for the LINE SDK (not to be had): makes the LINE client of a channel.
package com.linecorp.linesdk.api;

import android.content.Context;

public class LineApiClientBuilder {
	public LineApiClientBuilder(Context context, String channelId) {
	}

	public LineApiClient build() {
		return new LineApiClient();
	}
}

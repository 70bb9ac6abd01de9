// Stand-in for Google Play's install referrer client (not to be had: Google's Maven repository only): the store's
// record of the app's install is the referrer that the host gives (setInstallReferrer); without one, the
// connection answers that the service is unavailable, as on a device without the Play Store.
package com.android.installreferrer.api;

import android.content.Context;

public class InstallReferrerClient {

	private static String installReferrer;
	private boolean ready;

	/** What the store recorded when the app was installed (the host's part); null: no store. */
	public static void setInstallReferrer(String referrer) {
		installReferrer = referrer;
	}

	public static final class InstallReferrerResponse {
		public static final int SERVICE_DISCONNECTED = -1;
		public static final int OK = 0;
		public static final int SERVICE_UNAVAILABLE = 1;
		public static final int FEATURE_NOT_SUPPORTED = 2;
		public static final int DEVELOPER_ERROR = 3;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public static final class Builder {
		public InstallReferrerClient build() {
			return new InstallReferrerClient();
		}
	}

	public void startConnection(InstallReferrerStateListener listener) {
		ready = installReferrer != null;
		listener.onInstallReferrerSetupFinished(ready ? InstallReferrerResponse.OK : InstallReferrerResponse.SERVICE_UNAVAILABLE);
	}

	public boolean isReady() {
		return ready;
	}

	public void endConnection() {
		ready = false;
	}

	public ReferrerDetails getInstallReferrer() {
		if (!ready) throw new IllegalStateException("Not connected");
		return new ReferrerDetails(installReferrer);
	}
}

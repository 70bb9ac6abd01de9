// Stand-in for Huawei HMS IAP (not to be had: Huawei's own repository): AppGallery's in-app purchases on this device,
// where HMS Core is installed and the player signed in. Nothing is paid unless a test's own call (IapClient.setPurchase)
// has the next purchase pay.
package com.huawei.hms.support.api.client;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

/** A call's status; with a resolution, the screen (an Intent) that the player goes through to settle it. */
public class Status {
	private final int statusCode;
	private final String statusMessage;
	private final Intent resolution;

	public Status(int statusCode, String statusMessage) {
		this(statusCode, statusMessage, null);
	}

	public Status(int statusCode, String statusMessage, Intent resolution) {
		this.statusCode = statusCode;
		this.statusMessage = statusMessage;
		this.resolution = resolution;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public boolean hasResolution() {
		return resolution != null;
	}

	/** Opens the screen; its answer comes to [activity]'s onActivityResult with [requestCode]. */
	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		if (resolution == null) throw new IntentSender.SendIntentException("no resolution");
		activity.startActivityForResult(resolution, requestCode);
	}

	@Override
	public String toString() {
		return "Status{statusCode=" + statusCode + ", statusMessage=" + statusMessage + "}";
	}
}

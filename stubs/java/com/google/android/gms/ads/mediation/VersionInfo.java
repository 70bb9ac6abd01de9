// Stand-in for the Google Mobile Ads mediation Adapter API (Google's repository only): a version as major, minor and micro.
package com.google.android.gms.ads.mediation;

public class VersionInfo {
	private final int mMajor;
	private final int mMinor;
	private final int mMicro;

	public VersionInfo(int major, int minor, int micro) {
		mMajor = major;
		mMinor = minor;
		mMicro = micro;
	}
}

// Stand-in for the ADX SDK's native view binder (vendor repository only): names the layout that the renderer fills.
package com.adxcorp.ads.nativeads;

public class AdxViewBinder {
	final int layoutId;

	private AdxViewBinder(int layoutId) {
		this.layoutId = layoutId;
	}

	public static class Builder {
		private final int mLayoutId;

		public Builder(int layoutId) {
			mLayoutId = layoutId;
		}

		public AdxViewBinder build() {
			return new AdxViewBinder(mLayoutId);
		}
	}
}

// Stand-in for the AppLovin MAX mediation adapter API (published only as an AAR): a native ad's assets, as an adapter builds them.
package com.applovin.mediation.nativeAds;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.applovin.mediation.MaxAdFormat;

public class MaxNativeAd {
	final String title;
	final String body;
	final String callToAction;
	final MaxNativeAdImage icon;
	final View mediaView;
	final View optionsView;

	public MaxNativeAd(Builder builder) {
		title = builder.title;
		body = builder.body;
		callToAction = builder.callToAction;
		icon = builder.icon;
		mediaView = builder.mediaView;
		optionsView = builder.optionsView;
	}

	// The adapter's hook, called once the ad's assets are in the view that is shown.
	public void prepareViewForInteraction(MaxNativeAdView maxNativeAdView) {
	}

	public static class MaxNativeAdImage {
		final Drawable drawable;

		public MaxNativeAdImage(Drawable drawable) {
			this.drawable = drawable;
		}
	}

	public static class Builder {
		private String title;
		private String body;
		private String callToAction;
		private MaxNativeAdImage icon;
		private View mediaView;
		private View optionsView;

		public Builder setAdFormat(MaxAdFormat adFormat) {
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setBody(String body) {
			this.body = body;
			return this;
		}

		public Builder setCallToAction(String callToAction) {
			this.callToAction = callToAction;
			return this;
		}

		public Builder setIcon(MaxNativeAdImage icon) {
			this.icon = icon;
			return this;
		}

		public Builder setMediaView(View mediaView) {
			this.mediaView = mediaView;
			return this;
		}

		public Builder setOptionsView(View optionsView) {
			this.optionsView = optionsView;
			return this;
		}
	}
}

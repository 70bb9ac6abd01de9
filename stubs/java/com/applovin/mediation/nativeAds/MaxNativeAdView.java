// Stand-in for the AppLovin MAX mediation adapter API (published only as an AAR): the view in which MAX renders a native ad, then lets the adapter prepare it.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaxNativeAdView extends LinearLayout {
	private final ImageView mIconImageView;
	private final TextView mTitleTextView;
	private final TextView mBodyTextView;
	private final FrameLayout mOptionsContentViewGroup;
	private final Button mCallToActionButton;

	public MaxNativeAdView(MaxNativeAd ad, Context context) {
		super(context);
		setOrientation(VERTICAL);
		mIconImageView = new ImageView(context);
		mIconImageView.setImageDrawable(ad.icon.drawable);
		addView(mIconImageView);
		mTitleTextView = new TextView(context);
		mTitleTextView.setText(ad.title);
		addView(mTitleTextView);
		mBodyTextView = new TextView(context);
		mBodyTextView.setText(ad.body);
		addView(mBodyTextView);
		mOptionsContentViewGroup = new FrameLayout(context);
		mOptionsContentViewGroup.addView(ad.optionsView);
		addView(mOptionsContentViewGroup, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(ad.mediaView);
		mCallToActionButton = new Button(context);
		mCallToActionButton.setText(ad.callToAction);
		addView(mCallToActionButton);
		ad.prepareViewForInteraction(this);
	}

	public ImageView getIconImageView() {
		return mIconImageView;
	}

	public TextView getTitleTextView() {
		return mTitleTextView;
	}

	public TextView getBodyTextView() {
		return mBodyTextView;
	}

	public ViewGroup getOptionsContentViewGroup() {
		return mOptionsContentViewGroup;
	}

	public View getMainView() {
		return this;
	}

	public Button getCallToActionButton() {
		return mCallToActionButton;
	}
}

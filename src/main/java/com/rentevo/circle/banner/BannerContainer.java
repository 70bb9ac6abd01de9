/*
 * A full-screen overlay that dims the screen behind one NewsBannerView and passes banner refresh
 * and teardown on to it, while taking in touches so taps do not fall through to the app.
 */
package com.rentevo.circle.banner;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

class BannerContainer extends FrameLayout {
	
	final NewsAddressView manager;
	NewsBannerView content;
	
	public BannerContainer(NewsAddressView manager, Context context) {
		super(context);
		
		this.manager = manager;
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT );
		// An alpha of 0x99 makes this a translucent black scrim over the app.
		setBackgroundColor(0x99000000);

		setFocusableInTouchMode(true);
		setLayoutParams(params);
		
		content = new NewsBannerView(manager, getContext() );
		content.setBackgroundColor(0x00000000);
		
		addView(content, content.getLayoutParams());
	}

	public void refresh() {
		content.refreshBanners();
	}

	/**
	 * Only the flipper is stopped and emptied, and the content view stays attached; the null
	 * checks let this run before content or its flipper exist.
	 */
	public void reset() {
		
		if (content != null && content.flipper != null) {
			content.flipper.stopFlipping();
			content.flipper.removeAllViews();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consuming every touch keeps the overlay modal.
		return true;
	}
}

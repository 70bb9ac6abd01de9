/*
 * A FrameLayout whose height depends on the type passed in: type 2 gets a 160 dp strip, and any
 * other type fills its parent. It starts invisible with a fully transparent background, and its
 * ready flag is left false for callers to set.
 */
package com.rentevo.circle.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.rentevo.circle.CircleManager;

public class SizedFrameLayout extends FrameLayout {
	
	public int type;
	public boolean ready;
	
	public SizedFrameLayout(Context context, int type) {
		super(context);
		
		this.type = type;
		
		if (this.type == 2) {
			setLayoutParams(new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, dpToPx(160)) );
		}
		else {
			setLayoutParams( new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT) );
		}
		
		setVisibility(View.INVISIBLE);
		setBackgroundColor(0x00FF0000);
	}
	
	/**
	 * Conversion goes through CircleManager's screen scaling, as in dpToPx(160) for the type 2
	 * height.
	 */
	public int dpToPx(float dp) {
		return CircleManager.getInstance().scaleToScreen(dp);
	}
}

/*
 * A transparent full-screen FrameLayout that ViewManager builds once and fills with banner slots
 * and overlay widgets; its fixed id lets it be found by id.
 */
package com.rentevo.circle.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class RootLayout extends FrameLayout {

	final ViewManager manager;

	public RootLayout(ViewManager manager, Context context) {
		super(context);

		this.manager = manager;

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		setLayoutParams(params);

		setId(55555555);
		setVisibility(View.VISIBLE);
		setBackgroundColor(0x00000000);
	}
}

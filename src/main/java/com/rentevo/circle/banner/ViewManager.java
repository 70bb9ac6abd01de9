/*
 * A lazily created singleton that owns one RootLayout and adds banner slot views to it. attach
 * must run before addBanner, which uses rootLayout directly, while findView returns null when
 * nothing is attached yet.
 */
package com.rentevo.circle.banner;

import android.app.Activity;
import android.view.View;

public class ViewManager {
	private static ViewManager instance;
	
	private RootLayout rootLayout;
	
	public static ViewManager getInstance() {
		if (instance == null) {
			instance = new ViewManager();
		}
		return instance;
	}
	
	public View findView(int id) {
		
		if (rootLayout == null) {
			return null;
		}
		
		return rootLayout.findViewById(id);
	}

	/**
	 * Only the first call builds the layout; later calls keep the existing one and its children,
	 * even for another activity.
	 */
	public void attach(Activity activity) {

		if (rootLayout == null) {
			rootLayout = new RootLayout(this, activity);

			ZenPointsButton pointIcon = new ZenPointsButton(activity);
			pointIcon.setId(1);
			rootLayout.addView(pointIcon, pointIcon.getLayoutParams());

			LogoView logoView = new LogoView(activity);
			logoView.setId(301);
			rootLayout.addView(logoView, logoView.getLayoutParams());
		}
	}
	
	public void addBanner(Activity activity, int addressId, int location, int type) {
		
		View object = rootLayout.findViewById(addressId);

		// A slot is added once per addressId; repeat calls with the same id are ignored, whatever
		// location or type they pass.
		if (rootLayout.findViewById(addressId) == null) {
			NewsAddressView addressView = new NewsAddressView(
					activity, addressId, location, type);
			rootLayout.addView(addressView, addressView.getLayoutParams());
		}
	}
	
	public RootLayout getRootLayout() {
		return rootLayout;
	}

	/**
	 * Only the static instance is dropped, so the next getInstance starts with no layout and
	 * attach must run again.
	 */
	public void release() {
		instance = null;
	}

}

package com.rentevo.circle.news;

import android.app.Activity;
import android.view.View;

import com.rentevo.circle.banner.NewsAddressView;
import com.rentevo.circle.banner.ViewManager;

import java.util.ArrayList;

/**
 * The news banners of circleConfig.conf: their views, the connect request that fetches their data,
 * and show / hide by address id. A banner asked for before its data has arrived shows once
 * NewsDataTask has finished.
 */
public class NewsConfig {
	/** Cleared when a banner image is missing; no banner shows then. */
	public static boolean enabled = true;
	/** Wait, in ms, before a closed web banner moves away. */
	public static int closeDelay = 500;

	private static boolean finished;
	private static ArrayList addressIds = new ArrayList();
	private static ArrayList pendingIds = new ArrayList();

	public static void addBanner(Activity activity, int addressId, int type, int position) {
		addressIds.add(addressId);
		// ViewManager hands its last two arguments to NewsAddressView as type and position.
		ViewManager.getInstance().addBanner(activity, addressId, type, position);
	}

	public static void initialize(Activity activity, String appKey, String appVersion, String platform, String params) {
		NewsManager.getInstance().init(activity, appKey, appVersion, platform, params);
		new NewsNetTask().execute("NEWS_CONNECT");
	}

	private static NewsAddressView findView(Integer addressId) {
		return addressId == null ? null : (NewsAddressView) ViewManager.getInstance().findView(addressId);
	}

	public static void showBanner(Integer addressId) {
		NewsAddressView view = findView(addressId);
		if (view == null) {
			return;
		}
		if (finished) {
			view.show2();
		} else if (!pendingIds.contains(addressId)) {
			pendingIds.add(addressId);
		}
	}

	public static void hideBanner(Integer addressId) {
		pendingIds.remove(addressId);
		NewsAddressView view = findView(addressId);
		if (view != null) {
			view.hide();
		}
	}

	public static boolean isBannerShown(Integer addressId) {
		NewsAddressView view = findView(addressId);
		return view != null && view.getVisibility() == View.VISIBLE;
	}

	public static void setFinished(boolean value) {
		finished = value;
		if (finished) {
			for (Object id : pendingIds.toArray()) {
				pendingIds.remove(id);
				showBanner((Integer) id);
			}
		}
	}

	/** The game went to the background: banners close. */
	public static void stop() {
		for (Object id : addressIds) {
			hideBanner((Integer) id);
		}
	}

	public static void reset() {
		addressIds.clear();
		pendingIds.clear();
		finished = false;
		enabled = true;
	}
}

package com.rentevo.nexus2.cpi;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.rentevo.push.AppConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The gift wall: the gift server's offer page in a GiftWebView, asked for with the data that
 * GiftManager put in the intent.
 */
public class RentevoGiftActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GiftData.loadFromBundle(getIntent().getExtras());
		GiftWebView webView = new GiftWebView(this);
		setContentView(webView);
		try {
			String body = "put=" + URLEncoder.encode(GiftData.buildRequest("CPI_REQEST_OFFER").toString(), "UTF-8");
			webView.postUrl(AppConfig.serverUrl("https://gift-service.example/offer"), body.getBytes());
		} catch (UnsupportedEncodingException e) {
			finish();
		}
	}

	/** Asked by the page, to mark the offers whose apps are already installed. */
	public boolean isAppInstalled(String packageName) {
		try {
			getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** The page's back link. */
	public void onBackUrl() {
		finish();
	}
}

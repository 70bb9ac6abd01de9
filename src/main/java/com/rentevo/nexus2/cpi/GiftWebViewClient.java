package com.rentevo.nexus2.cpi;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.net.URISyntaxException;

class GiftWebViewClient extends WebViewClient  {

	final GiftWebView webView;
	ProgressDialog progressDialog;

	GiftWebViewClient(GiftWebView webView) {
		this.webView = webView;
		this.progressDialog = new ProgressDialog(webView.context);

	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (this.progressDialog != null) {
			this.progressDialog.cancel();
		}
	}

	@Override
	public void onPageStarted(WebView view, String url,Bitmap favicon) {

		if (this.progressDialog != null) {
			this.progressDialog.setMessage("Loading...");
			this.progressDialog.setIndeterminate(true);
			this.progressDialog.setCancelable(true);
			this.progressDialog.show();
		}
	}
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		Toast.makeText(webView.context, "Oh no! " + description, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.equals("https://gift-service.example/B")) {

			((RentevoGiftActivity) webView.context).onBackUrl();
		} else if (url.equals("https://gift-service.example/R")) {

			//refresh
			webView.reload();
		} else {
			try {

				Intent intent = Intent.getIntent(url);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setComponent(null);
				intent.setSelector(null);
				webView.context.startActivity(intent.setAction(
						"android.intent.action.VIEW"));
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}

		return true;
	}

}

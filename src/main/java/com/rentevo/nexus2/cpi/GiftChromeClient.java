package com.rentevo.nexus2.cpi;

import android.app.AlertDialog;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class GiftChromeClient extends WebChromeClient{

	final GiftWebView webView;

	GiftChromeClient(GiftWebView webView) {
		this.webView = webView;
	}
	
	@Override
	public void onProgressChanged(WebView view, int progress) {
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result){
		try{
			new AlertDialog.Builder(view.getContext())
			.setMessage(message)
			.setPositiveButton("OK", new ConfirmClickListener(this, result))
			.setCancelable(true)
			.create()
			.show();
		}catch (Exception e) {
		}
		return true;
	};
	@Override
	public boolean onJsConfirm(WebView view, String url, String message, JsResult result){
		try{
			new AlertDialog.Builder(view.getContext())
			.setMessage(message)
			.setPositiveButton("OK", new ConfirmOkClickListener(this, result))
			.setNegativeButton("CANCLE", new CancelClickListener(this, result))
			.create()
			.show();
		}catch (Exception e) {
		}
		return true;
	};
}

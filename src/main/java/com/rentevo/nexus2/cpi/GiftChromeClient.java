package com.rentevo.nexus2.cpi;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result){
		try{
			new AlertDialog.Builder(view.getContext())
			.setMessage(message)
			.setPositiveButton("OK", new ConfirmClickListener(this, result))
			.setCancelable(true)
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					result.confirm();
				}
			})
			.create()
			.show();
		}catch (Exception e) {
		}
		return true;
	};
	@Override
	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result){
		try{
			new AlertDialog.Builder(view.getContext())
			.setMessage(message)
			.setPositiveButton("OK", new ConfirmOkClickListener(this, result))
			.setNegativeButton("CANCLE", new CancelClickListener(this, result))
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					result.cancel();
				}
			})
			.create()
			.show();
		}catch (Exception e) {
		}
		return true;
	};
}

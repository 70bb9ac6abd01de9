package com.rentevo.nexus2.cpi;

import android.webkit.JavascriptInterface;

final class GiftJsBridge {

    final GiftWebView webView;

    GiftJsBridge(GiftWebView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public boolean is_installed_app(String packageName) {
        return ((RentevoGiftActivity)webView.context).isAppInstalled(packageName);
    }
    @JavascriptInterface
    public void app_error_page()
    {
    }
    
}

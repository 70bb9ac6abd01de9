package com.rentevo.nexus2.cpi;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

public class GiftWebView extends WebView {
    Context context;

    public GiftWebView(Context context) {
        super(context);
        this.context = context;

        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        setupWebView();
    }

    boolean setupWebView() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new GiftJsBridge(this), "giftapp");
        setWebViewClient(new GiftWebViewClient(this));
        setWebChromeClient(new GiftChromeClient(this));
        return true;
    }
}

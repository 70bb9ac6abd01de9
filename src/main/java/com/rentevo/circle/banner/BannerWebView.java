/*
 * Shows one banner as a web page inside a NewsAddressView slot and turns its link clicks into
 * tracked actions. loadBanner stores the banner and loads its image URL. The client from
 * setupClients then drives the parent's progress display, records an impression and saves the
 * shown banner id when a page finishes, and hides the slot on error. It also intercepts every
 * navigation: links containing "close-pass" shift the banner up after NewsConfig.closeDelay, and
 * others open externally with the banner id and stat parameters appended. Both page callbacks cast
 * getParent() to NewsBannerView, so the view must sit directly inside one.
 */
package com.rentevo.circle.banner;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.rentevo.circle.core.EventTracker;
import com.rentevo.circle.util.CircleUtils;
import com.rentevo.circle.news.Banner;
import com.rentevo.circle.news.NewsConfig;
import com.rentevo.circle.news.NewsManager;

class BannerWebView extends WebView{

	final NewsAddressView host;
	Banner banner;
	StringBuffer urlBuffer;
	Context context;

	public BannerWebView(NewsAddressView host, Context context) {
		super(context);

		this.host = host;
		this.context = context;
		
		WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
		
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        setupClients();
        setBackgroundColor(0x00000000);
        setId(host.addressId);
        
        // Requesting focus on press and release lets focus-dependent page elements such as text
        // fields work; returning false leaves the event to WebView's own scroll and click
        // handling.
        setOnTouchListener(
        		new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_UP:
							if (!v.hasFocus()) {
								v.requestFocus();
							}
							break;
						}
						return false;
					}
				});
	}
	
	/**
	 * The banner is stored before loading so the client callbacks that run for this page see it.
	 */
	public void loadBanner(Banner banner) {
		this.banner = banner;
		loadUrl(this.banner.imageUrl);
	}
	
	boolean setupClients() {
		
		// WebViewClient
		WebViewClient defaultClient = new WebViewClient(){
			
			ProgressDialog progressDialog = 
					new ProgressDialog( BannerWebView.this.getContext() );
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				System.out.println("+-------------------------------");
				System.out.println("|\tonPageStarted  url:  " + url);
				System.out.println("+-------------------------------");
                
				if (progressDialog != null)	{
					((NewsBannerView) getParent()).showProgress();
				}
            }
			
            @Override
            public void onPageFinished(WebView view, String url) {
            	
            	((NewsBannerView) getParent()).hideProgress();
            	
            	// The preference key is the slot id followed by "lastBannerId", e.g. slot 3 stores
            	// under "3lastBannerId", so each slot remembers its own last shown banner.
            	if (banner != null) {
					banner.recordImpression();
					
					NewsManager.getInstance().saveStringPref(
							host.addressId + "lastBannerId", banner.bannerId);
				}
            }
            
            @Override
            public void onReceivedError (
            		WebView view, int errorCode, String description, String failingUrl ) {
            	
            	Toast.makeText
            	(context, "Oh no! " + description, Toast.LENGTH_SHORT).show();
            	host.hide();
            }
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	
				// This is a substring match, so "close-pass" anywhere in the URL, query included,
				// takes the close path; the shift is posted on the host's handler after the delay
				// rather than run now.
				if(url.contains("close-pass")) {
					EventTracker.getInstance().sendEvent( 70 , url, 0 , 0);
					
					host.handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							host.shiftBannerUp();
						}
					}, NewsConfig.closeDelay);
				}
				else if (banner != null) {
					
					if (urlBuffer == null) {
						urlBuffer = new StringBuffer();
					}
					
					urlBuffer.length();
					// The buffer is reused across clicks, so it is cleared first. Example:
					// "page?x=1" with bannerId 7 becomes "page?x=1&BANNER_ID=7&" followed by the
					// stat params, with parameters joined by "&" only and no "?" added.
					urlBuffer.delete(0, urlBuffer.length());
					urlBuffer.append(url);
					urlBuffer.append( "&" ).append(
									  "BANNER_ID=" ).append(
					                  banner.bannerId );
					urlBuffer.append( "&" ).append(
							NewsManager.getInstance().buildStatParams() );
					
					CircleUtils.openUrl(getContext(), 
							urlBuffer.toString() );
				}
				// Returning true on every path keeps the WebView itself from navigating; a URL
				// that is neither close-pass nor paired with a banner is simply dropped.
				return true;
			}
        };

        // WebChromeClient
        WebChromeClient defaultChromeClient = new WebChromeClient() {
        	
        	// Progress updates are ignored here; page start and finish drive the progress UI
        	// instead.
        	@Override
        	public void onProgressChanged(WebView view, int progress) {
        	}
        };
        
        setWebViewClient(defaultClient);
        setWebChromeClient(defaultChromeClient);
        
        return true;
	}
}

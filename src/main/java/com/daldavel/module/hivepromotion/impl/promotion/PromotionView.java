/*
 * Hosts a promotional web page inside an Android view: subclasses build the layout and the
 * WebView, and this base class loads the page, times it, and turns custom links from the page into
 * native actions. Construction calls onCreateView, which is expected to call showWebView so that
 * mWebView, mUrl and, for POST loads, mPostdata are ready before show runs. show loads the page
 * once and arms a timeout on myHandler; onPageFinished or onReceivedError cancel it, and a timeout
 * or load error swaps in a bundled error page whose retry button calls back through the JavaScript
 * bridge to reload. Page link clicks go through processPromotionScheme, which either lets the
 * WebView load http(s) itself or closes, reopens or launches activities through the
 * PromotionViewRequirementListener. Load times of real pages are fed into the static
 * NetworkTimeChecker and persisted under the "mercury_wb" property.
 */
package com.daldavel.module.hivepromotion.impl.promotion;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.MainThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import compat.webkit.ssl.SslErrorCompat;

import com.daldavel.module.hivepromotion.Promotion;
import com.daldavel.module.hivepromotion.ResultAPI;
import com.daldavel.module.hivepromotion.base.Logger;
import com.daldavel.module.hivepromotion.base.Resource;
import com.daldavel.module.hivepromotion.impl.PromotionImpl;
import com.daldavel.module.manager.ModuleData;
import com.daldavel.module.manager.ModuleEngagement;
import com.daldavel.module.manager.NetworkTimeChecker;
import com.daldavel.module.manager.NetworkTimeoutProperties;
import com.galvivo.v1.Configuration;
import com.galvivo.v1.base.Property;
import com.galvivo.v1.impl.ConfigurationImpl;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base for banner and fullscreen promotion views; the FrameLayout itself is the
 * container, and the concrete subclass supplies the WebView through onCreateWebView and the layout
 * through onCreateView.
 */
public abstract class PromotionView extends FrameLayout {
    public Context mContext = null;
    /**
     * View passed to every listener callback and checked by type in reload; it stays null unless a
     * subclass assigns it.
     */
    public PromotionView mRoot = null;
    public PromotionNetwork.ResponseInit.WebviewInfo mWebviewInfo = null;
    private WebView mWebView = null;
    public PromotionViewRequirementListener mRequirementListener = null;
    /**
     * Target of show; together with mPostdata it decides between a GET load (mPostdata null) and a
     * POST load.
     */
    public String mUrl = null;
    public String mPostdata = null;
    /**
     * Guards show so the page is requested only once; reload clears it when it needs show to run
     * again.
     */
    public boolean isRequset = false;
    public boolean isLoading = false;
    /**
     * Nanosecond stamp taken in onPageStarted; onPageFinished and timeoutEvent subtract it and
     * divide by 1000000 to get milliseconds.
     */
    public long startTime = 0;
    public long finishTime = 0;
    public long lastUpdateTime = 0;
    /**
     * Timeout in milliseconds last passed to updateTimeout; zero or negative means no timeout was
     * armed.
     */
    public long targetTimeout = 0;
    /**
     * The three progress bars are optional; every use checks them for null, so a subclass may
     * leave any of them unset.
     */
    public ProgressBar promotion_view_spinner = null;
    public ProgressBar promotion_view_full_loadingbar = null;
    public ProgressBar promotion_customview_loading_progress = null;
    public PromotionWebviewHistoryListener mWebviewHistoryListener = null;
    /**
     * Bound to the looper of the constructing thread, so the view must be built on a thread that
     * has one, normally the main thread; timeouts and JavaScript retries run there.
     */
    public Handler myHandler = new Handler(Looper.myLooper());
    /**
     * Static and replaced by each new instance, so all views share whichever checker was created
     * most recently.
     */
    public static NetworkTimeChecker networkTimeChecker;
    public boolean isMultiWindow_beforeShow = false;
    /**
     * Set by onReceivedError so that the onPageFinished that follows a failed load does not record
     * its time as a successful load.
     */
    public boolean isOriginalReceivedError = false;

    public PromotionView(Context context, String url, PromotionViewRequirementListener requirementListener) {
        super(context);
        mContext = context;
        mRequirementListener = requirementListener;
        // The context is cast to Activity here, so passing any other Context type fails with a
        // ClassCastException.
        NetworkTimeoutProperties.setContext(((Activity)context));
        networkTimeChecker = new NetworkTimeChecker();
        onCreateView(url, null);
    }

    public PromotionView(Context context, PromotionNetwork.ResponseInit.WebviewInfo webviewInfo, String forced, PromotionViewRequirementListener requirementListener) {
        super(context);
        mContext = context;
        mWebviewInfo = webviewInfo;
        mRequirementListener = requirementListener;
        NetworkTimeoutProperties.setContext(((Activity)context));
        networkTimeChecker = new NetworkTimeChecker();

        // Extra query values handed to onCreateView alongside the page URL, taken from the
        // server-provided webview info.
        JSONObject add_query = new JSONObject();
        try {
            add_query.put("content_key", webviewInfo.content_key);
            add_query.put("pid", webviewInfo.pid);
            add_query.put("type_webview", webviewInfo.type_webview);
            // Only "on" and "off" pass through; any other text, for example "ON", is sent as
            // "off", and a null forced value throws before this point is reached.
            add_query.put("forced", (forced.equals("on") || forced.equals("off")) ? forced : "off");
        } catch (JSONException je) {
            je.printStackTrace();
        }
        // Runs from the constructor, so subclass field initializers have not yet run when
        // onCreateView executes; only this class's fields are ready.
        onCreateView(webviewInfo.url, add_query);
    }

    /**
     * Implementations build the view and are expected to call showWebView with the final URL so
     * show has a WebView and mUrl to load.
     */
    public abstract void onCreateView(String url, JSONObject add_query);

    @MainThread
    public void show(long timeout) {
        if (!isRequset) {
            // Domain-list attributes are reapplied for the exact URL about to be loaded, and the
            // returned WebView replaces the field.
            mWebView = ModuleData.getInstance(mContext).applyWhiteDomainListAttribute(mWebView, mUrl, null);
            if (mPostdata == null) {
                mWebView.loadUrl(mUrl);
            }
            else {
                // The POST body is the merged JSON text built in showWebView, encoded with the
                // platform default charset.
                mWebView.postUrl(mUrl, mPostdata.getBytes());
            }

            isRequset = true;
            updateTimeout(timeout);
        }
    }

    @MainThread
    public void showErrorPage() {
        mWebView.stopLoading();
        String language = ModuleData.getInstance(mContext).getGameLanguage();
        if (TextUtils.isEmpty(language)) {
            language = ModuleData.getInstance(mContext).getLanguage();
            if (TextUtils.isEmpty(language)) {
                language = "en";
            }
        }
        // The error page's file name is what getBackUrlIndex, getForwardUrlIndex and
        // onPageFinished look for to tell error pages from real ones.
        mWebView.loadUrl("file:///android_res/raw/hive_error_embed.html?lang=" + language);
    }

    @MainThread
    private void reload() {
        long timeout = ConfigurationImpl.getInstance().getHttpReadTimeout();

        // Fullscreen and custom views try to return to the page that was showing before the error
        // page; other views always request mUrl again from scratch.
        if ( mRoot instanceof PromotionCustomViewBanner ||
                mRoot instanceof PromotionCustomViewFullscreen ||
                mRoot instanceof PromotionViewFullscreen) {

            if (mWebView.canGoBack()) {
                // Moves one entry back, off the error page; isRequset stays true so a later show
                // call does not load mUrl again on top of it.
                mWebView.goBackOrForward(-1);
                isRequset = true;
                updateTimeout(timeout);
            } else {
                // Clearing the flag first is required, otherwise show would return without loading
                // anything.
                isRequset = false;
                show(timeout);
            }
        }
        else {
            isRequset = false;
            show(timeout);
        }
    }

    public abstract WebView onCreateWebView(WebView webView);

    @Override
    public int getSystemUiVisibility() {
        if (mContext instanceof Activity) {
            return ((Activity) mContext).getWindow().getDecorView().getSystemUiVisibility();
        } else {
            return 0;
        }
    }

    private void removeTimeout() {
        myHandler.removeCallbacks(timeoutEvent);
    }

    /**
     * Replaces any pending timeout; for example updateTimeout(5000) fires timeoutEvent about five
     * seconds later unless onPageFinished or onReceivedError removes it first, and
     * updateTimeout(0) only cancels.
     */
    private void updateTimeout(long timeout) {
        targetTimeout = timeout;
        myHandler.removeCallbacks(timeoutEvent);
        if (targetTimeout > 0) {
            myHandler.postDelayed(timeoutEvent, targetTimeout);
        }
    }

    /**
     * Records the elapsed time since onPageStarted as the observed wait, persists it under
     * "mercury_wb", then shows the error page; the log line appears only when it fires before the
     * full target has passed since the page started.
     */
    public Runnable timeoutEvent = new Runnable() {
        public void run() {
            final long recordTime = (System.nanoTime() - startTime) / 1000000;
            if(recordTime < targetTimeout) Logger.d(Promotion.TAG, "TimeoutEvent in = " + recordTime + "/ " + targetTimeout);

            networkTimeChecker.setTimeToWait(recordTime);
            NetworkTimeoutProperties.setProperty("mercury_wb", String.valueOf(networkTimeChecker.getTimeToWait()));
            NetworkTimeoutProperties.storeProperties();
            showErrorPage();
        }
    };

    public WebView getWebView(){
        if (mWebView == null)
            return null;
        else
            return mWebView;
    }

    // Steps back past any embedded error pages in the history.
    public int getBackUrlIndex() {

        // With history [A, err, err] and the current index 2, the loop sees err at index 1
        // (position -2), stops at A, and returns -2, which lands on A; if the step is impossible
        // the result is 0.
        WebBackForwardList mWebBackForwardList = mWebView.copyBackForwardList();
        if (mWebBackForwardList == null)
            return 0;

        // Starts at -1 so that a current page directly preceded by a real page gives a plain
        // one-step back.
        int currentPosition = -1;
        for (int i = mWebBackForwardList.getCurrentIndex() - 1; i >= 0; i--) {
            WebHistoryItem item = mWebBackForwardList.getItemAtIndex(i);
            String itemUrl = item.getUrl();
            if (!itemUrl.contains("hive_error_embed.html")) {
                break;
            }
            currentPosition--;
        }

        // When every earlier entry is an error page the count runs past the start of history, this
        // check fails, and 0 means do not move.
        if (mWebView.canGoBackOrForward(currentPosition))
            return currentPosition;
        else
            return 0;
    }

    // Steps forward past any embedded error pages in the history.
    public int getForwardUrlIndex() {
        // Mirror of getBackUrlIndex: with history [A(current), err, B], index 1 is an error page,
        // so the count becomes 2 and the view jumps straight to B.
        WebBackForwardList mWebBackForwardList = mWebView.copyBackForwardList();
        if (mWebBackForwardList == null)
            return 0;

        int currentPosition = 1;
        for (int i = mWebBackForwardList.getCurrentIndex() + 1; i < mWebBackForwardList.getSize(); i++) {
            WebHistoryItem item = mWebBackForwardList.getItemAtIndex(i);
            String itemUrl = item.getUrl();
            if (!itemUrl.contains("hive_error_embed.html")) {
                break;
            }
            currentPosition++;
        }

        if (mWebView.canGoBackOrForward(currentPosition))
            return currentPosition;
        else
            return 0;
    }

    /**
     * Each fill mode carries the lowercase string returned by getValue.
     */
    public enum FillType {
        FULLSCREEN("fullscreen"),
        BANNER("banner");

        public String mValue = null;

        FillType(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }

    /**
     * Owner-side callbacks: processPromotionScheme uses shouldViewClosed for closing links, the
     * two-argument form with "goback", needToShowNewFullScreen for fullscreen links, and
     * onPlaybackStart after launching a video.
     */
    public interface PromotionViewRequirementListener {
        void shouldViewClosed(PromotionView v, String param);
        void shouldViewClosed(PromotionView v);
        void shouldViewLoadNext(PromotionView v);
        void shouldAllViewClosed();
        void needToShowNewFullScreen(PromotionView v, String url);
        void onPlaybackStart();
        void onPlaybackFinish(ResultAPI result);
    }

    /**
     * Invoked after every finished page, including error pages, so back and forward buttons can be
     * updated.
     */
    public interface PromotionWebviewHistoryListener {
        void checkHistoryAndUpdateButtons();
    }

    /**
     * Shared client installed on the WebView by showWebView; it drives the spinners, the timing
     * and the link handling.
     */
    public WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onLoadResource(WebView view, String url) {
            Logger.d(Promotion.TAG, "onLoadResource : loaded url is " + url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            Logger.i(Promotion.TAG, "onPageStarted() in HIVEPromotion, url : " + url);
            if (promotion_view_spinner != null) {
                promotion_view_spinner.bringToFront();
                promotion_view_spinner.setVisibility(View.VISIBLE);
            }

            if (promotion_view_full_loadingbar != null) {
                promotion_view_full_loadingbar.bringToFront();
                promotion_view_full_loadingbar.setVisibility(View.VISIBLE);
            }

            startTime = System.nanoTime();
            isOriginalReceivedError = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Also called for the bundled error page, so the checks below decide whether this time
            // counts.
            finishTime = System.nanoTime();

            final long recordTime = (finishTime - startTime) / 1000000;

            Logger.i(Promotion.TAG, "onPageFinished() in HIVEPromotion, url : " + url + ", recordTime : " + recordTime);

            if(mWebviewHistoryListener != null) mWebviewHistoryListener.checkHistoryAndUpdateButtons();

            // Cancels the pending timeout so a page that finished in time is not replaced by the
            // error page later.
            removeTimeout();

            // Only a real page that loaded without an error is recorded; for example a page
            // started at 0 ns and finished at 1200000000 ns records 1200 ms.
            if (url != null && !url.contains("hive_error_embed.html") && !isOriginalReceivedError) {
                networkTimeChecker.setTimeToWait(recordTime);
                NetworkTimeoutProperties.setProperty("mercury_wb", String.valueOf(networkTimeChecker.getTimeToWait()));
                NetworkTimeoutProperties.storeProperties();
            }

            // Cleared here so the next load starts without a leftover error mark.
            isOriginalReceivedError = false;

            if (promotion_view_spinner != null) promotion_view_spinner.setVisibility(View.GONE);
            if (promotion_view_full_loadingbar != null) promotion_view_full_loadingbar.setVisibility(View.GONE);
        }

        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslErrorCompat error) {
            Logger.w(Promotion.TAG, "onReceivedSslError : " + error);
            error.fail();
            throw null;
        }

        @Override
        @Deprecated
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Logger.w(Promotion.TAG, "onReceivedError : code(" + errorCode + "):" + description + "\n fail url is " + failingUrl);

            isOriginalReceivedError = true;
            removeTimeout();
            showErrorPage();
        }

        @Override
        @Deprecated
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return processPromotionScheme(url);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final WebResourceRequest request) {
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }
    };

    /**
     * Applies only when cutout support is enabled in the configuration and the device is on API 28
     * or later; the first cutout rectangle with a non-zero side is used to letterbox the
     * fullscreen layout.
     */
    public void setDisplayCutout() {
        Logger.w(Promotion.TAG, "setDisplayCutout");
        Display display = (((WindowManager) Configuration.getActivity().getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());
        int displayRotation = display.getRotation();

        if(Configuration.getUseCutout() && Build.VERSION.SDK_INT >= 28) {
            Logger.w("setDisplayCutout, android P");
            if(Configuration.getActivity().getWindow().getDecorView().getRootWindowInsets().getDisplayCutout() != null) {
                Logger.w("setDisplayCutout, getDisplayCutout is not null");
                for(android.graphics.Rect singleRect : Configuration.getActivity().getWindow().getDecorView().getRootWindowInsets().getDisplayCutout().getBoundingRects()){
                    Logger.w("setDisplayCutout, singleRect.height() : " + singleRect.height());
                    Logger.w("setDisplayCutout, singleRect.width() : " + singleRect.width());

                    if(singleRect.height() != 0 || singleRect.width() != 0) {
                        setLetterBoxForCutout(true, Configuration.getActivity().getRequestedOrientation(), displayRotation, singleRect);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Moves the fullscreen WebView root and its close button away from the cutout by a margin on
     * the side where the cutout sits, then paints the root black so the margin looks like a
     * letterbox.
     */
    private void setLetterBoxForCutout(boolean hasCutout, int deviceOrientationMode, int displayRotation, android.graphics.Rect rect) {
        Logger.w("setLetterBoxForCutout, hasCutout : " + hasCutout + ", orientationType : " + deviceOrientationMode + ", rotation : " + displayRotation);
        if(!hasCutout || rect == null) return;

        try {
            Logger.w("setLetterBoxForCutout, hasCutout true");

            // Views are looked up by resource name, so this only works when the fullscreen layout
            // with these ids is inflated in this view.
            int fullScreenWebViewId = Resource.getViewId(Configuration.getContext(), "promotion_view_full_webview_root");
            RelativeLayout webview_root = (RelativeLayout) findViewById(fullScreenWebViewId);

            int fullscreenCloseViewId = Resource.getViewId(Configuration.getContext(), "promotion_view_full_close_button");
            ConstraintLayout webview_root_close = (ConstraintLayout) findViewById(fullscreenCloseViewId);

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)webview_root.getLayoutParams();
            FrameLayout.LayoutParams layoutParamsForClose = (FrameLayout.LayoutParams)webview_root_close.getLayoutParams();

            // Portrait turned 180 degrees puts the cutout at the bottom, so an 80 px tall cutout
            // gives a bottom margin of 80 px.
            if((deviceOrientationMode == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && displayRotation == Surface.ROTATION_180)
                    || (deviceOrientationMode == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT && displayRotation == Surface.ROTATION_180)
                    || (deviceOrientationMode == ActivityInfo.SCREEN_ORIENTATION_SENSOR && displayRotation == Surface.ROTATION_180)) {
                Logger.w("setLetterBoxForCutout, orientation = portrait, rotation = 180, set start");
                layoutParams.setMargins(0, 0, 0, rect.height());
                layoutParamsForClose.setMargins(0, 0, 0, rect.height());

            } else if((deviceOrientationMode == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && displayRotation == Surface.ROTATION_0)
                    || (deviceOrientationMode == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT && displayRotation == Surface.ROTATION_0)
                    || (deviceOrientationMode == ActivityInfo.SCREEN_ORIENTATION_SENSOR && displayRotation == Surface.ROTATION_0)) {
                Logger.w("setLetterBoxWithCutout2, orientation = portrait, rotation = 0, set start");
                layoutParams.setMargins(0, rect.height(), 0, 0);
                layoutParamsForClose.setMargins(0, rect.height(), 0, 0);

            } else if((deviceOrientationMode == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && displayRotation == Surface.ROTATION_90)
                    || (deviceOrientationMode == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE && displayRotation == Surface.ROTATION_90)
                    || (deviceOrientationMode == ActivityInfo.SCREEN_ORIENTATION_SENSOR && displayRotation == Surface.ROTATION_90)) {
                Logger.w("setLetterBoxWithCutout2, orientation = portrait, rotation = 90, set start");
                layoutParams.setMargins(rect.width(), 0, 0, 0);
                layoutParamsForClose.setMargins(rect.width(), 0, 0, 0);

            } else if((deviceOrientationMode == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && displayRotation == Surface.ROTATION_270)
                    || (deviceOrientationMode == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE && displayRotation == Surface.ROTATION_270)
                    || (deviceOrientationMode == ActivityInfo.SCREEN_ORIENTATION_SENSOR && displayRotation == Surface.ROTATION_270)) {
                Logger.w("setLetterBoxWithCutout2, orientation = portrait, rotation = 270, set start");
                layoutParams.setMargins(0, 0, rect.width(), 0);
                layoutParamsForClose.setMargins(0, 0, rect.width(), 0);
            } else {
                // default : full screen
            }

            webview_root.setLayoutParams(layoutParams);
            webview_root_close.setLayoutParams(layoutParamsForClose);

            int fullScreenRootId = Resource.getViewId(Configuration.getContext(), "promotion_view_full_root");
            FrameLayout full_root = (FrameLayout) ((FrameLayout)findViewById(fullScreenRootId));
            full_root.setBackgroundColor(Color.BLACK);

        } catch (Exception e) { }
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.d(Promotion.TAG, "onConfigurationChanged");
        PromotionImpl.getInstance().resizePromotionView();
    }

    /**
     * Returns true when the URL was handled here and the WebView must not load it, and false to
     * let the WebView load it; the scheme picks the branch and, for the custom scheme, the host
     * picks the action.
     */
    public boolean processPromotionScheme(String url) {
        Logger.w(Promotion.TAG, "[shouldOverrideUrlLoading] url : " + url);
        Logger.w(Promotion.TAG, "[shouldOverrideUrlLoading] url : " + url.length());

        Uri parsedUri = Uri.parse(url);

        // A missing scheme or host becomes "" so the equals calls and the switch do not fail,
        // while path and query may still be null.
        String scheme = parsedUri.getScheme() == null ? "" : parsedUri.getScheme();
        String host = parsedUri.getHost() == null ? "" : parsedUri.getHost();
        String path = parsedUri.getPath();
        String query = parsedUri.getQuery();

        HashMap<String, String> parameter = new HashMap<String, String>();

        // Collects each query name with its first value, already percent-decoded by Uri; opaque
        // URIs such as mailto:x throw here, which is caught and leaves the map empty.
        try {
            for (String queryParam : parsedUri.getQueryParameterNames() ) {
                parameter.put(queryParam, parsedUri.getQueryParameter(queryParam));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.w(Promotion.TAG, "[shouldOverrideUrlLoading] query : " + query);
        Logger.w(Promotion.TAG, "[shouldOverrideUrlLoading] query : " + (query != null ? query.length() : ""));
        Logger.w(Promotion.TAG, "[shouldOverrideUrlLoading] path : " + path);
        Logger.w(Promotion.TAG, "[shouldOverrideUrlLoading] parameter : " + parameter.toString());

        // Closes this view first, then hands the whole URL to the engagement handler; the link is
        // consumed whatever that handler returns.
        if (scheme.equals("interwork") ||
                scheme.equals("intent")) {
            Logger.i(Promotion.TAG, "shouldOverrideUrlLoading : scheme is [interwork]");
            mRequirementListener.shouldViewClosed(mRoot);

            if (ModuleEngagement.processHiveEngagement(Configuration.getActivity(), "hivePromotion", url)) {
                Logger.i(Promotion.TAG, "shouldOverrideUrlLoading : engagement hivePromotion");
            }
            return true;
        }
        else if (scheme.equals("hivepromotion")) {
            Logger.i(Promotion.TAG, "shouldOverrideUrlLoading : scheme is [hivepromotion]");

            // Raw "&"-split pieces are used only for the count checks and log lines; the values
            // used come from the decoded parameter map.
            String[] args = null;
            if(query != null) args = query.split("&");

            switch (host) {
                case "offauto": {
                    Logger.i(Promotion.TAG, "shouldOverrideUrlLoading : host is [offauto]");

                    // Needs at least two raw query pieces, as in ?pid=12&offauto=1; otherwise
                    // false lets the WebView handle the link itself.
                    if (args == null || args.length < 2) {
                        return false;
                    }

                    Logger.i(Promotion.TAG, "[offauto] query is " + args[0] + " + " + args[1]);

                    try {
                        // A missing or non-numeric pid throws NumberFormatException, which is
                        // caught and reported as not handled.
                        int pid = Integer.valueOf(parameter.get("pid"));
                        String offauto = parameter.get("offauto");
                        PromotionDialog.memorizeOffAutoParams(offauto, pid);

                        mRequirementListener.shouldViewClosed(mRoot);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                }
                break;

                case "close": {
                    Logger.i(Promotion.TAG, "shouldOverrideUrlLoading : host is [close]");

                    mRequirementListener.shouldViewClosed(mRoot);
                }
                break;

                case "goback": {
                    Logger.i(Promotion.TAG, "shouldOverrideUrlLoading : host is [goback]");

                    // Passes the host text "goback" as the parameter so the owner can tell this
                    // close apart from a plain one.
                    mRequirementListener.shouldViewClosed(mRoot, host);
                }
                break;

                case "showOfferwall": {
                    Logger.i(Promotion.TAG, "shouldOverrideUrlLoading : host is [showOfferwall]");
                    // The view is closed before the offerwall opens, and the result given to the
                    // offerwall listener is ignored.
                    mRequirementListener.shouldViewClosed(mRoot);
                    PromotionImpl.getInstance().showOfferwall( new Promotion.PromotionViewListener() {
                        @Override
                        public void onPromotionView (ResultAPI result, Promotion.PromotionViewResultType resultType) {
                        }
                    });
                }
                break;

                case "gobrowser": {
                    Logger.i(Promotion.TAG, "shouldOverrideUrlLoading : host is [gobrowser]");

                    // With fewer than two raw pieces nothing is opened, yet the link is still
                    // consumed because the branch ends in return true.
                    if (args == null || args.length < 2) {
                        break;
                    }

                    Logger.i(Promotion.TAG, "[gobrowser] query is " + args[0] + " + " + args[1]);

                    String close = parameter.get("close");
                    String targeturl = parameter.get("url");
                    String cid = parameter.get("cid");
                    String tid = parameter.get("tid");

                    if (!TextUtils.isEmpty(targeturl)) {
                        if (targeturl.endsWith("?type=init")) {

                            if (!TextUtils.isEmpty(cid)) {
                                targeturl += "&cid=" + cid;

                                if (!TextUtils.isEmpty(tid)) {
                                    targeturl += "&tid=" + tid;
                                }
                            }

                        }
                        else if (!TextUtils.isEmpty(cid)) {
                            targeturl += "?cid=" + cid;

                            if (!TextUtils.isEmpty(tid)) {
                                targeturl += "&tid=" + tid;
                            }
                        }
                    }
                    else {
                        targeturl = "";
                    }

                    // An empty URL or a device with no matching app makes startActivity throw,
                    // which is logged and not rethrown.
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(targeturl));
                        mContext.startActivity(i);
                    } catch (Exception e) {
                        Logger.i(Promotion.TAG, "shouldOverrideUrlLoading : host is [gobrowser] exception : " + e.toString());
                    }

                    // Only the exact value "1" closes the view after the browser is opened.
                    if(!TextUtils.isEmpty(close) && close.equals("1") ) {
                        mRequirementListener.shouldViewClosed(mRoot);
                    }
                }
                break;

                case "videoplay": {
                    Logger.i(Promotion.TAG, "shouldOverrideUrlLoading : host is [videoplay]");

                    // Two link formats are accepted: path /youtube with named parameters opens
                    // PromotionWebVideoActivity, and any other path opens PromotionVideoActivity
                    // with a video URL in the url parameter.
                    try {
                        Context context = Configuration.getContext();
                        String pid = "0";
                        String videoid = null;
                        String showAfter = null;
                        String hideAfter = null;
                        String autoplay = null;
                        String enableUserInteraction = null;
                        String loop = null;
                        String dev = null;

                        Intent intent = null;

                        if ("/youtube".equals(path)) {
                            intent = new Intent(context, PromotionWebVideoActivity.class);
                            pid = parsedUri.getQueryParameter("pid");
                            if (TextUtils.isEmpty(pid)) pid = "0";
                            showAfter = parsedUri.getQueryParameter("show_time");
                            hideAfter = parsedUri.getQueryParameter("remain_time");
                            autoplay = parsedUri.getQueryParameter("autoplay");
                            enableUserInteraction = parsedUri.getQueryParameter("enable_user_interaction");
                            loop = parsedUri.getQueryParameter("loop");

                            videoid = parsedUri.getQueryParameter("video_id");
                            if(TextUtils.isEmpty(videoid)) {
                                // Without video_id, the first playlist value is used; when there
                                // is no playlist parameter either, videoid stays null.
                                List<String> playlist = parsedUri.getQueryParameters("playlist");
                                videoid = playlist != null && playlist.size() > 0 ? playlist.get(0) : parsedUri.getQueryParameter("playlist");
                            }

                        } else {

                            // The legacy format needs at least four raw query pieces; break here
                            // leaves the switch without launching anything, and the link is still
                            // consumed.
                            if (args == null || args.length < 4) {
                                break;
                            }

                            pid = parameter.get("pid");
                            if (TextUtils.isEmpty(pid)) pid = "0";

                            showAfter = parameter.get("time_to_show_close_btn");
                            hideAfter = parameter.get("time_to_remain_close_btn");

                            // A missing url parameter makes Uri.parse throw, which the catch below
                            // absorbs, so no activity starts.
                            Uri youtubeUrl = Uri.parse(parameter.get("url"));
                            String youtube_scheme = youtubeUrl.getScheme();
                            String youtube_host = youtubeUrl.getHost();
                            String youtube_path = youtubeUrl.getPath();

                            // Only this branch sets dev, from the embedded Base64 constant, and it
                            // is passed on as the developerId extra.
                            byte[] devByte = Base64.decode("QUl6YVN5Q1BxVjBvdGlkYXoyNHEwNEcwMlpyZmh6ZHNDTzFWZW00\n".getBytes(), Base64.DEFAULT);
                            dev = new String(devByte);

                            intent = new Intent(context, PromotionVideoActivity.class);

                            if ("https".equals(youtube_scheme)) {

                                if ("youtube.com".equals(youtube_host) ||
                                    "www.youtube.com".equals(youtube_host)) {
                                    if ("/watch".equals(youtube_path)) {
                                        Set<String> params = youtubeUrl.getQueryParameterNames();
                                        for (String param : params) {
                                            if ("v".equals(param)) {
                                                videoid = youtubeUrl.getQueryParameter("v");
                                                break;
                                            }
                                        }
                                    }
                                }
                                else if ("youtu.be".equals(youtube_host)) {
                                    if (youtube_path.startsWith("/")) {
                                        videoid = youtube_path.substring(1);
                                    }
                                    else {
                                        videoid = youtube_path;
                                    }
                                }
                            }

                            // The legacy format passes no raw query to the activity, while the
                            // /youtube format forwards the whole query string.
                            query = null;
                        }

                        intent.putExtra("pid", pid);
                        if(pid == null) break;

                        intent.putExtra("videoId", videoid);
                        intent.putExtra("showAfter", showAfter);
                        intent.putExtra("hideAfter", hideAfter);
                        intent.putExtra("developerId", dev);
                        intent.putExtra("uiFlags", getSystemUiVisibility());
                        intent.putExtra("queryParameter", query);
                        intent.putExtra("autoplay", autoplay);
                        intent.putExtra("loop", loop);
                        intent.putExtra("enableUserInteraction", enableUserInteraction);

                        // Request code 1000000 identifies the result; the activity and
                        // onPlaybackStart happen only when the configured context is an Activity,
                        // while the properties below are written either way.
                        if (context instanceof Activity) {
                            ((Activity) context).startActivityForResult(intent, 1000000);
                            mRequirementListener.onPlaybackStart();
                        }

                        // Properties are loaded on first use so that writing them does not replace
                        // stored values with an empty set; the pid and the start time in epoch
                        // milliseconds are saved for later playback handling.
                        if (!Property.getInstance().isLoaded()) {
                            Property.getInstance().loadProperties(Configuration.getContext());
                        }
                        Property.getInstance().setValue("promotion.video_promotion_pid", pid);
                        Property.getInstance().setValue("promotion.video_promotion_start_at", String.valueOf(System.currentTimeMillis()));
                        Property.getInstance().writeProperties(Configuration.getContext());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;

                case "windowopen": {
                    String type = parameter.get("type");
                    String api_tag = parameter.get("api_tag");
                    String method = parameter.get("method");
                    String targeturl = parameter.get("url");
                    String back_button = parameter.get("back_button");

                    // Only the external type opens anything; other types fall through to the final
                    // return true with no action.
                    if (TextUtils.equals(type, "external")) { //외부브라우저
                        if (!TextUtils.isEmpty(targeturl)) {
                            try {
                                // The map value was already decoded once by Uri, so this is a
                                // second pass; %2520 becomes %20 there and a space here, and a
                                // decoding failure keeps the value as it was.
                                targeturl = URLDecoder.decode(targeturl, "UTF-8");
                            } catch (Exception e) {
                            }
                        } else {
                            targeturl = "";
                        }

                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(targeturl));
                            mContext.startActivity(i);
                        } catch (Exception e) {
                            Logger.i(Promotion.TAG, "shouldOverrideUrlLoading : host is [windowopen] exception : " + e.toString());
                        }
                    }

                }
                break;

                case "fullscreen": {
                    Logger.i(Promotion.TAG, "shouldOverrideUrlLoading : host is [fullscreen]");

                    String targeturl = parameter.get("url");
                    String cid = parameter.get("cid");
                    String tid = parameter.get("tid");

                    if (!TextUtils.isEmpty(targeturl)) {
                        if (!TextUtils.isEmpty(cid)) {
                            targeturl += "&cid=" + cid;
                        }

                        if (!TextUtils.isEmpty(tid)) {
                            targeturl += "&tid=" + tid;
                        }
                    }
                    else {
                        targeturl = "";
                    }

                    mRequirementListener.needToShowNewFullScreen(mRoot, targeturl);
                }
                // The fullscreen case falls through to here, and default only leaves the switch,
                // so unknown hosts are consumed silently.
                default:
                    break;
            }
            // Every host of this scheme is consumed except an offauto link that lacks parameters
            // or fails to parse.
            return true;
        }
        else if (scheme.equals("http") ||
                scheme.equals("https")) {
            Logger.i(Promotion.TAG, "shouldOverrideUrlLoading : scheme is [http or https]");
            // Domain-list attributes are reapplied for the new URL before the WebView follows it
            // itself.
            mWebView = ModuleData.getInstance(mContext).applyWhiteDomainListAttribute(mWebView, url, null);
            return false;
        }
        else {
            // Any other scheme is consumed so the WebView neither loads it nor shows an error for
            // it.
            Logger.i(Promotion.TAG, "shouldOverrideUrlLoading : scheme is [not defined scheme...]");
            return true;
        }
    }

    /**
     * Tracks load progress for the loading indicators and the isLoading flag.
     */
    public WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, final int newProgress)
        {
            Logger.d("LoadingProgress = " + newProgress);


            // Progress 1 to 99 marks loading, 100 ends it, and 0 leaves the flag as it was.
            if(newProgress == 100) {
                isLoading = false;
            }
            else if (newProgress > 0) {
                isLoading = true;
            }

            if (promotion_view_spinner != null) promotion_view_spinner.setProgress(newProgress);
            if (promotion_view_full_loadingbar != null) promotion_view_full_loadingbar.setProgress(newProgress);
            if (promotion_customview_loading_progress != null) {
                promotion_customview_loading_progress.setProgress(newProgress);
                // The custom-view bar stays visible until progress reaches 100, then is hidden but
                // keeps its space in the layout.
                if(newProgress < 100) promotion_customview_loading_progress.setVisibility(View.VISIBLE);
                else promotion_customview_loading_progress.setVisibility(View.INVISIBLE);
            }

            // Nanosecond stamp of the latest progress event.
            lastUpdateTime = System.nanoTime();
        }
    };

    public void showWebView(FillType fill_type, String url) {
        // Same as the three-argument form with no POST body, so show will use a GET request.
        showWebView(fill_type, url, null);
    }

    public void showWebView(FillType fill_type, String url, String post) {
        // The subclass may configure and return the existing WebView or a new one; every setting
        // below goes to whichever it returns.
        mWebView = onCreateWebView(mWebView);

        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mWebChromeClient);
        // Cached copies are used whenever present, even if expired, and the network is used only
        // on a cache miss.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        if (android.os.Build.VERSION.SDK_INT > 14) {
            mWebView.getSettings().setTextZoom(100);
        }
        // Exposed to page scripts as "Android"; bridge methods run off the WebView's thread, so
        // both retry forms post reload to myHandler instead of calling it directly.
        mWebView.addJavascriptInterface(new Object()
        {
            @JavascriptInterface
            public void retry() {
                myHandler.post(new Runnable() {
                    public void run() {
                        reload();
                    }
                });
            }

            @JavascriptInterface
            public void retry(String coid) {
                myHandler.post(new Runnable() {
                    public void run() {
                        reload();
                    }
                });
            }
        }, "Android");

        mWebView = ModuleData.getInstance(mContext).applyWhiteDomainListAttribute(mWebView, url, null);

        // mUrl is set in both branches, and only the POST branch touches mPostdata.
        if (post == null) {
            mUrl = url;
        } else {
            mUrl = url;

            JSONObject postTitle = new JSONObject();
            JSONObject postTitleEngagement = new JSONObject();
            JSONObject postTitleConfiguration = new JSONObject();

            try {
                // Text that is not valid JSON becomes an empty object, so only the configuration
                // data is sent.
                postTitle = new JSONObject(post);
            } catch (Exception e) {
                e.printStackTrace();
                postTitle = new JSONObject();
            }

            try {
                postTitleConfiguration = new JSONObject(ConfigurationImpl.getInstance().getEngagementQueryData());
            } catch (Exception e) {
                e.printStackTrace();
                postTitleConfiguration = new JSONObject();
            }

            JSONObject concatenatedPost = new JSONObject();
            // Configuration keys go in first and the caller's keys second, so the caller wins on
            // duplicates: {"a":1,"b":2} merged with {"b":3} gives {"a":1,"b":3}.
            for (JSONObject postObj : new JSONObject[]{postTitleConfiguration, postTitle}) {
                Iterator<String> keys = postObj.keys();

                try {
                    while (keys.hasNext()) {
                        String key = keys.next();
                        concatenatedPost.put(key, postObj.get(key));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mPostdata = post;
                    ConfigurationImpl.getInstance().setEngagementQueryData("");
                    return;
                }
            }

            mPostdata = concatenatedPost.toString();
            Logger.d(Promotion.TAG, "mPostdata : " + mPostdata);
            // Clears the engagement data once it has been merged, so a later showWebView does not
            // send the same values again.
            ConfigurationImpl.getInstance().setEngagementQueryData("");
        }
    }
}

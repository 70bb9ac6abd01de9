/*
 * Hosts a WebView that loads a promotion page, tracks its loading progress and timeout, and turns
 * custom-scheme link clicks into actions for a listener or into other activities. A subclass
 * builds its layout in onCreateView and supplies the WebView in onCreateWebView. It then calls
 * showWebView to configure the WebView and choose GET or POST, and show to start the load and arm
 * the timeout. Page callbacks record load times into a shared NetworkTimeChecker, and errors or
 * timeouts swap in a bundled error page. A JavaScript retry call from that page runs reload on the
 * view's handler thread.
 */
package com.daldavel.module.mercury;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.MainThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import c.a.a.a;

import com.daldavel.module.manager.ModuleData;
import com.daldavel.module.manager.ModuleEngagement;
import com.daldavel.module.manager.NetworkTimeChecker;
import com.daldavel.module.manager.NetworkTimeoutProperties;
import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public abstract class MercuryView extends FrameLayout {

    /**
     * Static and shared by every instance; each constructor replaces it with a new logger bound to
     * its activity.
     */
    public static Logger logger = null;
    /**
     * Also static and replaced on each construction; it adapts the wait time from page and timeout
     * measurements, and its result is persisted under "mercury_wb".
     */
    public static NetworkTimeChecker networkTimeChecker;

    /**
     * Callbacks through which the view asks its owner to open, close or advance views;
     * processMercuryScheme passes mRoot as the view argument.
     */
    public interface MercuryViewRequirementListener {
        void needToShowNewFullScreen(MercuryView current, String url);
        void shouldViewClosed(MercuryView mercuryView);
        void shouldViewLoadNext(MercuryView mercuryView);
        void shouldAllViewClosed();
        void onPlaybackStart();
        void onPlaybackFinish();
    }

    /**
     * Notified after every finished page so the owner can refresh navigation buttons from the
     * WebView history.
     */
    public interface MercuryWebviewHistoryListener {
        void checkHistoryAndUpdateButtons();
    }

    /**
     * When set, onProgressChanged keeps its progress current and hides it once progress reaches
     * 100.
     */
    public ProgressBar promotion_customview_loading_progress;

    /**
     * Each constant carries a lowercase string value that getValue returns.
     */
    public enum FillType {
        FULLSCREEN("fullscreen"),BANNER("banner");

        public String mValue = null;

        private FillType(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }

    public Activity mActivity = null;
    public Context mContext = null;

    public MercuryConfiguration.ViewAppearance appearance = null;

    /**
     * JSON passed to the second constructor; its "url" entry, if any, is what onCreateView
     * receives.
     */
    public JSONObject mWebviewInfo = null;
    public boolean isLandscape = false;
    /**
     * Set once show issues a load, so later show calls do nothing until reload clears it.
     */
    public boolean isRequset = false;
    /**
     * Becomes true for progress from 1 to 99 and false at 100; a progress of 0 leaves it
     * unchanged.
     */
    public boolean isLoading = false;

    /**
     * Both hold System.nanoTime values: startTime is set in onPageStarted and finishTime in
     * onPageFinished.
     */
    public long startTime = 0;
    public long finishTime = 0;

    public Mercury mMercury = null;
    public MercuryNetwork mercuryNetwork = null;
    /**
     * The view reported to the listener on scheme actions, and the type reload checks to choose
     * between going back and reloading.
     */
    public MercuryView mRoot = null;
    private WebView mWebView = null;

    public MercuryViewRequirementListener mRequirementListener = null;

    /**
     * When mPostdata is non-null, show sends it as the body of a POST to mUrl; otherwise it loads
     * mUrl with a GET.
     */
    public String mUrl = null;
    public String mPostdata = null;

    /**
     * nanoTime of the most recent progress callback.
     */
    public long lastUpdateTime = 0;
    /**
     * Timeout in milliseconds; zero or less means no timeout is scheduled.
     */
    public long targetTimeout = 0;

    public ProgressBar promotion_view_spinner = null;
    public ProgressBar promotion_view_full_loadingbar = null;
    /**
     * Bound to the looper of the thread that built the view, so timeout and retry callbacks run on
     * that thread.
     */
    public Handler myHandler = null;

    public MercuryWebviewHistoryListener mWebviewHistoryListener = null;

    public boolean isMultiWindow_beforeShow = false;

    /**
     * Marks that the deprecated onReceivedError fired for the current load, so onPageFinished
     * skips recording its time.
     */
    public boolean isOriginalReceivedError = false;

    /**
     * Called from both constructors after the base fields and clients exist, but before any
     * subclass field initializers run.
     */
    public abstract void onCreateView(String data, JSONObject object);

    public abstract WebView onCreateWebView(WebView web);

    /**
     * Builds a view from a raw data string, which goes unchanged to onCreateView with a null JSON
     * object.
     */
    public MercuryView(Mercury mercury, Activity activity, String data, MercuryViewRequirementListener listener) {
        super(activity);
        // Looper.myLooper() is null on a thread without a looper, so construction needs a looper
        // thread, normally the main thread.
        this.myHandler = new Handler(Looper.myLooper());

        this.mMercury = mercury;
        this.mActivity = activity;
        // The context comes from Mercury rather than from the activity; resource lookups and
        // windowopen intents use it.
        this.mContext = Mercury.getMercuryContext();
        this.mRequirementListener = listener;

        this.mercuryNetwork = new MercuryNetwork();

        logger = LoggerGroup.createLogger("Mercury", mActivity);
        NetworkTimeoutProperties.setContext(mActivity);
        networkTimeChecker = new NetworkTimeChecker();

        // The WebView clients and timeoutEvent are field initializers, so they already exist when
        // the subclass builds its layout here.
        this.onCreateView(data, null);
    }

    /**
     * Builds a view from JSON, passing its "url" string or an empty string to onCreateView along
     * with the object.
     */
    public MercuryView(Mercury mercury, Activity activity, JSONObject object, String data, MercuryViewRequirementListener listener) {
        super(activity);
        this.myHandler = new Handler(Looper.myLooper());

        this.mMercury = mercury;
        this.mActivity = activity;
        this.mContext = Mercury.getMercuryContext();
        this.mWebviewInfo = object;
        this.mRequirementListener = listener;

        this.mercuryNetwork = new MercuryNetwork();

        logger = LoggerGroup.createLogger("Mercury", mActivity);
        NetworkTimeoutProperties.setContext(mActivity);
        networkTimeChecker = new NetworkTimeChecker();

        // Stays empty if the object is null, has no "url" key, or reading it throws.
        String url = "";
        if (object != null) {
            try {
                if (object.has("url")) {
                    url = object.getString("url");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.onCreateView(url, object);
    }

    /**
     * Moves the WebView root and close button away from the side the cutout occupies and paints
     * the root black behind the gap. Rotation values 0 to 3 are the display rotations 0, 90, 180
     * and 270 degrees. For example, in portrait at rotation 0 with an 80-pixel-high cutout, both
     * views get an 80-pixel top margin.
     */
    private void setLetterBoxForCutout(boolean bHasCutout, int orientation, int rotation, Rect cutout) {
        logger.d("setLetterBoxForCutout, hasCutout : " + bHasCutout + ", orientationType : " + orientation + ", rotation : " + rotation);
        if (!bHasCutout) {
            return;
        }

        if (cutout == null) {
            return;
        }

        try {
            logger.d("setLetterBoxForCutout, hasCutout true");
            RelativeLayout rl_webview = (RelativeLayout)findViewById(mContext.getResources().getIdentifier("promotion_view_full_webview_root", "id", mContext.getPackageName()));
            ConstraintLayout rl_close = (ConstraintLayout)findViewById(mContext.getResources().getIdentifier("promotion_view_full_close_button", "id", mContext.getPackageName()));

            // The casts assume both views sit directly in a FrameLayout; any lookup or cast
            // failure is caught below and skips the whole adjustment.
            FrameLayout.LayoutParams lpWebview = (FrameLayout.LayoutParams) rl_webview.getLayoutParams();
            FrameLayout.LayoutParams lpClose = (FrameLayout.LayoutParams) rl_close.getLayoutParams();

           // Portrait cases use the cutout height and landscape cases its width; unmatched pairs
           // keep the current margins but still reapply them and set the black background.
           if ((orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && rotation == 2)
               || (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT && rotation == 2)
               || (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR && rotation == 2)) {
              //portrait && rotation : 180. letterbox bottom
               logger.d("setLetterBoxForCutout, orientation = portrait, rotation = 180, set start");

              //webview
              lpWebview.setMargins(0, 0, 0, cutout.height());
              //close button
              lpClose.setMargins(0, 0, 0, cutout.height());
          } else if ((orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && rotation == 0)
                     || (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT && rotation == 0)
                     || (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR && rotation == 0)) {
              //portrait && rotation : 0. letterbox top
              logger.d("setLetterBoxWithCutout2, orientation = portrait, rotation = 0, set start");

              //webview
              lpWebview.setMargins(0, cutout.height(), 0, 0);
              //close button
              lpClose.setMargins(0, cutout.height(), 0, 0);
          } else if ((orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && rotation == 1)
                     || (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE && rotation == 1)
                     || (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR && rotation == 1)) {
              //landscape && rotation : 90. letterbox left
              logger.d("setLetterBoxWithCutout2, orientation = portrait, rotation = 90, set start");

              //webview
              lpWebview.setMargins(cutout.width(), 0, 0, 0);
              //close button
              lpClose.setMargins(cutout.width(), 0, 0, 0);
          } else if ((orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && rotation == 3)
                     || (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE && rotation == 3)
                     || (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR && rotation == 3)) {
              //landscape && rotation : 270. letterbox right
              logger.d("setLetterBoxWithCutout2, orientation = portrait, rotation = 270, set start");

              //webview
              lpWebview.setMargins(0, 0, cutout.width(), 0);
              //close button
              lpClose.setMargins(0, 0, cutout.width(), 0);
          }

            //webview
            rl_webview.setLayoutParams(lpWebview);

            //close button
            rl_close.setLayoutParams(lpClose);


            //set background
            FrameLayout rl_rootview = (FrameLayout)findViewById(mContext.getResources().getIdentifier("promotion_view_full_root", "id", mContext.getPackageName()));
            // The black background fills the letterbox area left by the margins.
            rl_rootview.setBackgroundColor(Color.BLACK);
        } catch (Exception e) {
        }
    }

    /**
     * Applies cutout letterboxing only when Mercury enables cutout use and the device runs Android
     * P or later.
     */
    public void setDisplayCutout()
    {
        logger.d("Mercury", "setDisplayCutout");

        WindowManager windowManager = (WindowManager)mActivity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int rotation = display.getRotation();

        if (mMercury.getUseCutout() && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P)
        {
            logger.d("setDisplayCutout, android P");

            // Root window insets exist only once the decor view is attached, so this needs the
            // view to be shown in a window.
            DisplayCutout displayCutout = mActivity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();

            if (displayCutout != null) {
                logger.d("setDisplayCutout, getDisplayCutout is not null");
                List<Rect> rects = mActivity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout().getBoundingRects();

                // Only the first bounding rectangle with a nonzero width or height is used; the
                // break skips the rest.
                for (Rect rect : rects) {
                    logger.d("setDisplayCutout, singleRect.height() : " + rect.height());
                    logger.d("setDisplayCutout, singleRect.width() : " + rect.width());

                    if (rect.height() != 0 || rect.width() != 0) {
                        setLetterBoxForCutout(true,  mActivity.getRequestedOrientation(), rotation, rect);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Starts the page load at most once per request and arms the timeout with the given
     * milliseconds.
     */
    @MainThread
    public void show(long time) {
        logger.d("show in MercuryView");

        // applyWhiteDomainListAttribute runs before every load and its return value replaces the
        // current WebView reference.
        if (!isRequset) {
            this.mWebView = ModuleData.getInstance(Mercury.getMercuryActivity()).applyWhiteDomainListAttribute(mWebView, mUrl, null);

            if(mPostdata == null) {
                logger.d("show without mPostdata");
                mWebView.loadUrl(mUrl);
            } else {
                logger.d("show with mPostdata");
                mWebView.postUrl(mUrl, mPostdata.getBytes());
            }

            // The timeout starts only after the load call, so timeoutEvent measures from the
            // startTime of the page that begins loading.
            isRequset = true;
            updateTimeout(time);
        }
    }

    /**
     * Stops the current load and shows the bundled error page, whose retry button reaches reload
     * through the JavaScript interface.
     */
    @MainThread
    public void showErrorPage() {
        this.mWebView.stopLoading();
        // The language falls back from the game language to the module language, then to "en".
        String language = ModuleData.getInstance(mActivity.getApplicationContext()).getGameLanguage();
        if (TextUtils.isEmpty(language)) {
            language = ModuleData.getInstance(mActivity.getApplicationContext()).getLanguage();
        }
        if (TextUtils.isEmpty(language)) {
            language = "en";
        }
        this.mWebView.loadUrl("file:///android_res/raw/hive_error_embed.html?lang=" + language);
        return;
    }

    /**
     * Runs on the handler thread after the error page calls retry, using the HTTP read timeout
     * from MercuryConfiguration.
     */
    @MainThread
    private void reload() {
        logger.d("reload in MercuryView");

        long time = MercuryConfiguration.getHttpReadTimeout();
        // For these root types, stepping back one entry leaves the error page and returns to the
        // failed page; with no history, or for other roots, isRequset is cleared so show loads
        // mUrl again.
        if ((mRoot instanceof MercuryCustomViewBanner) || (mRoot instanceof MercuryCustomViewFullscreen) || (mRoot instanceof MercuryViewFullscreen)) {
            if (mWebView.canGoBack()) {
                isRequset = true;
                mWebView.goBackOrForward(-1);
                updateTimeout(time);
            } else {
                isRequset = false;
                show(time);
            }
        } else {
            isRequset = false;
            show(time);
        }
    }

    /**
     * Cancels any pending timeout before posting, so at most one timeoutEvent is queued at a time.
     */
    private void updateTimeout(long time) {
        long target = time;

        this.targetTimeout = target;
        this.myHandler.removeCallbacks(timeoutEvent);
        if (this.targetTimeout > 0) this.myHandler.postDelayed(timeoutEvent, this.targetTimeout);
    }

    private void removeTimeout() {
        this.myHandler.removeCallbacks(timeoutEvent);
    }

    /**
     * Mirrors WebView progress into each progress bar that exists and keeps isLoading and
     * lastUpdateTime current.
     */
    public WebChromeClient mWebChromeClient = new WebChromeClient() {
        public void onProgressChanged(WebView view, int newProgress) {
            logger.d("Mercury", "LoadingProgress = " + newProgress);

            if (newProgress == 100) {
                isLoading = false;
            } else if (newProgress > 0) {
                isLoading = true;
            }

            if (promotion_view_spinner != null) {
                promotion_view_spinner.setProgress(newProgress);
            }
            if (promotion_view_full_loadingbar != null) {
                promotion_view_full_loadingbar.setProgress(newProgress);
            }
            if (promotion_customview_loading_progress != null) {
                promotion_customview_loading_progress.setProgress(newProgress);
                // The custom progress bar is hidden at 100 and shown again for any lower value,
                // including a new load starting.
                if (newProgress >= 100) {
                    promotion_customview_loading_progress.setVisibility(INVISIBLE);
                } else {
                    promotion_customview_loading_progress.setVisibility(VISIBLE);
                }
            }

            lastUpdateTime = System.nanoTime();

        }
    };

    /**
     * Routes navigations through processMercuryScheme and ties page start, finish and errors to
     * the spinners, timeout and timing records.
     */
    public WebViewClient mWebViewClient = new WebViewClient() {

        // Newer WebView versions call this overload; it forwards the URL string to the deprecated
        // one so both paths share processMercuryScheme.
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Deprecated
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return processMercuryScheme(url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            logger.d("Mercury", "[Mercury onLoadResource] url = " + url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            logger.d("Mercury", "[Mercury onPageStarted] url = " + url);
            if (promotion_view_spinner != null) {
                promotion_view_spinner.bringToFront();
                promotion_view_spinner.setVisibility(View.VISIBLE);
            }
            if (promotion_view_full_loadingbar != null) {
                promotion_view_full_loadingbar.bringToFront();
                promotion_view_full_loadingbar.setVisibility(View.VISIBLE);
            }

            // Timing for both onPageFinished and timeoutEvent starts here.
            startTime = System.nanoTime();

            // Each new page clears the error flag, so only a failure after this point excludes the
            // page from timing.
            isOriginalReceivedError = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            logger.d("Mercury", "[Mercury onPageFinished] url = " + url);

            finishTime = System.nanoTime();
            // Converts nanoseconds to milliseconds; a gap of 2,500,000,000 ns gives a recordTime
            // of 2500.
            long recordTime = ( finishTime - startTime)/1000000;

            logger.d("Mercury", "onPageFinished() in HIVEPromotion, url : " + url + ", recordTime : " + recordTime);

            //update button
            if (mWebviewHistoryListener != null) {
                mWebviewHistoryListener.checkHistoryAndUpdateButtons();
            }

            // A finished page cancels the pending timeout, including the finish of the error page
            // itself.
            removeTimeout();

            // Record the load time of a normal page to adjust the network timeout.
            if (url != null && !url.contains("hive_error_embed.html") && !isOriginalReceivedError) {
                networkTimeChecker.setTimeToWait(recordTime);
                NetworkTimeoutProperties.setProperty("mercury_wb", String.valueOf(networkTimeChecker.getTimeToWait()));
                NetworkTimeoutProperties.storeProperties();
            }

            // Cleared after the check so the next page is measured unless it fails too.
            isOriginalReceivedError = false;

            if (promotion_view_spinner != null) {
                promotion_view_spinner.setVisibility(View.GONE);
            }
            if (promotion_view_full_loadingbar != null) {
                promotion_view_full_loadingbar.setVisibility(View.GONE);
            }
        }

        // Marks the error, cancels the timeout so timeoutEvent cannot fire on top, and shows the
        // error page.
        @Deprecated
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            logger.d("Mercury", "[Mercury onReceivedError]] errorCode = " + errorCode +", description = " + description +", failingUrl = " + failingUrl);
            isOriginalReceivedError = true;
            removeTimeout();
            showErrorPage();
        }

        // cancels on an invalid certificate for Chrome 53 and 54
        public void onReceivedSslError(WebView view, SslErrorHandler handler, a error) {
            logger.d("Mercury", "[Mercury onReceivedSslError] error = " + error);

            // Only when error.a() is 5 does it read the Chrome major version from the user agent;
            // for example, a token "Chrome/54.0.2840.85" yields 54. Versions 53 and 54 cancel the
            // request, and every other case falls to the default handling.
            if (error.a() == 5) {
                String userAgent = view.getSettings().getUserAgentString();
                String[] arrUserAgents = userAgent.split(" ");
                int chromeVersion = 0;
                for(String agent: arrUserAgents) {
                    if(agent.contains("Chrome")) {
                        String[] arrStrings = agent.split("/");
                        String strVersion = arrStrings[1];
                        if(!TextUtils.isEmpty(strVersion)) {
                            chromeVersion = Integer.parseInt(strVersion.split("\\.")[0]);
                        }
                        break;
                    }
                }
                if(chromeVersion == 54 || chromeVersion == 53) {
                    handler.cancel();
                    return;
                }
            }
            super.onReceivedSslError(view, handler, error);
        }

    };

    /**
     * Decides how a navigation is handled: true means the WebView does not load the URL itself,
     * and false lets it load normally. Only http and https return false, along with offauto when
     * it fails.
     */
    public boolean processMercuryScheme(String url) {
        logger.d("Mercury", "[shouldOverrideUrlLoading] url : " + url);
        logger.d("Mercury", "[shouldOverrideUrlLoading] url length : " + url.length());
        Uri uri = null;
        String scheme = "";
        String host = "";
        String query = "";
        String type = "";
        String api_tag = "";
        String method_name = "";
        String url_tag = "";
        String back_button_tag = "";
        HashMap<String, String> parameters = new HashMap<String, String>();
        String[] queries = null;
        // Query parameters are collected into a map, where a repeated name keeps only its first
        // value; queries, split on '&', is used below only to count segments.
        uri = Uri.parse(url);
        if(uri.getScheme() != null) {
            scheme = uri.getScheme();
        }
        if(uri.getHost() != null) {
            host = uri.getHost();
        }
        String path = uri.getPath();
        query = uri.getQuery();
        try {
            Set<String> names = uri.getQueryParameterNames();
            for(String name: names) {
                String value = uri.getQueryParameter(name);
                parameters.put(name, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        logger.d("Mercury", "[shouldOverrideUrlLoading] query : " + query);
        logger.d("Mercury", "[shouldOverrideUrlLoading] query length : " + (query != null ? query.length() : ""));

        logger.d("Mercury", "[shouldOverrideUrlLoading] path : " + path);
        logger.d("Mercury", "[shouldOverrideUrlLoading] parameter : " + parameters.toString());

        // If engagement processing does not handle the URL, the method still returns true and the
        // WebView ignores it.
        if (scheme.equals("interwork") || scheme.equals("intent")) {
            logger.d("Mercury", "shouldOverrideUrlLoading : scheme is [interwork]");
            if(ModuleEngagement.processHiveEngagement(Mercury.getMercuryActivity(), "mercury", url)) { // url로 engagement 처리
                logger.d("Mercury", "shouldOverrideUrlLoading : engagement mercury");
                return true;
            }
        } else if (scheme.equals("c2smercury")) {
            logger.d("Mercury", "shouldOverrideUrlLoading : scheme is [c2smercury]");
            if(query != null) {
                queries = query.split("&");
            }
            switch (host) {
                // Unlike close, goback records a scheme_goback marker in MercuryData before asking
                // the listener to close the view.
                case "goback":
                    logger.d("Mercury", "shouldOverrideUrlLoading : host is [goback]");
                    MercuryData.set(30,"scheme_goback");
                    mRequirementListener.shouldViewClosed(mRoot);
                    break;
                case "close":
                    logger.d("Mercury", "shouldOverrideUrlLoading : host is [close]");
                    mRequirementListener.shouldViewClosed(mRoot);
                    break;
                case "fullscreen": {
                    logger.d("Mercury", "shouldOverrideUrlLoading : host is [fullscreen]");
                    String newURL = parameters.get("url");
                    String cid = parameters.get("cid");
                    String tid = parameters.get("tid");
                    if (!TextUtils.isEmpty(newURL)) {
                        if (!TextUtils.isEmpty(cid)) {
                            newURL += "&cid=" + cid;
                        }
                        if (!TextUtils.isEmpty(tid)) {
                            newURL += "&tid=" + tid;
                        }
                    } else {
                        newURL = "";
                    }
                    mRequirementListener.needToShowNewFullScreen(mRoot, newURL);
                }
                break;
                // Acts only when the query has at least two '&'-separated segments, and opens the
                // composed URL in an external ACTION_VIEW activity.
                case "gobrowser":
                    logger.d("Mercury", "shouldOverrideUrlLoading : host is [gobrowser]");
                    if (queries != null && queries.length >= 2) {
                        logger.d("Mercury", "[gobrowser] query is " + queries[0] + " + " + queries[1]);
                        String close = parameters.get("close");
                        String newURL = parameters.get("url");
                        String cid = parameters.get("cid");
                        String tid = parameters.get("tid");
                        if(!TextUtils.isEmpty(newURL)) {
                            if(newURL.endsWith("?type=init")) {
                                if(!TextUtils.isEmpty(cid)) {
                                    newURL += "&cid=" + cid;
                                    if(!TextUtils.isEmpty(tid)) {
                                        newURL += "&tid=" + tid;
                                    }
                                }
                            } else {
                                if(!TextUtils.isEmpty(cid)) {
                                    newURL += "?cid=" + cid;
                                    if(!TextUtils.isEmpty(tid)) {
                                        newURL += "&tid=" + tid;
                                    }
                                }
                            }
                        } else {
                            newURL = "";
                        }
                        try {
                            Intent urlIntent = new Intent(Intent.ACTION_VIEW);
                            urlIntent.setData(Uri.parse(newURL));
                            mActivity.startActivity(urlIntent);
                        } catch (Exception e) {
                            logger.d("Mercury", "shouldOverrideUrlLoading : host is [gobrowser] exception : " + e.toString());
                        }
                        // The view closes only when close is exactly "1", and this happens after
                        // the browser intent, whether or not that intent failed.
                        if(!TextUtils.isEmpty(close) && close.equals("1")) {
                            mRequirementListener.shouldViewClosed(mRoot);
                        }
                    }
                    break;
                case "showOfferwall":
                    // args : null
                    logger.d("Mercury", "shouldOverrideUrlLoading : host is [showOfferwall]");
                    // The view is closed first; the offerwall opens only if its service class is
                    // available and Mercury has an initialized instance, and a toast is shown
                    // otherwise.
                    mRequirementListener.shouldViewClosed(mRoot);
                    if(mMercury.checkIfServiceAvailable("com.daldavel.module.offerwall.Offerwall", Mercury.getMercuryActivity())) {
                        if((!mMercury.hasOfferwallInstance()) || (!mMercury.getOfferwallInitState())) {
                            Toast.makeText(Mercury.getMercuryActivity(), "Offerwall not initialized", Toast.LENGTH_LONG).show();
                        } else {
                            mMercury.showOfferwall();
                        }
                    } else {
                        Toast.makeText(Mercury.getMercuryActivity(), "Offerwall not supported", Toast.LENGTH_LONG).show();
                    }
                    break;
                // Needs at least two query segments; it saves the interval and pid through Mercury
                // and closes the view, and returns false on failure or on too few segments.
                case "offauto":
                    logger.d("Mercury", "shouldOverrideUrlLoading : host is [offauto]");
                    if (queries != null && queries.length >= 2) {
                        logger.d("Mercury", "[offauto] query is " + queries[0] + " & " + queries[1]);
                        try {
                            String productId = parameters.get("pid");
                            String offAutoTime = parameters.get("interval");
                            mMercury.saveOffAutoParams(offAutoTime, productId);
                            mRequirementListener.shouldViewClosed(mRoot);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return false;
                        }
                    } else {
                        return false;
                    }
                    break;
                // The "/youtube" path launches MercuryWebVideoActivity with playback options from
                // the query. Any other path needs at least four query segments and launches
                // MercuryVideoActivity with a video id taken from the url parameter.
                case "videoplay": {
                    logger.d("Mercury", "shouldOverrideUrlLoading : host is [videoplay]");
                    try {
                        Activity activity = mActivity;
                        Intent intent = null;
                        String videoPid = null;
                        String showAfterString = null;
                        String hideAfterString = null;
                        String videoId = null;
                        String developerId = null;
                        String targetScheme = null;
                        String targetHost = null;
                        String targetPath = null;
                        String autoPlay = null;
                        String enableUserInteraction = null;
                        String loop = null;
                        if ("/youtube".equals(path)) {
                            intent = new Intent(activity, MercuryWebVideoActivity.class);
                            videoPid = uri.getQueryParameter("pid");
                            videoPid = TextUtils.isEmpty(videoPid) ? "0" : videoPid;
                            showAfterString = uri.getQueryParameter("show_time"); // 보여줄 시간
                            hideAfterString = uri.getQueryParameter("remain_time"); // 닫아줄 시간
                            autoPlay = uri.getQueryParameter("autoplay");
                            enableUserInteraction = uri.getQueryParameter("enable_user_interaction");
                            loop = uri.getQueryParameter("loop");
                            videoId = uri.getQueryParameter("video_id");
                            if(TextUtils.isEmpty(videoId)) {
                                List<String> strings = uri.getQueryParameters("playlist");
                                // When video_id is missing, the first playlist value is used.
                                videoId = ((strings != null) && (strings.size() > 0)) ? strings.get(0) : uri.getQueryParameter("playlist"); // 1개의 동영상만 재생
                            }
                        } else {
                            // Too few query segments end the action silently, and the URL is still
                            // consumed.
                            if (queries == null || queries.length < 4) {
                                return true;
                            }
                            videoPid = parameters.get("pid");
                            videoPid = TextUtils.isEmpty(videoPid) ? "0" : videoPid;
                            showAfterString = parameters.get("time_to_show_close_btn"); // 버튼 활성화 시간
                            hideAfterString = parameters.get("time_to_remain_close_btn"); // 버튼 비활성화 시간
                            String urlStr = parameters.get("url");
                            Uri videoUrl = Uri.parse(urlStr);
                            targetScheme = videoUrl.getScheme();
                            targetHost = videoUrl.getHost();
                            targetPath = videoUrl.getPath();
                            developerId = new String(Base64.decode("QUl6YVN5Q1BxVjBvdGlkYXoyNHEwNEcwMlpyZmh6ZHNDTzFWZW00\n".getBytes(), 0));
                            intent = new Intent(activity, MercuryVideoActivity.class);
                            if ("https".equals(targetScheme)) {
                                if ("youtube.com".equals(targetHost) || "www.youtube.com".equals(targetHost)) {
                                    if ("/watch".equals(targetPath)) {
                                        Set<String> querys = videoUrl.getQueryParameterNames();
                                        Iterator<String> iterator = querys.iterator();
                                        while (iterator.hasNext()) {
                                            String key = iterator.next();
                                            if ("v".equals(key)) {
                                                videoId = videoUrl.getQueryParameter("v");
                                                break;
                                            }
                                        }
                                    }
                                } else if ("youtu.be".equals(targetHost)) {
                                    videoId = targetPath.startsWith("/") ? targetPath.substring(1) : targetPath;
                                }
                            }
                            // In this branch the raw query is not forwarded, so the queryParameter
                            // extra is null.
                            query = null;
                        }

                        intent.putExtra("pid", videoPid);
                        if (videoPid == null) {
                            return true;
                        }
                        intent.putExtra("videoId", videoId);
                        intent.putExtra("showAfter", showAfterString);
                        intent.putExtra("hideAfter", hideAfterString);
                        intent.putExtra("developerId", developerId);
                        intent.putExtra("uiFlags", getSystemUiVisibility());
                        intent.putExtra("queryParameter", query);
                        intent.putExtra("autoplay", autoPlay);
                        intent.putExtra("loop", loop);
                        intent.putExtra("enableUserInteraction", enableUserInteraction);
                        // startAt is a wall-clock timestamp in milliseconds; the same value goes
                        // into the intent and into the persisted promotion properties.
                        String startAt = String.valueOf(System.currentTimeMillis());
                        intent.putExtra("startAt", startAt);
                        if (activity instanceof Activity) {
                            // The result comes back to the activity under request code 1000000,
                            // and the start callback is sent only after the launch call returns.
                            activity.startActivityForResult(intent, 1000000);
                            mMercury.sendVideoCallback("start");
                        }

                        // The properties are loaded before they are changed, so storing them keeps
                        // the other stored keys.
                        MercuryProperties.loadProperties(mActivity);
                        MercuryProperties.setProperty("mercury.video_promotion_pid", videoPid);
                        MercuryProperties.setProperty("mercury.video_promotion_start_at", startAt);
                        MercuryProperties.storeProperties(mActivity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                    break;
                // Only type "external" does anything: it opens the URL-decoded url parameter in an
                // external activity, using the raw value if decoding throws.
                case "windowopen":
                    type = parameters.get("type");
                    api_tag = parameters.get("api_tag"); // api_tag or null
                    method_name = parameters.get("method");
                    url_tag = parameters.get("url"); // url or null
                    back_button_tag = parameters.get("back_button"); // back_button or null

                    if(TextUtils.equals(type, "external")) {
                        String tmpUrl = "";
                        if(!TextUtils.isEmpty(url_tag)) {
                            try {
                                tmpUrl = URLDecoder.decode(url_tag, "UTF-8");
                            } catch (Exception ignored) {
                                tmpUrl = url_tag;
                            }
                        }
                        try {
                            Intent urlIntent = new Intent(Intent.ACTION_VIEW);
                            urlIntent.setData(Uri.parse(tmpUrl));
                            // NEW_TASK is required because the intent is started from mContext,
                            // which need not be an activity context.
                            urlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(urlIntent);
                        } catch (Exception e) {
                            logger.d("Mercury", "shouldOverrideUrlLoading : host is [windowopen] exception : " + e.toString());
                        }
                    }
                    break;
            }
        } else if (scheme.equals("http") || scheme.equals("https")) {
            logger.d("Mercury", "shouldOverrideUrlLoading : scheme is [http or https]");
            String newUrl = url;
            mWebView = ModuleData.getInstance(Mercury.getMercuryActivity()).applyWhiteDomainListAttribute(mWebView, newUrl, null);
            return false;
        } else {
            logger.d("Mercury", "shouldOverrideUrlLoading : scheme is [not defined scheme...]");
        }

        // c2smercury hosts, unhandled interwork or intent links, and unknown schemes all end here
        // as consumed.
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        logger.d("Mercury", "onConfigurationChanged");
    }

    /**
     * Counts how far forward to jump over consecutive error-page entries, so forward navigation
     * lands on a real page.
     */
    public int getForwardUrlIndex() {
        WebBackForwardList list = this.mWebView.copyBackForwardList();
        if(list == null) {
            return 0;
        }
        // For example, with entries [current, error, error, page], two error pages raise the count
        // to 3 and page stops the loop, giving 3. It returns 0 if the history list is null or the
        // WebView cannot move that far.
        int forwardCount = 1;
        int index = list.getCurrentIndex();
        for(int current = index + 1; current < list.getSize(); current ++) {
            String preForwardUrl = list.getItemAtIndex(current).getUrl();
            if(preForwardUrl.contains("hive_error_embed.html")) {
                forwardCount ++;
            } else {
                break;
            }
        }
        if(!this.mWebView.canGoBackOrForward(forwardCount)) {
            forwardCount = 0;
        }
        return forwardCount;
    }

    /**
     * Mirror of getForwardUrlIndex for going back. For example, with [page, error, error,
     * current], the result is -3; at the first entry the result -1 cannot be reached, so 0 is
     * returned.
     */
    public int getBackUrlIndex() {
        WebBackForwardList list = this.mWebView.copyBackForwardList();
        if(list == null) {
            return 0;
        }
        int backCount = -1;
        int index = list.getCurrentIndex();
        for(int current = index - 1; current >= 0; current --) {
            String preBackUrl = list.getItemAtIndex(current).getUrl();
            if(preBackUrl.contains("hive_error_embed.html")) {
                backCount --;
            } else {
                break;
            }
        }
        if(!this.mWebView.canGoBackOrForward(backCount)) {
            backCount = 0;
        }
        return backCount;
    }

    /**
     * Fires targetTimeout milliseconds after show or reload with no finished page in between. It
     * records the time since startTime into the wait-time checker and then shows the error page.
     */
    public Runnable timeoutEvent = new Runnable() {
        public void run() {
            long now = System.nanoTime();
            // Converts nanoseconds to milliseconds, as in onPageFinished; the comparison below
            // only logs and does not change what follows.
            long wait_time = (now - startTime)/1000000;
            if(wait_time < targetTimeout) {
                logger.d("Mercury", "TimeoutEvent in = " + wait_time + "/ " + targetTimeout);
            }

            // Record the wait time to adjust the network timeout.
            networkTimeChecker.setTimeToWait(wait_time);
            NetworkTimeoutProperties.setProperty("mercury_wb", String.valueOf(networkTimeChecker.getTimeToWait()));
            NetworkTimeoutProperties.storeProperties();

            showErrorPage();
        }
    };

    /**
     * Sets up the WebView from onCreateWebView and stores the URL for show. With a jsonObj it also
     * builds mPostdata, which makes show send a POST instead of a GET.
     */
    public void showWebView(FillType type, String urlStr, String jsonObj) {
        this.mWebView = onCreateWebView(mWebView);
        this.mWebView.setWebViewClient(mWebViewClient);
        this.mWebView.setWebChromeClient(mWebChromeClient);
        // Cached content is used when available, even if it is stale, and the network is used only
        // on a cache miss.
        this.mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        this.mWebView.getSettings().setJavaScriptEnabled(true);

        this.mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        if(Build.VERSION.SDK_INT > 14){
            // Fixed text zoom keeps page text at 100% regardless of the system font size setting.
            this.mWebView.getSettings().setTextZoom(100);
        }

        // Both retry overloads post to myHandler, because JavaScript interface calls arrive off
        // the handler thread and reload touches the WebView; the error argument is ignored.
        this.mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void retry(){
                myHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        reload();
                    }
                });
            }

            @JavascriptInterface
            public void retry(String error){
                myHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        reload();
                    }
                });
            }
        }, "Android");

        this.mWebView = ModuleData.getInstance(Mercury.getMercuryActivity()).applyWhiteDomainListAttribute(mWebView, urlStr, null);

        // The URL is stored in both branches; only the POST body depends on jsonObj.
        if(jsonObj == null){
            this.mUrl = urlStr;
        } else {
            this.mUrl = urlStr;

            JSONObject extra  = null;
            try {
                extra = new JSONObject(jsonObj);
            } catch (Exception e) {
                e.printStackTrace();
                extra = new JSONObject();
            }

            // set engagement_query values for hive engagement
            String engagementStr = "";
            // The body is "mq_webview=<extra>" or "mq_engage_query=<q>&mq_webview=<extra>", where
            // extra is an empty object if jsonObj does not parse.
            MercuryProperties.loadProperties(mActivity.getApplicationContext());
            String engagementQueryData = MercuryProperties.getProperty("mercuryEngagementQueryData");
            // The stored engagement query is used once: it is removed and the store saved whether
            // or not it parsed as JSON.
            if(TextUtils.isEmpty(engagementQueryData)) {
                engagementStr = "mq_webview=" + extra.toString();
            } else {
                try {
                    JSONObject query = new JSONObject(engagementQueryData);
                    engagementStr = "mq_engage_query=" + query.toString();
                    engagementStr += "&mq_webview=" + extra.toString();
                    MercuryProperties.removeProperties("mercuryEngagementQueryData");
                    MercuryProperties.storeProperties(mActivity);
                } catch (Exception e) {
                    e.printStackTrace();
                    engagementStr = "mq_webview=" + extra.toString();
                    MercuryProperties.removeProperties("mercuryEngagementQueryData");
                    MercuryProperties.storeProperties(mActivity);
                }
            }

            // Cookie data, when present, is appended as "&cookies=<json>".
            JSONObject cookies = ModuleData.getInstance(Mercury.getMercuryActivity()).getCookiesTypeDataToProp();

            if(cookies != null) {
                engagementStr += "&cookies=" + cookies.toString();
            }

            mPostdata = engagementStr;
            logger.d("showWebView mPostdata : " + this.mPostdata);
        }
    }

    /**
     * Convenience overload that always loads with a GET.
     */
    public void showWebView(FillType type, String url) {
        showWebView(type, url, null);
    }

    public WebView getWebView() {
        if(this.mWebView == null) {
            return null;
        }
        return this.mWebView;
    }

    /**
     * Returns the activity decor view's flags rather than this view's, or 0 when no activity is
     * set; the video intent passes this value on as uiFlags.
     */
    @Override
    public int getSystemUiVisibility() {
        if(this.mActivity instanceof Activity) {
            return this.mActivity.getWindow().getDecorView().getSystemUiVisibility();
        }
        return 0;
    }

}

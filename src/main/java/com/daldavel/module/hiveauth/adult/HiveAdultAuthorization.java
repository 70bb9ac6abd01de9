package com.daldavel.module.hiveauth.adult;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import c.a.a.a;

import com.daldavel.module.hiveauth.adult.Constants.Network.Gateway.REQUEST_NETWORK_API;
import com.daldavel.module.hiveauth.adult.HiveAdultAuthNetwork.OnRequestNetworkTaskListener;
import com.daldavel.module.manager.ModuleData;
import com.daldavel.module.manager.ModuleManager;
import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen dialog that owns the verification WebView; instances come only from getInstance,
 * since the constructor is private.
 */
public class HiveAdultAuthorization extends Dialog {
    static final Logger logger = LoggerGroup.createLogger("HiveAdultAuth");

    /**
     * Result codes passed as the first listener argument: 0 when verification passed or was not
     * required, -1000 for failure or cancel.
     */
    public static final int HIVEADULT_AUTHORIZATION_RESULT_OK = 0;
    public static final int HIVEADULT_AUTHORIZATION_FAIL = -1000;

    /**
     * Most recent dialog from getInstance; getInstance dismisses the previous one before replacing
     * it.
     */
    static volatile HiveAdultAuthorization mInstance = null;
    public static String gameLanguage = null;
    /**
     * Main-looper handler created in show; results after the network check are posted through it
     * so the listener runs on the UI thread.
     */
    public Handler mHandler = null;

    public Activity activity = null;

    public WebView mWebView = null;
    public ImageView mBackButton = null;
    public ImageView mCloseButton = null;
    /**
     * Written by shouldOverrideUrlLoading from the result link, then read and reset to null by the
     * dismiss listener set in show.
     */
    public String queryParameterResult = null;
    public String queryParameterResultMsg = null;

    private HiveAdultAuthorization(Activity activity) {
        super(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        logger.v("[HiveAdultAuth] create");
        this.activity = activity;
    }

    /**
     * Each call builds a new dialog rather than reusing the old one. A still-open earlier dialog
     * is dismissed first, which fires its own dismiss listener and so reports a result to that
     * earlier caller.
     */
    public static HiveAdultAuthorization getInstance(Activity activity) {
        logger.v("[HiveAdultAuth] getInstance");
        if (mInstance != null) {
            mInstance.dismiss();
            mInstance = null;
        }

        synchronized (HiveAdultAuthorization.class) {
            mInstance = new HiveAdultAuthorization(activity);
        }
        return mInstance;
    }

    public interface OnHiveAdultAuthorizationListener {
        public void onHiveAdultAuthorizationListener(int result, String resultMsg);
    }

    /**
     * Logs a warning and shows nothing, so the dialog cannot appear without a user and listener;
     * show(user, language, listener) reaches Dialog.show through internalShow instead.
     */
    @Deprecated
    @Override
    public void show() {
        logger.w("[HiveAdultAuth] deprecated default show(). use HiveAdultAuthorization.show(~)");
    }

    /**
     * Called from the UI thread once the WebView content has been set.
     */
    public void internalShow() {
        logger.v("[HiveAdultAuth] internal show()");
        super.show();
    }

    /**
     * Back walks the WebView history first and dismisses only when there is nothing to go back to,
     * which then reports through the dismiss listener. Returning true keeps the default dialog
     * back handling from also running.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            logger.v("[HiveAdultAuth] onKeyDown: ACTION_DOWN");
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    dismiss();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public static void setLogged(boolean b) {
        logger.setLogged(b);
    }

    public static String getVersion() {
        return Constants.Version;
    }

    /**
     * A null listener returns with no callback, and an invalid user gets a failure callback on the
     * calling thread. Otherwise the outcome arrives later from the network callback, where result
     * is compared case-insensitively. An empty result, or any value other than Y or N, gives -1000
     * with the server's message. N gives 0, and Y opens the verification page, whose own result is
     * reported on dismiss.
     */
    public synchronized void show(HiveIAPUser user, String gameLanguage, final OnHiveAdultAuthorizationListener listener) {
        logger.v("[HiveAdultAuth] show - user: " + user + ", gameLanguage: " + gameLanguage + ", server state: "
                + ModuleManager.getInstance().getServerState());

        if (listener == null) {
            logger.w("[HiveAdultAuth] show - listener is null");
            return;
        }

        if (user == null || !user.isValid()) {
            logger.w("[HiveAdultAuth] show - invalid user.");
            listener.onHiveAdultAuthorizationListener(HIVEADULT_AUTHORIZATION_FAIL, "[HiveAdultAuth] show - invalid user.");
            return;
        }


        mHandler = new Handler(Looper.getMainLooper());
        //set server state in network part
        this.gameLanguage = gameLanguage;
        // The staging choice is set before requestNetworkTask so the check goes to the server that
        // matches the module's current state.
        HiveAdultAuthNetwork.setStaging(ModuleManager.getInstance().getServerState());

        HiveAdultAuthNetwork.requestNetworkTask(this.activity, REQUEST_NETWORK_API.REQUEST_ADULTAUTH_CHECK,
                user, null, new OnRequestNetworkTaskListener() {

            @Override
            public void onRequestNetworkTaskListener(REQUEST_NETWORK_API requestNetworkApi, String result, final String resultMsg, final String authUrl) {
                logger.d("[HiveAdultAuth] onRequestNetworkTaskListener result: " + result + ", resultMsg: " + resultMsg + ", auth_url: " + authUrl);
                int userResult = HIVEADULT_AUTHORIZATION_FAIL;
                if (TextUtils.isEmpty(result)) {
                    logger.w("[HiveAdultAuth] onRequestNetworkTaskListener error");
                } else if(TextUtils.equals("Y",result.toUpperCase(Locale.US)) ) {
                    logger.d("[HiveAdultAuth] onRequestNetworkTaskListener success");
                    // Icons are decoded before the JSON body is built so the failure path below
                    // can recycle them; convertBlackNWhite turns the close icon black and white.
                    final Bitmap backImg = BitmapFactory.decodeResource(activity.getResources(), android.R.drawable.ic_media_rew);
                    final Bitmap closeImg = convertBlackNWhite(BitmapFactory.decodeResource(activity.getResources(), android.R.drawable.ic_menu_close_clear_cancel));

                    // POST body for the verification page, shaped as
                    // {"appid":…,"vid":…,"vid_sessionkey":…}, with values taken from the module
                    // data and the user.
                    final JSONObject object = new JSONObject();
                    try {
                        object.put("appid", ModuleManager.getDatas(activity).getAppID());
                        object.put("vid", user.getVid());
                        object.put("vid_sessionkey", user.getVidSessionkey());
                    } catch (JSONException e) {
                        logger.w("[HiveAdultAuth] show - invalid user.");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onHiveAdultAuthorizationListener(HIVEADULT_AUTHORIZATION_FAIL, "[HiveAdultAuth] show - invalid user.");
                            }
                        });
                        if (backImg != null) {
                            backImg.recycle();
                        }
                        if (closeImg != null) {
                            closeImg.recycle();
                        }
                        return;
                    }

                    // Registered before the dialog is shown, so every way of closing it (result
                    // link, close button, back key, replacement by getInstance) ends in a report
                    // to the listener.
                    setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    int userResult = HIVEADULT_AUTHORIZATION_FAIL;
                                    // Only an exact, case-sensitive "Y" from the result link
                                    // counts as passed. Closing without the link leaves the field
                                    // null, so the caller gets -1000 with "user canceled" unless
                                    // the page sent a message.
                                    if (TextUtils.equals("Y", queryParameterResult)) {
                                        logger.d("[HiveAdultAuth] authorization success");
                                        userResult = HIVEADULT_AUTHORIZATION_RESULT_OK;
                                        if (TextUtils.isEmpty(queryParameterResultMsg)) {
                                                queryParameterResultMsg = "authorization success";
                                        }
                                    } else {
                                        logger.d("[HiveAdultAuth] authorization failed");
                                        if (TextUtils.isEmpty(queryParameterResultMsg)) {
                                            queryParameterResultMsg = "user canceled";
                                        }
                                    }
                                    listener.onHiveAdultAuthorizationListener(userResult, queryParameterResultMsg);
                                    // init
                                    queryParameterResult = null;
                                    queryParameterResultMsg = null;
                                }
                            });
                        }
                    });

                    // The network callback may arrive off the UI thread, so the WebView and its
                    // layout are built and shown on the UI thread here.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWebView = createWebView(authUrl, object.toString());
                            setContentView(createBaseView(activity, mWebView, backImg, closeImg), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            internalShow();
                        }
                    });
                    // Returning skips the shared callback below; for Y the result is reported only
                    // on dismiss.
                    return;
                } else if (TextUtils.equals("N", result.toUpperCase(Locale.US))) {
                    logger.d("[HiveAdultAuth] onRequestNetworkTaskListener skip");
                    userResult = HIVEADULT_AUTHORIZATION_RESULT_OK;
                } else {
                    logger.w("[HiveAdultAuth] onRequestNetworkTaskListener failed");
                }

                // Copied into a final local so the Runnable can capture it.
                final int finalUserResult = userResult;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onHiveAdultAuthorizationListener(finalUserResult, resultMsg);
                    }
                });
            }
        });
    }

    /**
     * Builds a WebView and starts loading it: a non-empty postData is sent to url as a UTF-8 POST,
     * otherwise url is loaded with GET. JavaScript is on and zoom controls are built in. On SDK 19
     * and above the cache is skipped, so each visit fetches the page again.
     */
    final WebView createWebView(String url, String postData) {
        WebView webViewLoadUrl = new WebView(activity);

        webViewLoadUrl.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // A scale of 0 leaves the initial zoom to the WebView default.
        webViewLoadUrl.setInitialScale(0);
        webViewLoadUrl.setPadding(0, 0, 0, 0);
        webViewLoadUrl.getSettings().setBuiltInZoomControls(true);
        webViewLoadUrl.getSettings().setJavaScriptEnabled(true);
        webViewLoadUrl.setWebViewClient(new WebViewCallBack());
        if (18 < Build.VERSION.SDK_INT) {
            webViewLoadUrl.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        // Page alert() calls appear as a native dialog that cannot be cancelled. Confirming the
        // JsResult on OK lets the page script continue, and returning true tells the WebView the
        // alert was handled.
        webViewLoadUrl.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
                logger.d("[HiveAdultAuth] onJsAlert: " + message);
                new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                }).setCancelable(false).create().show();
                return true;
            }
        });
        // The returned WebView replaces the local one, so the load calls below act on whatever
        // applyWhiteDomainListAttribute hands back.
        webViewLoadUrl = ModuleData.getInstance(activity).applyWhiteDomainListAttribute(webViewLoadUrl, url, null);

        if (!TextUtils.isEmpty(postData)) {
            byte[] originalPostData = null;
            try {
                originalPostData = postData.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                logger.w("[HiveAdultAuth] createWebView error: " + e.toString());
            }
            webViewLoadUrl.postUrl(url, originalPostData);
        } else {
            webViewLoadUrl.loadUrl(url);
        }

        return webViewLoadUrl;
    }

    /**
     * Lays out a vertical container with a top bar of back and close buttons above the WebView.
     * Both buttons share one touch listener that dims them while pressed. onPageFinished later
     * updates the back button's enabled state and grey tint.
     */
    final View createBaseView(Context context, final WebView webView, final Bitmap backImg, final Bitmap closeImg) {
        // main container
        LinearLayout mainContainer = new LinearLayout(context);
        mainContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        mainContainer.setOrientation(LinearLayout.VERTICAL);
        mainContainer.setGravity(Gravity.TOP);

        // top container
        LinearLayout topContainer = new LinearLayout(context);
        topContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        topContainer.setOrientation(LinearLayout.HORIZONTAL);
        topContainer.setGravity(Gravity.CENTER);

        mBackButton = new ImageView(context);
        // Width MATCH_PARENT with weight 1.0 on both buttons splits the top bar into two equal
        // halves.
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
        mBackButton.setLayoutParams(lParams);

        mBackButton.setImageBitmap(backImg);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when there is no history, unlike the back key, which dismisses in
                // that case.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        mCloseButton = new ImageView(context);
        lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
        mCloseButton.setLayoutParams(lParams);

        mCloseButton.setImageBitmap(closeImg);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing without a result link reports failure through the dismiss listener.
                dismiss();
            }
        });

        topContainer.addView(mBackButton);
        topContainer.addView(mCloseButton);
        mainContainer.addView(topContainer);
        mainContainer.addView(webView);

        // An alpha of 117 out of 255 gives roughly a 46 percent black overlay on a pressed button.
        final int CLICK_DIM_COLOR = Color.argb(117, 0, 0, 0);
        View.OnTouchListener bottonFilter = new View.OnTouchListener() {
            private Rect rect = null;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView btn = (ImageView) v;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Stores the button bounds in parent coordinates at press time. Move
                        // events are checked against this box by adding the view's left and top to
                        // the touch point, which is relative to the view.
                        rect = new Rect(v.getLeft(), v.getTop(),
                                v.getRight(), v.getBottom());
                        btn.setColorFilter(CLICK_DIM_COLOR);
                        break;

                    case MotionEvent.ACTION_UP:
                        btn.setColorFilter(0);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // For a button at left 0 and width 200, a move to x 250 maps to 250,
                        // outside the box, so the dim is removed until the finger comes back
                        // inside.
                        if (!rect.contains(v.getLeft() + (int) event.getX(),
                                v.getTop() + (int) event.getY())) {
                            btn.setColorFilter(0);
                        } else {
                            btn.setColorFilter(CLICK_DIM_COLOR);
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the click listeners above still
                // fire.
                return false;
            }
        };
        mBackButton.setOnTouchListener(bottonFilter);
        mCloseButton.setOnTouchListener(bottonFilter);

        return mainContainer;
    }

    /**
     * Scales each pixel's alpha by opacity/255 by drawing, with DST_IN, a colour whose alpha is
     * opacity. For example, opacity 128 draws 0x80000000 and halves every alpha value. An
     * immutable input is copied first, because Canvas needs a mutable bitmap.
     */
    private Bitmap adjustOpacity(Bitmap mutableBitmap, int opacity) {
        final Bitmap bitmap;
        if (!mutableBitmap.isMutable()) {
            bitmap = mutableBitmap.copy(Bitmap.Config.ARGB_8888, true);
        } else {
            bitmap = mutableBitmap;
        }
        final Canvas canvas = new Canvas(bitmap);
        canvas.drawColor((opacity & 0xFF) << 24, PorterDuff.Mode.DST_IN);
        return bitmap;
    }

    /**
     * Turns each pixel pure black or white by weighted brightness and raises its alpha by 200,
     * capped at 255. For example, r=g=b=200 gives avg 200, which is over 128, so the pixel becomes
     * white; alpha 0 becomes 200 and alpha 100 becomes 255. An immutable input is first copied to
     * a mutable ARGB_8888 bitmap, because setPixel needs one.
     */
    final Bitmap convertBlackNWhite(Bitmap bitmap) {
        final Bitmap newBM;
        if (bitmap.isMutable()) {
            newBM = bitmap;
        } else {
            newBM = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }

        // The copy has the same size, so the original's dimensions bound the loops.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        for(int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int color = newBM.getPixel(x, y);
                int a = Color.alpha(color);
                int r = Color.red(color);
                int g = Color.green(color);
                int b = Color.blue(color);
                int avg = (int) (0.2999 * r + 0.587 * g + 0.114 * b);
                if(avg > 128) {
                    r = g = b = 255;
                } else {
                    r = g = b = 0;
                }
                a += 200;
                if(a > 255) {
                    a = 255;
                }
                newBM.setPixel(x, y, Color.argb(a, r, g, b));
            }
        }
        return newBM;
    }

    /**
     * WebView client for the verification page. It shows a loading dialog, keeps the back button
     * in step with the history and catches the c2s result link that ends the flow.
     */
    public class WebViewCallBack extends WebViewClient {
        /**
         * Created on the first resource load and reused after that; the null check stops later
         * pages from building new dialogs.
         */
        public ProgressDialog webProgressDialog = null;
        /**
         * True from page start until that page finishes or a main-frame error arrives.
         */
        public boolean webViewTimeoutFlag = false;

        @Override
        public void onLoadResource(WebView view, String url) {
            if (webProgressDialog == null) {
                webProgressDialog = new ProgressDialog(activity);
                webProgressDialog.setMessage("loading...");
                webProgressDialog.setCancelable(true);
                // runOnUiThread runs the show at once when already on the UI thread and posts it
                // otherwise.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webProgressDialog.show();
                    }
                });
            }

            super.onLoadResource(view, url);
        }

        /* (non-Javadoc)
         * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            logger.d("[HiveAdultAuth] onPageFinished url: " + url);
            webViewTimeoutFlag = false;

            if (webProgressDialog != null && webProgressDialog.isShowing()) {
                webProgressDialog.dismiss();
            }

            // Back stays enabled only while there is history: a first page greys it with DKGRAY,
            // and a later page clears the tint.
            if (mWebView.canGoBack()) {
                if (mBackButton != null) {
                    mBackButton.setEnabled(true);
                    mBackButton.getDrawable().clearColorFilter();
                }
            } else {
                if (mBackButton != null) {
                    mBackButton.setEnabled(false);
                    mBackButton.getDrawable().setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
                }
            }
        }

        /* (non-Javadoc)
         * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView, java.lang.String, android.graphics.Bitmap)
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            logger.d("[HiveAdultAuth] onPageStarted url : " + url);
            webViewTimeoutFlag = true;

            super.onPageStarted(view, url, favicon);
        }

        /* (non-Javadoc)
         * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView, int, java.lang.String, java.lang.String)
         */
        @Deprecated
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // This variant serves platforms before SDK 23; it treats any failure as the end of the
            // load and closes the loading dialog.
            logger.w("[HiveAdultAuth] (Deprecated) onReceivedError errorCode: " + errorCode + ", "
                    + description + ", failingUrl: " + failingUrl);
            webViewTimeoutFlag = false;
            if (webProgressDialog != null && webProgressDialog.isShowing()) {
                webProgressDialog.dismiss();
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @TargetApi(23)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Subresource errors, such as a missing image, are only passed on; only a main-frame
            // failure ends the load and closes the loading dialog.
            if (request.isForMainFrame()) {
                logger.w("[HiveAdultAuth] onReceivedError errorCode: " + error.getErrorCode() + ", "
                        + error.getDescription() + ", failingUrl: " + request.getUrl());
                webViewTimeoutFlag = false;
                if (webProgressDialog != null && webProgressDialog.isShowing()) {
                    webProgressDialog.dismiss();
                }
            }
            super.onReceivedError(view, request, error);
        }

        public void onReceivedSslError(WebView view, SslErrorHandler handler, a error) {
            logger.d("[HiveAdultAuth] onReceivedSslError : " + error);
            error.a();
            throw null;
        }

        /* (non-Javadoc)
         * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            logger.d("[HiveAdultAuth] shouldOverrideUrlLoading url : " + url);

            if (url != null) {
                try {
                    Uri uri = Uri.parse(url);
                    String urlScheme = uri.getScheme();
                    if (TextUtils.equals("c2s", urlScheme)) {
                        String host = uri.getHost();
                        if (TextUtils.equals("adultAuthResult", host)) {
                            queryParameterResult = uri.getQueryParameter("result");
                            queryParameterResultMsg = uri.getQueryParameter("result_msg");
                            logger.d("[HiveAdultAuth] queryParameterResult : " + queryParameterResult);
                            logger.d("[HiveAdultAuth] queryParameterResultMsg : " + queryParameterResultMsg);
                            dismiss();
                            return true;
                        }
                    }
                } catch (Exception e) {
                    // Parse failures are logged and the URL falls through to the default handling.
                    logger.w("[HiveAdultAuth] url scheme error: " + e.toString());
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        /* (non-Javadoc)
         * @see android.webkit.WebViewClient#onReceivedHttpError(android.webkit.WebView, android.webkit.WebResourceRequest, android.webkit.WebResourceResponse)
         */
        @TargetApi(23)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // Only logs; an HTTP error page still loads, and the flow waits for the result link or
            // a close.
            logger.d("[HiveAdultAuth] onReceivedHttpError statusCode: " + errorResponse.getStatusCode() + ", failingUrl: " + request.getUrl());
            super.onReceivedHttpError(view, request, errorResponse);
        }

    }

}

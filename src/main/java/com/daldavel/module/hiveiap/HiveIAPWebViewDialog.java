package com.daldavel.module.hiveiap;

import a.a.a.b_2;

import android.annotation.SuppressLint;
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
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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

import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;

import java.io.UnsupportedEncodingException;

public class HiveIAPWebViewDialog {
    public static final Logger logger = LoggerGroup.createLogger("HiveIAP");
    /**
     * Holds the full c2s URL that closed the dialog, and is passed to onWebViewFinish. It stays
     * null when the dialog closes another way, for example from the close button, so the listener
     * must accept null.
     */
    public String scheme;
    public Activity activity = null;

    public enum ACTION_TYPE {
        ACTION_PAYMENT,
        ACTION_LEBISTORE
    }

    public ACTION_TYPE actionType = null;
    public String url = null;
    public String postString = null;
    public HiveIAPWebViewDialogListener listener = null;
    public IAPDialog iapDialog = null;
    public Handler mHandler = null;
    /**
     * Holds the last scheduled load-timeout check, so that a new page start or dismiss() can
     * remove it from mHandler.
     */
    private Runnable webViewTimeoutRunnable = null;
    /**
     * When true, the back key with no history calls dismiss() directly. When false, it leaves the
     * back key to Dialog's default handling.
     */
    public boolean isCancelable = true;

    public WebView mWebView = null;
    public ImageView mBackButton = null;
    public ImageView mCloseButton = null;

    public interface HiveIAPWebViewDialogListener {
        void onWebViewFinish(String scheme);
    }

    /**
     * Builds the dialog and its WebView at once; nothing loads until show() is called. The layout
     * depends on type: only the store layout creates mBackButton and mCloseButton, so they stay
     * null for payment.
     */
    public HiveIAPWebViewDialog(Activity activity, ACTION_TYPE type, String url, String postString, HiveIAPWebViewDialogListener listener) {
        this.activity = activity;
        this.actionType = type;
        this.url = url;
        this.postString = postString;
        this.listener = listener;

        // The translucent full-screen theme with no title bar makes the WebView fill the whole
        // screen.
        iapDialog = new IAPDialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // Bound to the main looper so that the timeout runnable, which touches mWebView, runs on
        // the UI thread.
        mHandler = new Handler(activity.getMainLooper());

        switch (type) {
            case ACTION_PAYMENT:
                // Payment pages have no back and close buttons: the back key, once there is no
                // history, cancels the dialog. Only the store layout gets the buttons.
                isCancelable = false;
                mWebView = createWebView();
                iapDialog.setContentView(mWebView);
                break;
            case ACTION_LEBISTORE:
                isCancelable = true;
                mWebView = createWebView();

                // Uses built-in platform icons. The close icon is turned into black and white with
                // raised alpha before it is used.
                Bitmap backIconBitmap = BitmapFactory.decodeResource(activity.getResources(), android.R.drawable.ic_media_rew);
                Bitmap closeIconBitmap = BitmapFactory.decodeResource(activity.getResources(), android.R.drawable.ic_menu_close_clear_cancel);
                iapDialog.setContentView(createBaseView(activity, mWebView, backIconBitmap, convertBlackNWhite(closeIconBitmap)));
                break;
            default:
                iapDialog.dismiss();
                break;
        }
    }

    /**
     * Inner class, so it can reach the outer activity, listener, scheme and timeout runnable.
     * Closing funnels through this dismiss(), which the close button and a c2s result call
     * directly.
     */
    public class IAPDialog extends Dialog {
        public IAPDialog(Context context, int theme) {
            super(context, theme);
        }

        @Override
        public void dismiss() {
            // Stops a 10 s fallback that is still pending, so it cannot load local HTML into a
            // WebView whose dialog is gone.
            if (webViewTimeoutRunnable != null)
                mHandler.removeCallbacks(webViewTimeoutRunnable);

            // Activity.runOnUiThread runs the listener at once when already on the UI thread and
            // queues it otherwise, so on the UI thread the listener runs before super.dismiss().
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (listener != null)
                        listener.onWebViewFinish(scheme);
                }
            });

            super.dismiss();
        }

        @Override
        public void onBackPressed() {

            // Steps back through the WebView history first, so the back key only closes the dialog
            // once history is empty.
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                // When the dialog is cancellable, dismiss runs here and super.onBackPressed() is
                // skipped, so the listener is notified once.
                if (isCancelable)
                    this.dismiss();
                else
                    super.onBackPressed();
            }
        }
    }

    /* WebView load callback */
    public class WebViewCallBack extends WebViewClient {
        /**
         * Created on the first resource load and kept afterwards. After onPageFinished dismisses
         * it, later pages find it non-null and do not show it again.
         */
        public ProgressDialog webProgressDialog = null;
        public boolean webViewTimeoutFlag = false;

        @Override
        public void onLoadResource(WebView view, String url) {
            // Construction and show() are split because callbacks may come off the UI thread. Only
            // the show() call is posted through runOnUiThread.
            if (webProgressDialog == null) {
                webProgressDialog = new ProgressDialog(activity);
                webProgressDialog.setCancelable(true);
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        webProgressDialog.show();
                    }
                });
            }

            super.onLoadResource(view, url);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView inView, WebResourceRequest request) {
            // The request-based overload (API 24+) routes to the string version, so URL matching
            // lives in one place.
            return shouldOverrideUrlLoading(inView, request.getUrl().toString());
        }

        @Override
        @Deprecated
        public boolean shouldOverrideUrlLoading(WebView inView, String url) {
            logger.d("[HiveIAP] IAPWebViewDialog shouldOverrideUrlLoading url : " + url);

            if (url != null) {
                try {
                    Uri uri = Uri.parse(url);

                    if (TextUtils.equals("c2s", uri.getScheme()) && TextUtils.equals("marketSelectResult", uri.getHost())) {
                        scheme = url;
                        iapDialog.dismiss();
                        return true;
                    }
                } catch (Exception e) {
                    logger.w("[HiveIAP] IAPWebViewDialog url scheme error: " + e.toString());
                }
            }

            // Any other URL, a null URL or one that failed to parse is left for the WebView to
            // load normally.
            return false;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            logger.d("[HiveIAP] IAPWebViewDialog WebViewCallBack onPageFinished url: " + url);
            webViewTimeoutFlag = false;

            if (webProgressDialog != null && webProgressDialog.isShowing())
                webProgressDialog.dismiss();

            // The back button reflects the history after each page. It is enabled with its filter
            // cleared when there is history, and disabled and tinted dark gray otherwise. The null
            // checks cover the payment layout, which has no buttons.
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

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            logger.d("[HiveIAP] IAPWebViewDialog onPageStarted url : " + url);
            // Each page start replaces any pending 10 s check, so only one is pending at a time.
            // onPageFinished clears the flag for it.
            webViewTimeoutFlag = true;
            if (webViewTimeoutRunnable != null)
                mHandler.removeCallbacks(webViewTimeoutRunnable);

            // Fall back to the local payment page if loading has not finished in time
            Runnable webViewRunnable = new Runnable() {
                @Override
                public void run() {
                    // The flag is still true only if no onPageFinished has come since the last
                    // page start. Only payment dialogs fall back; store dialogs keep waiting.
                    if (webViewTimeoutFlag) {
                        if (actionType == ACTION_TYPE.ACTION_PAYMENT) {
                            String html = HiveIAPWardCatalog.getShowPaymentLocalHTMLSource(activity);
                            // Before API 16, a literal % is escaped as &#37; so that loadData does
                            // not read it as URL percent-encoding. From JELLY_BEAN onward, the
                            // charset is given inside the MIME type instead.
                            mWebView.loadData(Build.VERSION.SDK_INT < 16 ? html.replaceAll("%", "&#37;") : html, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) ? "text/html;charset=UTF-8" : "text/html", "UTF-8");
                        }
                    }
                }
            };
            webViewTimeoutRunnable = webViewRunnable;
            // 10000 ms, so the fallback runs 10 s after the page start. The local page loaded by
            // the fallback starts its own cycle and schedules its own check.
            mHandler.postDelayed(webViewRunnable, 10000);

            super.onPageStarted(view, url, favicon);
        }

        @Override
        @Deprecated
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            logger.w("[HiveIAP] IAPWebViewDialog (Deprecated) onReceivedError errorCode: " + errorCode + ", " + description + ", failingUrl: " + failingUrl);

            // On older WebViews this callback reports every failure. A payment dialog swaps in the
            // same local HTML as the timeout path, while a store dialog gets the default error
            // handling.
            if (actionType == ACTION_TYPE.ACTION_PAYMENT) {
                String html = HiveIAPWardCatalog.getShowPaymentLocalHTMLSource(activity);
                view.loadData(Build.VERSION.SDK_INT < 16 ? html.replaceAll("%", "&#37;") : html, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) ? "text/html;charset=UTF-8" : "text/html", "UTF-8");
            } else {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @Override
        @TargetApi(Build.VERSION_CODES.M)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only main-frame failures trigger the payment fallback. A failing image or script
            // inside a working page is passed to super and leaves the page in place.
            if (request.isForMainFrame()) {
                logger.w("[HiveIAP] IAPWebViewDialog onReceivedError errorCode: " + error.getErrorCode() + ", " + error.getDescription() + ", failingUrl: " + request.getUrl());

                if (actionType == ACTION_TYPE.ACTION_PAYMENT) {
                    String html = HiveIAPWardCatalog.getShowPaymentLocalHTMLSource(activity);
                    view.loadData(Build.VERSION.SDK_INT < 16 ? html.replaceAll("%", "&#37;") : html, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) ? "text/html;charset=UTF-8" : "text/html", "UTF-8");
                    return;
                }
            }
            super.onReceivedError(view, request, error);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.M)
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // HTTP error statuses are only logged. The page the server returned stays on screen,
            // and no fallback is loaded.
            logger.d("[HiveIAP] IAPWebViewDialog onReceivedHttpError statusCode: " + errorResponse.getStatusCode() + ", failingUrl: " + request.getUrl());

            super.onReceivedHttpError(view, request, errorResponse);
        }

        public void onReceivedSslError(WebView view, SslErrorHandler handler, b_2 error) {
            error.a();
            throw null;
        }
    }

    /**
     * Multiplies every pixel's alpha by opacity/255. The source is edited in place if mutable, and
     * a mutable ARGB_8888 copy is used otherwise.
     */
    private Bitmap adjustOpacity(Bitmap sourceBitmap, int opacity) {
        Bitmap opacityBitmap;
        if (sourceBitmap.isMutable())
            opacityBitmap = sourceBitmap;
        else
            opacityBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);

        Canvas canvas = new Canvas(opacityBitmap);
        // Only the low 8 bits are used and moved into the alpha byte. For example, opacity 128
        // gives 0x80000000, and DST_IN keeps each pixel scaled to about half its alpha; opacity
        // 300 becomes 300 & 0xFF = 44.
        int color = (opacity & 0xFF) << 24;
        canvas.drawColor(color, PorterDuff.Mode.DST_IN);

        return opacityBitmap;
    }

    /**
     * Turns each pixel into pure black or pure white by weighted brightness and raises its alpha.
     * It works in place when the bitmap is mutable, and on an ARGB_8888 copy otherwise.
     */
    private Bitmap convertBlackNWhite(Bitmap bitmap) {
        Bitmap mBitmap;
        if (bitmap.isMutable())
            mBitmap = bitmap;
        else
            mBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        // Added to each pixel's alpha and capped at 255. A fully transparent pixel (alpha 0)
        // becomes alpha 200, and any pixel with alpha 55 or more becomes fully opaque.
        int adjustValue = 200;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int pixel;
        int r, g, b, a;
        int avg;

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                pixel = mBitmap.getPixel(x, y);

                a = Color.alpha(pixel);
                r = Color.red(pixel);
                g = Color.green(pixel);
                b = Color.blue(pixel);

                // For example, RGB (200,100,50) gives 59.98 + 58.7 + 5.7 = 124.38, truncated to
                // 124. That is not above 128, so the pixel becomes black; 129 and above become
                // white.
                avg = (int) (r * 0.2999 + g * 0.587 + b * 0.114);
                avg = (avg > 128) ? 255 : 0; // make binary color

                // adjust alpha
                a += adjustValue;
                if (a > 255)
                    a = 255;

                mBitmap.setPixel(x, y, Color.argb(a, avg, avg, avg));
            }
        }

        return mBitmap;
    }

    /**
     * Stacks a horizontal button bar above the WebView in a vertical layout. It also assigns
     * mBackButton and mCloseButton, which onPageFinished later enables or dims.
     */
    private View createBaseView(Context context, final WebView webView, Bitmap leftImageBitmap, Bitmap closeBitmap) {
        LinearLayout viewMainRoot = new LinearLayout(context);
        viewMainRoot.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewMainRoot.setOrientation(LinearLayout.VERTICAL);
        viewMainRoot.setGravity(Gravity.TOP);

        LinearLayout viewButtonsContainer = new LinearLayout(context);
        viewButtonsContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        viewButtonsContainer.setOrientation(LinearLayout.HORIZONTAL);
        viewButtonsContainer.setGravity(Gravity.CENTER);

        mBackButton = new ImageView(context);
        // Weight 1 on both buttons splits the bar width evenly between back and close.
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
        mBackButton.setLayoutParams(buttonLayoutParams);
        mBackButton.setImageBitmap(leftImageBitmap);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (webView.canGoBack())
                    webView.goBack();
            }
        });

        mCloseButton = new ImageView(context);
        LinearLayout.LayoutParams closeButtonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
        mCloseButton.setLayoutParams(closeButtonLayoutParams);
        mCloseButton.setImageBitmap(closeBitmap);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                iapDialog.dismiss();
            }
        });

        viewButtonsContainer.addView(mBackButton);
        viewButtonsContainer.addView(mCloseButton);
        viewMainRoot.addView(viewButtonsContainer);
        viewMainRoot.addView(webView);

        // Black at alpha 117 of 255, about 46% opacity, laid over a button while it is pressed.
        final int CLICK_DIM_COLOR = Color.argb(117, 0, 0, 0);
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            private Rect rect;
            public boolean onTouch(View v, MotionEvent event) {
                ImageView view = (ImageView) v;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        view.setColorFilter(CLICK_DIM_COLOR);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // event.getX/getY are relative to the button, while rect is in parent
                        // coordinates. Adding getLeft/getTop compares both in the same space, so
                        // the dim is lifted when the finger slides off and restored when it
                        // returns.
                        if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                            view.setColorFilter(Color.TRANSPARENT);
                        } else {
                            view.setColorFilter(CLICK_DIM_COLOR);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        view.setColorFilter(Color.TRANSPARENT);
                        break;
                }
                // Returning false leaves the event unconsumed, so the click listeners for back and
                // close still fire.
                return false;
            }
        };

        mBackButton.setOnTouchListener(touchListener);
        mCloseButton.setOnTouchListener(touchListener);

        return viewMainRoot;
    }

    /**
     * Returns a new WebView with JavaScript and built-in zoom on. A WebViewCallBack handles page
     * events, and a chrome client shows JavaScript alerts as native dialogs.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private WebView createWebView() {
        WebView mWebView = new WebView(activity);
        mWebView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Per WebView, a scale of 0 keeps the default initial zoom.
        mWebView.setInitialScale(0);
        mWebView.setPadding(0, 0, 0, 0);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewCallBack());
        // Only on API 19 and above (above JELLY_BEAN_MR2, 18) is caching turned off, so every load
        // fetches from the network.
        if (Build.VERSION_CODES.JELLY_BEAN_MR2 < Build.VERSION.SDK_INT)
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(activity)
                        .setTitle("AlertDialog")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();

                return true;
            }
        });

        return mWebView;
    }

    /**
     * Picks the load mode before showing. A payment dialog with an empty url gets local HTML, a
     * non-empty postString sends a POST to url, and anything else is a plain GET of url.
     */
    public void show() {
        if (TextUtils.isEmpty(url) && actionType == ACTION_TYPE.ACTION_PAYMENT) {
            logger.d("[HiveIAP] IAPWebViewDialog webview local loadData");

            String html = HiveIAPWardCatalog.getShowPaymentLocalHTMLSource(activity);
            mWebView.loadData(Build.VERSION.SDK_INT < 16 ? html.replaceAll("%", "&#37;") : html, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) ? "text/html;charset=UTF-8" : "text/html", "UTF-8");
        } else if (!TextUtils.isEmpty(postString)) {
            byte[] byteArray = null;
            try {
                // The post body is the UTF-8 bytes of postString. If the encoding is refused,
                // byteArray stays null and that null is passed to postUrl.
                byteArray = postString.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                logger.w("[HiveIAP] IAPWebViewDialog showWebView error: " + e.toString());
            }

            logger.d("[HiveIAP] IAPWebViewDialog webview postUrl: " + url + ", postData: " + postString);
            mWebView.postUrl(url, byteArray);
        } else {
            logger.d("[HiveIAP] IAPWebViewDialog webview loadUrl: " + url);
            mWebView.loadUrl(url);
        }

        // The dialog is shown after the load has been started, and always via the UI thread, so
        // show() may be called from any thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                iapDialog.show();
            }
        });
    }
}

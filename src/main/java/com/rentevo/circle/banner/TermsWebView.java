package com.rentevo.circle.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rentevo.circle.core.EventTracker;

/**
 * A WebView for the terms screen that enables JavaScript, exposes an AuthJsBridge as "authapp",
 * and falls back to a bundled policy asset when the remote page fails or is slow. Each https page
 * start arms a 10-second check on the owner's handler. onPageFinished sets loadFinished only while
 * that timer has not fired, and the check loads the fallback if the flag is still false. Link taps
 * are intercepted: URLs passing isTermsPage load in place, tel: links are dropped, and anything
 * else goes to an external ACTION_VIEW activity. JavaScript alerts and confirms appear as native
 * dialogs that settle the pending JsResult on a button press or dismissal.
 */
public class TermsWebView extends WebView {

    final AuthTermsView owner;
    public int progressId;
    /**
     * Used to start external activities for links that are not terms pages.
     */
    Context context;
    /**
     * Set when the 10-second timer fires; cleared again when a new https page starts loading.
     */
    public boolean timedOut;
    /**
     * Tells the pending timer whether the current https page is done. onReceivedError also sets
     * it, so the timer does not load the fallback a second time.
     */
    public boolean loadFinished;

    public TermsWebView(AuthTermsView owner, Context context) {
        super(context);
        this.owner = owner;
        this.context = context;
        this.setupWebView();
    }

    /**
     * Orientation 1 or 3 loads the horizontal asset, and any other value loads the vertical one.
     * Called by the timer, by load errors, and by the page through app_error_page.
     */
    final void loadFallbackPage() {
        if (owner.orientation == 1
                || owner.orientation == 3) {
            loadUrl("file:///android_asset/circle_policy_h.html");
        } else {
            loadUrl("file:///android_asset/circle_policy_v.html");
        }
    }

    private static boolean isTermsPage(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        if (path != null && path.contains("..")) {
            return false;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return url.startsWith("file:///android_asset/");
        }
        return "https".equalsIgnoreCase(uri.getScheme())
                && "live.publisher.example".equalsIgnoreCase(uri.getHost());
    }

    boolean setupWebView() {
        // Reset before any page loads, so the first timer starts from a cleared state.
        this.timedOut = false;
        this.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.getSettings().setJavaScriptEnabled(true);


        // The page reaches the bridge's @JavascriptInterface methods as window.authapp.
        addJavascriptInterface(new AuthJsBridge(this), "authapp");

        // Requests focus on touch down and up so page inputs can take keyboard input. Returning
        // false lets the WebView still handle the touch itself.
        this.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent ev) {
                switch (ev.getAction()) {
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

        this.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                owner.hideProgress(progressId);

                if(!url.contains("https://")) {
                    loadFinished = true;
                } else if (url.contains("https://") && !timedOut) {
                    loadFinished = true;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url,
                    Bitmap favicon) {
                owner.showProgress(progressId);

                // Each https start resets both flags and posts a new timer. Earlier timers are not
                // removed, so a timer posted for a previous page checks the current page's flag.
                if(url.contains("https://")) {
                    loadFinished = false;
                    timedOut = false;
                    // Show the bundled policy page if the secure page has not finished within 10 seconds
                    owner.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(!loadFinished) {
                                timedOut = true;
                                loadFallbackPage();
                            }
                        }
                    }, 10000);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                // Set first, so the pending timer does not load the fallback as well.
                loadFinished = true;
                loadFallbackPage();
            }


            @Override
            public void onReceivedSslError(WebView view,
                    SslErrorHandler handler, SslError error) {
                EventTracker.getInstance().sendEvent(17, "SSL Error", 0, 0);
                // cancel() aborts the load of the page whose certificate failed, after event 17 is
                // reported.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for every URL means the WebView never navigates on its own;
                // allowed pages are loaded explicitly through loadUrl.
                if (!url.contains("tel:")) {
                    if (isTermsPage(url)) {
                        loadUrl(url);
                    } else {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            // NEW_TASK lets startActivity work when context is not an Activity.
                            // Failures such as no app handling the URL are swallowed.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } catch (Exception e) {
                        }
                    }
                }
                return true;
            }
        });

        this.setWebChromeClient(new WebChromeClient () {

            @Override
            public boolean onJsAlert(WebView view, String url,
                    String message, final JsResult result) {
                try {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(view
                            .getContext());
                    dialog.setMessage(message)
                            .setPositiveButton("OK",
                                    new AlertDialog.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                int which) {
                                            result.confirm();
                                        }
                                    }).setCancelable(true);
                    // The dialog is cancelable, so the dismiss listener settles the result when it
                    // is closed by back or an outside touch. The listener also runs after OK.
                    AlertDialog bigDialog = dialog.create();
                    bigDialog
                            .setOnDismissListener(new AlertDialog.OnDismissListener() {
                                public void onDismiss(DialogInterface dialog) {
                                    result.confirm();
                                }
                            });
                    bigDialog.show();
                } catch (Exception e) {
                }

                // Returning true tells the WebView the alert is handled here, so it shows no
                // dialog of its own.
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url,
                    String message, final JsResult result) {

                try {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                            view.getContext());
                    alertDialog
                            .setMessage(message)
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                int which) {
                                            result.confirm();
                                        }
                                    })
                            .setNegativeButton("CANCLE",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                int which) {
                                            result.cancel();
                                        }
                                    });
                    // Dismissal without a button press reports cancel to the page.
                    AlertDialog bigDialog = alertDialog.create();
                    bigDialog
                            .setOnDismissListener(new AlertDialog.OnDismissListener() {
                                public void onDismiss(DialogInterface dialog) {
                                    result.cancel();
                                }
                            });
                    bigDialog.show();
                } catch (Exception e) {
                }

                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
        return true;
    }

}

/*
 * Builds the fullscreen form of a promotion view: a full-page web view with a single close button.
 * onCreateView inflates the fullscreen layout, serializes the request when one is given, calls
 * showWebView and setDisplayCutout, and then wires the close button. The close button animates
 * between pressed and released states, and a release inside it notifies the requirement listener
 * 100 ms later. When cutout use is configured on API 28 and above, the button's top margin is set
 * to the cutout's safe top inset, both from an insets listener and when the view is attached to
 * the window. onCreateWebView supplies the layout's web view, spinner and tinted loading bar.
 */
package com.daldavel.module.hivepromotion.impl.promotion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.daldavel.module.hivepromotion.base.Resource;
import com.galvivo.v1.Configuration;

import org.json.JSONObject;

public class PromotionViewFullscreen extends PromotionView {
    /**
     * True while the close button is pressed. It is changed only on transitions, so each on or off
     * animation starts once.
     */
    private Boolean isOnClose = false;
    
    private AppCompatImageView closeBtnImageView;

    /**
     * Two ways to build the view: one from a URL alone and one from the server's webview info plus
     * a referrer.
     */
    public PromotionViewFullscreen(final Context context, final String url, final PromotionViewRequirementListener listener) {
        super(context, url, listener);
    }

    public PromotionViewFullscreen(final Context context, PromotionNetwork.ResponseInit.WebviewInfo webviewInfo, String referrer,
                                   final PromotionViewRequirementListener listener) {
        super(context, webviewInfo, referrer, listener);
    }

    /**
     * Does nothing when no listener was captured.
     */
    private void notifyViewClosed(PromotionViewRequirementListener listener){
        if (listener != null) {
            listener.shouldViewClosed(mRoot);
        }
    }

    /**
     * Pressed-state machine for the close button. DOWN and MOVE-inside press it, and MOVE-outside
     * releases it. UP releases it and, if the finger is still inside, posts the close notification
     * 100 ms later. Returning true for these actions keeps the rest of the gesture coming here.
     */
    private boolean handleCloseTouch(PromotionViewRequirementListener listener, View view, MotionEvent event){
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if(!isOnClose){
                    isOnClose = true;
                    startOnCloseButtonAnimation();
                }
                break;

            }

            case MotionEvent.ACTION_MOVE: {
                if (isViewInside(view, event)) {
                    if(!isOnClose){
                        isOnClose = true;
                        startOnCloseButtonAnimation();
                    }
                }else{
                    if(isOnClose){
                        isOnClose = false;
                        startOffCloseButtonAnimation();
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if(isOnClose) {
                    isOnClose = false;
                    startOffCloseButtonAnimation();
                    if (isViewInside(view, event)) {
                        postDelayed(() -> notifyViewClosed(listener), 100);
                    }
                }
                break;
            }
            default:
                return false;
        }
        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void drawCloseButton(String url ,PromotionViewRequirementListener listener) {
        closeBtnImageView = findViewById(Resource.getViewId(Configuration.getContext(), "iv_promotion_view_full_close_button"));

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && Configuration.getUseCutout()) {
                // On API 28+ with cutout use enabled, the top margin follows the safe top inset
                // each time insets are applied. getDisplayCutout returns null on screens without a
                // cutout; that exception is caught and the insets are still returned.
                closeBtnImageView.setOnApplyWindowInsetsListener((v, insets) -> {
                    try {
                        int cutoutTop = insets.getDisplayCutout().getSafeInsetTop();

                        RelativeLayout.LayoutParams closeBtnParams = (RelativeLayout.LayoutParams) closeBtnImageView.getLayoutParams();
                        closeBtnParams.topMargin = cutoutTop;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return insets;
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        closeBtnImageView.setOnTouchListener((v, event) -> handleCloseTouch(listener, v, event));
    }

    /**
     * Coordinates are relative to the view, and both edges are inside. For a 48 px wide button, x
     * = 48 is inside and x = 49 is outside.
     */
    private boolean isViewInside(View v, MotionEvent event) {
        return !((event.getX() < 0) || (event.getY() < 0)
                || (event.getX() > v.getMeasuredWidth())
                || (event.getY() > v.getMeasuredHeight()));
    }

    /**
     * Both animation methods build a fresh AnimatedVectorDrawableCompat each time and leave the
     * image unchanged if it cannot be created.
     */
    private void startOffCloseButtonAnimation(){
        int res = Resource.getDrawableId(Configuration.getContext(), "promotion_news_fullscreen_close_from_up_to_down");
        final AnimatedVectorDrawableCompat animatedVectorDrawableCompat
                = AnimatedVectorDrawableCompat.create(Configuration.getContext(), res);

        if(null != animatedVectorDrawableCompat){
            closeBtnImageView.setImageDrawable(animatedVectorDrawableCompat);
            animatedVectorDrawableCompat.start();
        }
    }

    private void startOnCloseButtonAnimation(){
        int res = Resource.getDrawableId(Configuration.getContext(), "promotion_news_fullscreen_close_from_down_to_up");
        AnimatedVectorDrawableCompat animatedVectorDrawableCompat
                = AnimatedVectorDrawableCompat.create(Configuration.getContext(), res);

        if(null != animatedVectorDrawableCompat){
            closeBtnImageView.setImageDrawable(animatedVectorDrawableCompat);
            animatedVectorDrawableCompat.start();
        }
    }

    /**
     * Root window insets are readable once the view is attached, so the margin is set here as well
     * as in the insets listener. A missing cutout or a missing insets object throws, and that is
     * caught and printed.
     */
    @Override
    public void onAttachedToWindow(){
        super.onAttachedToWindow();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && Configuration.getUseCutout()) {
            if (mContext instanceof Activity) {
                try {
                    int cutoutTop = ((Activity) mContext).getWindow().getDecorView().getRootWindowInsets().getDisplayCutout().getSafeInsetTop();

                    RelativeLayout.LayoutParams closeBtnParams = (RelativeLayout.LayoutParams) closeBtnImageView.getLayoutParams();
                    closeBtnParams.topMargin = cutoutTop;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
    @Override
    public void onCreateView(String url, JSONObject jsonRequest) {
        // Inflating into this view makes mRoot this view and makes the close button and web view
        // findable. When no request object is given, showWebView gets null parameters.
        mRoot = (PromotionView) FrameLayout.inflate(mContext,
                Resource.getLayoutId(mContext, "promotion_view_full"), this);

        String parameters = null;
        if(jsonRequest != null)
            parameters = PromotionNetwork.getInstance().generateRequestObject(jsonRequest).toString();

        showWebView(FillType.FULLSCREEN, url, parameters);

        setDisplayCutout();

        // Passes the webview type when webview info exists and null otherwise, together with the
        // listener as it stands now.
        drawCloseButton(mWebviewInfo != null ? mWebviewInfo.type_webview : null, mRequirementListener);
    }

    /**
     * Ignores the passed WebView and returns the one from the fullscreen layout, also setting the
     * inherited spinner and loading bar fields from that layout.
     */
    @Override
    public WebView onCreateWebView(WebView webView) {
        WebView fullWebView = findViewById(Resource.getViewId(Configuration.getContext(), "promotion_view_full_webview"));

        promotion_view_spinner = findViewById(Resource.getViewId(Configuration.getContext(), "promotion_view_spinner"));
        promotion_view_full_loadingbar = findViewById(Resource.getViewId(Configuration.getContext(), "promotion_view_full_loadingbar"));

        if(promotion_view_full_loadingbar != null) {
            // Progress tint lists exist from API 21, so both colors are set as fixed ARGB values
            // only there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                promotion_view_full_loadingbar.setProgressTintList(ColorStateList.valueOf(0xFF0085DF));
                promotion_view_full_loadingbar.setProgressBackgroundTintList(ColorStateList.valueOf(0xFFDCDCDC));
            }
            // On API 21 and 22 only, the loading bar is stretched to four times its height.
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
                promotion_view_full_loadingbar.setScaleY(4);
            }
        }

        return fullWebView;
    }
}

/*
 * Builds the banner form of a promotion view and wires its two touch-driven buttons. onCreateView
 * inflates the banner layout into this view and passes the serialized request to showWebView. It
 * then calls drawOutline to find the buttons and attach their touch handlers, and setAutoTextSize
 * to size the force label once the layout is measured. Each button animates between pressed and
 * released states. A release inside the button closes the view 300 ms later through the inherited
 * requirement listener, which is then cleared. The force button also calls
 * PromotionDialog.memorizeOffAutoParams with the banner's type and pid before closing.
 */
package com.daldavel.module.hivepromotion.impl.promotion;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.daldavel.module.hivepromotion.base.Resource;
import com.prilerex.hivecore.HiveContext;
import com.galvivo.v1.Configuration;

import org.json.JSONObject;

public class PromotionViewBanner extends PromotionView{
    /**
     * Pressed state of the force and close buttons. A handler flips its flag only when the state
     * changes, so each animation starts once per transition and not on every ACTION_MOVE.
     */
    private boolean                 isOnForce = false;
    private boolean                 isOnClose = false;
    private AppCompatImageView      forceBtn;
    private AppCompatImageView      closeBtn;
    private TextView                forceTextView;

    public PromotionViewBanner(final Context context, PromotionNetwork.ResponseInit.WebviewInfo webviewInfo, String referrer,
                               final PromotionViewRequirementListener listener) {
        super(context, webviewInfo, referrer, listener);
    }

    /**
     * Looks up child views by resource name, so it must run after the layout is inflated in
     * onCreateView. It assigns forceBtn and forceTextView, which setAutoTextSize and the force
     * animations then read.
     */
    private void drawOutline(PromotionNetwork.ResponseInit.WebviewInfo webviewInfo) {
        final ConstraintLayout forceLayout = findViewById(
                Resource.getViewId(Configuration.getContext(),
                        "promotion_view_banner_force_layout"));
        forceBtn = 
                findViewById(Resource.getViewId(Configuration.getContext(),
                        "promotion_view_banner_force_btn"));
        forceTextView = findViewById(Resource.getViewId(Configuration.getContext(),
                "promotion_view_banner_force_textview"));
        if(forceTextView != null) {
            forceTextView.setText(Resource.getString(HiveContext.INSTANCE.getResourceContext(), "hive_promotion_style_banner"));
        }
        // Press and release logic for the force area. DOWN presses it, MOVE presses or releases it
        // as the finger enters or leaves, and UP fires only if the area was still pressed.
        // Returning true for these three actions keeps the gesture's later events coming here;
        // other actions return false.
        forceLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
               switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        if(!isOnForce){
                            isOnForce = true;
                            startForceOnAnimation();
                        }
                        break;

                    }

                    case MotionEvent.ACTION_MOVE: {
                        if (isViewInside(v, event)) {
                            if(!isOnForce){
                                isOnForce = true;
                                startForceOnAnimation();
                            }
                        }else{
                            if(isOnForce){
                                isOnForce = false;
                                startForceOffAnimation();
                            }
                        }
                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        if(isOnForce){
                            isOnForce = false;
                            startForceOffAnimation();
                            if (isViewInside(v, event)) {
                                // The close runs 300 ms after the off animation starts. Setting
                                // mRequirementListener to null after the first call makes a later
                                // release on either button skip the notification.
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mRequirementListener != null) {
                                            PromotionDialog.memorizeOffAutoParams(webviewInfo.type_webview, webviewInfo.pid);
                                            mRequirementListener.shouldViewClosed(mRoot);
                                            mRequirementListener = null;
                                        }
                                    }
                                }, 300);
                            }
                        }
                        break;
                    }
                    default:
                        return false;
                }
                return true;
            }
        });

        closeBtn = (AppCompatImageView)
                findViewById(Resource.getViewId(Configuration.getContext(),
                        "promotion_view_banner_close_btn"));

        // Uses the same state machine as the force area, with its own flag and animations. A
        // release inside only closes the view; it does not call memorizeOffAutoParams.
        closeBtn.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        if(!isOnClose){
                            isOnClose = true;
                            startCloseOnAnimation();
                        }
                        break;

                    }

                    case MotionEvent.ACTION_MOVE: {
                        if (isViewInside(v, event)) {
                            if(!isOnClose){
                                isOnClose = true;
                                startCloseOnAnimation();
                            }
                        }else{
                            if(isOnClose){
                                isOnClose = false;
                                startCloseOffAnimation();
                            }
                        }
                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        if(isOnClose){
                            isOnClose = false;
                            startCloseOffAnimation();


                            if (isViewInside(v, event)) {
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mRequirementListener != null) {
                                            mRequirementListener.shouldViewClosed(mRoot);
                                            mRequirementListener = null;
                                        }
                                    }
                                }, 300);
                            }
                        }
                        break;
                    }
                    default:
                        return false;
                }
                return true;
            }
        });
    }

    /**
     * Event coordinates are relative to v, and both edges count as inside. For a 200 px wide view,
     * x = 200 is inside, while x = 201 or x = -1 is outside.
     */
    private boolean isViewInside(View v, MotionEvent event) {
        return !((event.getX() < 0) || (event.getY() < 0)
                || (event.getX() > v.getMeasuredWidth())
                || (event.getY() > v.getMeasuredHeight()));
    }

    /**
     * Scales the force label to the button's measured height. Before the first layout that height
     * is unknown, so a one-shot pre-draw listener does the work.
     */
    private void setAutoTextSize(){
        if(this.getViewTreeObserver().isAlive()){
            this.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Returning true while the button is unmeasured lets this frame draw and keeps
                    // the listener registered, so it runs again on the next pre-draw.
                    if(forceBtn.getMeasuredHeight() == 0)
                        return true;

                    if(getViewTreeObserver().isAlive())
                        getViewTreeObserver().removeOnPreDrawListener(this);

                    // The label takes 46% of the button height, or 45% when the boolean resource
                    // com_galvivo_sdk_is_tablet, looked up by name, is true.
                    float maxTextSize = 0.46f;
                    if( getResources().getBoolean(mContext.getResources().getIdentifier("com_galvivo_sdk_is_tablet", "bool", mContext.getPackageName())) ){
                        maxTextSize = 0.45f;
                    }

                    // Converts pixels to sp, which setTextSize(float) uses. For example, a 100 px
                    // button with factor 0.46 gives 46 px, and at a scaledDensity of 2.0 that
                    // becomes 23 sp.
                    final float textSize = (forceBtn.getMeasuredHeight() * maxTextSize)/ getResources().getDisplayMetrics().scaledDensity;
                    forceTextView.setTextSize(textSize);
                    // Returning false cancels this draw pass, so the label is first drawn at its
                    // new size.
                    return false;
                }
            });
        }
    }

    /**
     * Each animation method builds a fresh AnimatedVectorDrawableCompat from a named drawable,
     * sets it on the button and starts it. If create returns null, the button keeps its current
     * image.
     */
    private void startCloseOffAnimation(){
        int res = Resource.getDrawableId(Configuration.getContext(), "promotion_banner_close_from_up_to_down");
        final AnimatedVectorDrawableCompat animatedVectorDrawableCompat
                = AnimatedVectorDrawableCompat.create(Configuration.getContext(), res);

        if(null != animatedVectorDrawableCompat){
            closeBtn.setImageDrawable(animatedVectorDrawableCompat);
            animatedVectorDrawableCompat.start();
        }
    }

    private void startCloseOnAnimation(){
        int res = Resource.getDrawableId(Configuration.getContext(), "promotion_banner_close_from_down_to_up");
        final AnimatedVectorDrawableCompat animatedVectorDrawableCompat
                = AnimatedVectorDrawableCompat.create(Configuration.getContext(), res);

        if(null != animatedVectorDrawableCompat){
            closeBtn.setImageDrawable(animatedVectorDrawableCompat);
            animatedVectorDrawableCompat.start();
        }
    }

    private void startForceOffAnimation(){
        int res = Resource.getDrawableId(Configuration.getContext(), "promotion_banner_force_from_on_to_off");
        final AnimatedVectorDrawableCompat animatedVectorDrawableCompat
                = AnimatedVectorDrawableCompat.create(Configuration.getContext(), res);

        if(null != animatedVectorDrawableCompat){
            forceBtn.setImageDrawable(animatedVectorDrawableCompat);
            animatedVectorDrawableCompat.start();
        }

        // The text color changes even when no drawable could be created.
        forceTextView.setTextColor(Resource.getColor(Configuration.getContext(), "com_galvivo_sdk_promotion_banner_force_text_off_color"));
    }

    private void startForceOnAnimation(){
        int res = Resource.getDrawableId(Configuration.getContext(), "promotion_banner_force_from_off_to_on");
        final AnimatedVectorDrawableCompat animatedVectorDrawableCompat
                = AnimatedVectorDrawableCompat.create(Configuration.getContext(), res);

        if(null != animatedVectorDrawableCompat){
            forceBtn.setImageDrawable(animatedVectorDrawableCompat);
            animatedVectorDrawableCompat.start();
        }

        forceTextView.setTextColor(Resource.getColor(Configuration.getContext(),
                "com_galvivo_sdk_promotion_banner_force_text_on_color"));
    }

    /**
     * The order matters here. Inflating must come first so that findViewById in drawOutline and
     * setAutoTextSize finds the banner's children.
     */
    @Override
    public void onCreateView(String url, JSONObject jsonRequest) {

        Context context = Configuration.getContext();
        Activity activity = null;

        if(context instanceof Activity){
            activity = (Activity)context;
        }

        // isInMultiWindowMode exists only from API 24. Below that, or when the configured context
        // is not an Activity, the inherited isMultiWindow_beforeShow keeps its previous value.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity != null) {
            isMultiWindow_beforeShow = activity.isInMultiWindowMode();
        }

        // FrameLayout.inflate with this as root attaches the layout to this view and returns this
        // view, so mRoot refers to this banner.
        mRoot = (PromotionView) FrameLayout.inflate(mContext, Resource.getLayoutId(mContext, "promotion_view_banner"), this);

        String parameters = PromotionNetwork.getInstance().generateRequestObject(jsonRequest).toString();

        showWebView(FillType.BANNER, url, parameters);

        drawOutline(mWebviewInfo);
        setAutoTextSize();
    }

    /**
     * Ignores the passed WebView and returns the one from the inflated banner layout. It is made
     * transparent with no scroll bars, and the inherited spinner field is set from the same
     * layout.
     */
    @Override
    public WebView onCreateWebView(WebView webView) {
        final WebView customWebView = findViewById(Resource.getViewId(Configuration.getContext(), "promotion_view_custom_webview"));

        customWebView.setVerticalScrollBarEnabled(false);
        customWebView.setHorizontalScrollBarEnabled(false);
        customWebView.setBackgroundColor(0x00000000);
        // Consuming ACTION_MOVE stops the web view from scrolling or dragging. Other events return
        // false, so taps still reach the page.
        customWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE)
                    return true;
                return false;
            }
        });

        promotion_view_spinner = findViewById(Resource.getViewId(Configuration.getContext(), "promotion_view_spinner"));

        return customWebView;
    }
}

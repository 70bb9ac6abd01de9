/*
 * A MercuryView variant that inflates a banner layout, loads its web content and draws a force
 * button and a close button around it. onCreateView checks multi-window mode, inflates into this
 * view and keeps the view-info JSON. It then passes that JSON to showWebView, wires both buttons
 * in drawOutline, and schedules text sizing. Each button tracks its pressed state in a flag and
 * swaps animated vector drawables as the finger enters or leaves it. On release inside the button,
 * a 300 ms delayed task asks mRequirementListener to close the view; the force button also saves
 * its opt-out parameters first.
 */
package com.daldavel.module.mercury;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.galvivo.v1.base.Resource;

import org.json.JSONObject;

public class MercuryViewBanner extends MercuryView {

    /**
     * Assigned in drawOutline; the animation methods and the text-size listener use them, so they
     * must not run before it.
     */
    private AppCompatImageView forceBtn;
    private AppCompatImageView closeBtn;
    private TextView forceTextView;
    private JSONObject bannerJsonData = null;

    /**
     * Pressed-state flags that keep each on/off animation from restarting while the finger stays
     * on the same side of the button edge.
     */
    private boolean isOnForce = false;
    private boolean isOnClose = false;

    public MercuryViewBanner(Mercury mercury, Activity activity, String _url, MercuryViewRequirementListener _listener) {
        super(mercury, activity, _url, _listener);
    }

    public MercuryViewBanner(Mercury mercury, Activity activity, JSONObject _view_info,  String _url, MercuryViewRequirementListener _listener) {
        super(mercury, activity, _view_info, _url, _listener);
    }

    @Override
    public void onCreateView(String _url, JSONObject _view_info) {
        // isInMultiWindowMode exists only from Android N; below it, the inherited field keeps its
        // value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            isMultiWindow_beforeShow = mActivity.isInMultiWindowMode();
        }

        mRoot = (MercuryView) inflate(mContext, (mContext.getResources().getIdentifier("promotion_view_banner", "layout", mContext.getPackageName())), this);

        // The kept JSON is logged, sent to showWebView as a string and later read by the force
        // button for webview_type and pid.
        if (_view_info != null) {
            bannerJsonData = _view_info;
        }

        logger.d("onCreateView bannerJsonData : " + bannerJsonData.toString());

        showWebView(FillType.BANNER, _url, bannerJsonData.toString());

        //full banner, banner
        drawOutline(bannerJsonData);

        setAutoTextSize();
    }

    @Override
    public WebView onCreateWebView(WebView _webview) {
        // The passed-in WebView is not used; the one from the inflated layout is configured and
        // returned instead.
        WebView webview = (WebView) findViewById(mContext.getResources().getIdentifier("promotion_view_custom_webview", "id", mContext.getPackageName()));
        webview.setVerticalScrollBarEnabled(false);
        webview.setHorizontalScrollBarEnabled(false);
        webview.setBackgroundColor(Color.TRANSPARENT);
        // Consuming only ACTION_MOVE stops the page from scrolling or dragging, while down and up
        // events still reach it as taps.
        webview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        return true;
                }

                return false;
            }
        });

        promotion_view_spinner = (ProgressBar) findViewById(mContext.getResources().getIdentifier("promotion_view_spinner", "id", mContext.getPackageName()));
        return webview;
    }

    //full banner, banner
    private void drawOutline(final JSONObject webviewJson) {
        // Resolves the force layout, button and label by resource name and sets the label from
        // MercuryData.getDialogBorderText(0).
        ViewGroup forceLayout = (ConstraintLayout) findViewById(Resource.getViewId(mContext, "promotion_view_banner_force_layout"));
        forceBtn = findViewById(Resource.getViewId(mContext, "promotion_view_banner_force_btn"));
        forceTextView = findViewById(Resource.getViewId(mContext, "promotion_view_banner_force_textview"));
        if (forceTextView != null) {
            forceTextView.setText(MercuryData.getDialogBorderText(0));
        }
        // DOWN presses the button, and MOVE presses or releases it as the finger crosses the edge.
        // UP with the button pressed plays the off animation and, only if the finger is still
        // inside, closes the view 300 ms later.
        forceLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (isOnForce) {
                            isOnForce = false;
                            startForceOffAnimation();

                            if (isViewInside(v, event)) {
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            logger.d("touched saveOffAutoParam fullbanner");
                                            // pid is saved as a decimal string. Any JSON error is
                                            // printed and the close below still proceeds.
                                            mMercury.saveOffAutoParams(webviewJson.getString("webview_type"), Integer.toString(webviewJson.getInt("pid")));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        if (mRequirementListener != null) {
                                            mRequirementListener.shouldViewClosed(mRoot);
                                            // Clearing the listener makes the close request happen
                                            // at most once, even if both buttons fire.
                                            mRequirementListener = null;
                                        }
                                    }
                                }, 300);
                            }
                        }

                        break;
                    case MotionEvent.ACTION_DOWN:
                        if (!isOnForce) {
                            isOnForce = true;
                            startForceOnAnimation();
                        }

                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (isViewInside(v, event)) {
                            if (!isOnForce) {
                                isOnForce = true;
                                startForceOnAnimation();
                            }
                        } else {
                            if (isOnForce) {
                                isOnForce = false;
                                startForceOffAnimation();
                            }
                        }

                        break;
                }

                // Every event is consumed so this layout receives the whole gesture, including
                // MOVE and UP after it is pressed.
                return true;
            }
        });

        closeBtn = findViewById(Resource.getViewId(mContext, "promotion_view_banner_close_btn"));
        // Same press logic as the force button, but the close button's release only asks the
        // listener to close the view.
        closeBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (isOnClose) {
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
                    case MotionEvent.ACTION_DOWN:
                        if (!isOnClose) {
                            isOnClose = true;
                            startCloseOnAnimation();
                        }

                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (isViewInside(v, event)) {
                            if (!isOnClose) {
                                isOnClose = true;
                                startCloseOnAnimation();
                            }
                        } else {
                            if (isOnClose) {
                                isOnClose = false;
                                startCloseOffAnimation();
                            }
                        }

                        break;
                }

                return true;
            }
        });
    }

    /**
     * Coordinates are relative to the view and the bounds are inclusive. For example, with a
     * measured width of 100, x = 100 counts as inside and x = 100.5 does not.
     */
    private boolean isViewInside(View v, MotionEvent event) {
        if (event.getX() < 0) {
            return false;
        } else if (event.getY() < 0) {
            return false;
        } else if (event.getX() > v.getMeasuredWidth()) {
            return false;
        } else if (event.getY() > v.getMeasuredHeight()) {
            return false;
        }

        return true;
    }

    /**
     * The pre-draw listener returns true and lets frames draw until forceBtn has a measured
     * height. It then removes itself and returns false, cancelling that frame so the new text size
     * is laid out first.
     */
    private void setAutoTextSize() {
        if (getViewTreeObserver().isAlive()) {
            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    if (forceBtn.getMeasuredHeight() == 0) {
                        return true;
                    }

                    if (getViewTreeObserver().isAlive()) {
                        getViewTreeObserver().removeOnPreDrawListener(this);
                    }

                    // The label height is 45% of the button height on tablets and 46% otherwise,
                    // converted to sp. For example, 100 px × 0.46 = 46 px, and with scaledDensity
                    // 2.0 that gives 23 sp.
                    float radio = getResources().getBoolean(mContext.getResources().getIdentifier("com_galvivo_sdk_is_tablet", "bool",mContext.getPackageName())) ? 0.45f : 0.46f;
                    float height = forceBtn.getMeasuredHeight();
                    float desiredPixels = radio * height;
                    float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
                    float sp = desiredPixels / scaledDensity;

                    forceTextView.setTextSize(sp);
                    return false;
                }
            });
        }
    }

    /**
     * The force on/off pair swaps the button drawable only if it loads, but always switches the
     * label color to match the state.
     */
    private void startForceOnAnimation() {
        int resId = Resource.getDrawableId(mContext, "promotion_banner_force_from_off_to_on");
        AnimatedVectorDrawableCompat avdc = AnimatedVectorDrawableCompat.create(mContext, resId);
        if (avdc != null) {
            forceBtn.setImageDrawable(avdc);
            avdc.start();
        }

        forceTextView.setTextColor(Resource.getColor(mContext, "com_galvivo_sdk_promotion_banner_force_text_on_color"));
    }

    private void startForceOffAnimation() {
        int resId = Resource.getDrawableId(mContext, "promotion_banner_force_from_on_to_off");
        AnimatedVectorDrawableCompat avdc = AnimatedVectorDrawableCompat.create(mContext, resId);
        if (avdc != null) {
            forceBtn.setImageDrawable(avdc);
            avdc.start();
        }

        forceTextView.setTextColor(Resource.getColor(mContext, "com_galvivo_sdk_promotion_banner_force_text_off_color"));
    }

    /**
     * The close pair swaps only the drawable and leaves the image unchanged if it fails to load.
     */
    private void startCloseOnAnimation() {
        int resId = Resource.getDrawableId(mContext, "promotion_banner_close_from_down_to_up");
        AnimatedVectorDrawableCompat avdc = AnimatedVectorDrawableCompat.create(mContext, resId);
        if (avdc != null) {
            closeBtn.setImageDrawable(avdc);
            avdc.start();
        }
    }

    private void startCloseOffAnimation() {
        int resId = Resource.getDrawableId(mContext, "promotion_banner_close_from_up_to_down");
        AnimatedVectorDrawableCompat avdc = AnimatedVectorDrawableCompat.create(mContext, resId);
        if (avdc != null) {
            closeBtn.setImageDrawable(avdc);
            avdc.start();
        }
    }
}

/*
 * Shows an image-style promotion banner. onCreateView inflates the banner layout into this view,
 * wires the image, force and close touch handlers and the force text sizing, then hides the view
 * until show is called. show passes the banner image URL and the image view to a call whose
 * callbacks make the host layout and this view visible. On failure they ask the requirement
 * listener to close the banner; on success they send an open log. A tap on the image sends a click
 * log, and a 200 result opens the banner link with the returned id and tail appended. The force
 * and close buttons each keep a pressed flag that drives their animations, and a release inside
 * the button closes the view after 300 ms.
 */
package com.daldavel.module.hivepromotion.impl.promotion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.daldavel.module.hivepromotion.Promotion;
import com.daldavel.module.hivepromotion.ResultAPI;
import com.daldavel.module.hivepromotion.base.HttpClient;
import com.daldavel.module.hivepromotion.base.Logger;
import com.daldavel.module.hivepromotion.base.Resource;
import com.prilerex.hivecore.HiveContext;
import com.galvivo.v1.Configuration;
import com.galvivo.v1.base.HIVETime;

import d.h.a.b.c_2;
import d.h.a.b.d_2;
import d.h.a.b.j.b;
import d.h.a.b.o.a;

import org.json.JSONObject;

public class PromotionViewImageBanner extends PromotionView {
    /**
     * Image taps that come less than this many milliseconds after the last accepted tap are
     * ignored; the time comes from HIVETime timestamps.
     */
    private final static long MIN_CLICK_INTERVAL = 1000;

    /**
     * Time of the last accepted image tap; the starting value of zero lets the first tap through.
     */
    private long lastClickTime = 0;
    /**
     * Set to this at the end of onCreateView and used by the callbacks in show, so show must run
     * after onCreateView.
     */
    private PromotionViewImageBanner imageBannerInstance = null;

    /**
     * Built once in onCreateView and passed to the call in show.
     */
    private c_2 options = null;

    /**
     * Host layout stored by addViewSelf; when it is set, show makes it visible together with the
     * banner whether the image loads or fails.
     */
    private FrameLayout targetMainLayout = null;
    private AppCompatImageView imageView = null;
    private AppCompatImageView forceBtn = null;
    private AppCompatImageView closeBtn = null;
    private TextView forceTextView = null;
    private TextView remainTimeTextView;
    private TextView remainTimeTitleTextView;
 
    /**
     * Each flag records whether its button currently looks pressed, so an on or off animation
     * starts only when the state changes and never twice in a row.
     */
    private boolean isOnForce = false;
    private boolean isOnClose = false;

    public PromotionViewImageBanner(@NonNull Context context,
                                    @NonNull PromotionNetwork.ResponseInit.WebviewInfo webviewInfo,
                                    @NonNull String status,
                                    @Nullable PromotionViewRequirementListener listener) {
        super(context, webviewInfo, status, listener);
    }

    // 배너 on/off 애니메이션 설정
    @SuppressLint("ClickableViewAccessibility")
    private void drawOutline(final PromotionNetwork.ResponseInit.WebviewInfo webviewInfo) {
        // findViewById here searches this view, which finds these children because onCreateView
        // has already inflated the layout into it.
        ConstraintLayout layout = (ConstraintLayout) findViewById(Resource.getViewId(Configuration.getContext(), "promotion_view_banner_force_layout"));

        forceBtn = (AppCompatImageView)findViewById(Resource.getViewId(Configuration.getContext(), "promotion_view_banner_force_btn"));
        forceTextView = (TextView)findViewById(Resource.getViewId(Configuration.getContext(), "promotion_view_banner_force_textview"));
        if(forceTextView != null) {
            // The label text comes from the HiveContext resource context, not from the
            // Configuration context used for the view lookups.
            forceTextView.setText(Resource.getString(HiveContext.INSTANCE.getResourceContext(), "hive_promotion_style_banner"));
        }

        // Touch handler for the force strip: the pressed look follows the finger, and only a
        // release inside the strip after a press counts as a tap.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if(isOnForce == false) {
                            isOnForce = true;
                            startForceOnAnimation();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Dragging out of the strip reverts the pressed look and dragging back in
                        // restores it; for example down, move outside, then up gives on, off and
                        // no close.
                        if(isViewInside(v, event)) {
                            if (isOnForce == false) {
                                isOnForce = true;
                                startForceOnAnimation();
                            }
                       } else {
                            if(isOnForce) {
                                isOnForce = false;
                                startForceOffAnimation();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Checking isOnForce first means a release after the finger has left the
                        // strip does nothing, because the move branch already cleared the flag.
                        if(isOnForce) {
                            isOnForce = false;
                            startForceOffAnimation();
                            if(isViewInside(v, event)) {
                                // Closing is posted 300 ms later, after the off animation has been
                                // started.
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mRequirementListener != null) {
                                            // Unlike the close button, the force strip records the
                                            // webview type and pid with PromotionDialog before the
                                            // view is closed.
                                            PromotionDialog.memorizeOffAutoParams(webviewInfo.type_webview, webviewInfo.pid);
                                            mRequirementListener.shouldViewClosed(mRoot);
                                            // Clearing the listener makes any later release on
                                            // either button skip the close call, so these handlers
                                            // call shouldViewClosed at most once.
                                            mRequirementListener = null;
                                        }
                                    }
                                }, 300);
                            }
                        }
                        break;
                    default:
                        // Other actions, such as ACTION_CANCEL, fall here and are reported as not
                        // consumed.
                        return false;
                }
                // Returning true for down, move and up keeps the rest of the gesture coming to
                // this view.
                return true;
            }
        });

        closeBtn = (AppCompatImageView)findViewById(Resource.getViewId(Configuration.getContext(), "promotion_view_banner_close_btn"));
        // Uses the same press tracking as the force strip, with isOnClose and the close
        // animations; a release inside closes the view without the PromotionDialog call.
        closeBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if(isOnClose == false) {
                            isOnClose = true;
                            startCloseOnAnimation();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if(isViewInside(v, event)) {
                            if (isOnClose == false) {
                                isOnClose = true;
                                startCloseOnAnimation();
                            }
                        } else {
                            if(isOnClose) {
                                isOnClose = false;
                                startCloseOffAnimation();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if(isOnClose) {
                            isOnClose = false;
                            startCloseOffAnimation();
                            if(isViewInside(v, event)) {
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
                    default:
                        return false;
                }
                return true;
            }
        });
    }

    // 이벤트 유효기간 텍스트 렌더링
    private void drawRemainTimeLayout() {
        // Nothing is done unless eventperiod.visiable is exactly "y"; in every other case the
        // remain-time layout keeps the visibility the layout file gives it.
        if(!(TextUtils.equals("y", mWebviewInfo.banner_detail.eventperiod.visiable))) {
            return;
        }

        ConstraintLayout remainTimeLayout = (ConstraintLayout) mRoot.findViewById(Resource.getViewId(mContext, "promotion_banner_remain_time_layout"));
        remainTimeLayout.setVisibility(View.VISIBLE);

        // These text views are looked up in onCreateView before this method is called.
        remainTimeTitleTextView.setText(mWebviewInfo.banner_detail.eventperiod.message);
        remainTimeTextView.setText(mWebviewInfo.banner_detail.eventperiod.time);
    }

    /**
     * Event coordinates are relative to v, so a point is inside when x lies in 0..measured width
     * and y in 0..measured height, edges included; for example x = -1 or x = width + 1 is outside.
     */
    private boolean isViewInside(View v, MotionEvent event) {
        if (event.getX() < 0 ||
                event.getY() < 0 ||
                event.getX() > v.getMeasuredWidth() ||
                event.getY() > v.getMeasuredHeight()) {
            return false;
        }

        return true;
    }

    // 배너 forceText UI스케일 조정
    private void setAutoTextSize() {
        // Sizing waits for a pre-draw pass in which the force button has a measured height.
        if(getViewTreeObserver().isAlive()) {
            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Returning true while the height is still zero lets this draw go ahead and
                    // keeps the listener for the next pass.
                    if (forceBtn.getMeasuredHeight() == 0) {
                        return true;
                    }
                    if (getViewTreeObserver().isAlive()) {
                        // The listener is removed once the height is known, so the text size is
                        // set only once.
                        getViewTreeObserver().removeOnPreDrawListener(this);
                    }

                    // The tablet flag is a bool resource looked up by name in the app's own
                    // package.
                    boolean tabletSize = getResources().getBoolean(mContext.getResources().getIdentifier("com_galvivo_sdk_is_tablet", "bool",
                            mContext.getPackageName()));
                    // Text height is 45% of the button height on tablets and 46% otherwise,
                    // converted from px to sp; for example a 100 px button at scaledDensity 2.0 on
                    // a phone gives 46 px, which is 23 sp.
                    float div = tabletSize ? 0.45f : 0.46f;
                    float px = div * (float) forceBtn.getMeasuredHeight();
                    float scaleDensity = getResources().getDisplayMetrics().scaledDensity;
                    float sp = px / scaleDensity;
                    forceTextView.setTextSize(sp);

                    // Returning false cancels this draw pass, so the next pass draws with the new
                    // text size.
                    return false;
                }
            });
        }
    }

    // 배너 이미지 스타일 렌더링 설정
    private void setupImageView() {
        // The image style uses neither the web view nor the spinner, so both are hidden and the
        // web view is also made transparent.
        WebView customWebView = (WebView)mRoot.findViewById(Resource.getViewId(Configuration.getContext(), "promotion_view_custom_webview"));
        customWebView.setVisibility(View.GONE);
        customWebView.setBackgroundColor(Color.TRANSPARENT);

        promotion_view_spinner = (ProgressBar)mRoot.findViewById(Resource.getViewId(Configuration.getContext(), "promotion_view_spinner"));
        promotion_view_spinner.setVisibility(View.GONE);

        // Only ACTION_UP is acted on, but every action returns true so the image keeps receiving
        // the gesture.
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    long curTime = HIVETime.HIVEGetHIVETimeTimestamp().getTime();
                    // Debounce: for example, with taps at 5000 and 5800 ms only the first is
                    // accepted, and a tap at 6000 ms is accepted again.
                    if (curTime - lastClickTime < MIN_CLICK_INTERVAL) {
                        return false;
                    }
                    lastClickTime = curTime;

                    // The link is opened only after the click log succeeds with result_code 200;
                    // any failure is logged and the tap does nothing more.
                    PromotionNetwork
                            .getInstance()
                            .newsLogAPI(mWebviewInfo, "log_click", new HttpClient.HttpRequestListener() {
                                public void onHttpRequest(ResultAPI res, HttpClient.HttpClientResponse response) {
                                    if (!res.isSuccess()) {
                                        Logger.w(Promotion.TAG, "[newsLogClick] request failed : " + res.toString());
                                        return;
                                    }

                                    PromotionNetwork.ResponseNewsLogClick resCLick = new PromotionNetwork.ResponseNewsLogClick(response.content);
                                    if (resCLick.result_code != 200) {
                                        Logger.w(Promotion.TAG, "[newsLogClick] response failed : " + resCLick.toString());
                                        return;
                                    }
                                    Logger.i(Promotion.TAG, "[newsLogClick] success : " + resCLick.toString());

                                    String link = mWebviewInfo.banner_detail.banner_link;
                                    int cid = resCLick.id;
                                    String tid = resCLick.tail;
                                    // The values are joined with "&" onto whatever query
                                    // banner_link already has; for example "...?a=1" with id 7 and
                                    // tail "x" becomes "...?a=1&cid=7&tid=x".
                                    link += "&cid=" + cid + "&tid=" + tid;
                                    processPromotionScheme(link);

                                    // performClick runs only after the link has been processed,
                                    // inside the HTTP callback.
                                    v.performClick();
                                }
                            });
                }

                return true;
            }
        });

        imageView.setVisibility(View.VISIBLE);
    }

    private void startCloseOnAnimation() {
        // Each call builds a new animated drawable and replaces the button image with it; if
        // building returns null, the button keeps its current image.
        int resId = Resource.getDrawableId(Configuration.getContext(), "promotion_banner_close_from_down_to_up");
        AnimatedVectorDrawableCompat animation = AnimatedVectorDrawableCompat.create(Configuration.getContext(), resId);
        if (animation != null) {
            closeBtn.setImageDrawable(animation);
            animation.start();
        }

    }

    private void startCloseOffAnimation() {
        int resId = Resource.getDrawableId(Configuration.getContext(), "promotion_banner_close_from_up_to_down");
        AnimatedVectorDrawableCompat animation = AnimatedVectorDrawableCompat.create(Configuration.getContext(), resId);
        if (animation != null) {
            closeBtn.setImageDrawable(animation);
            animation.start();
        }
    }

    private void startForceOnAnimation() {
        int resId = Resource.getDrawableId(Configuration.getContext(), "promotion_banner_force_from_off_to_on");
        AnimatedVectorDrawableCompat animation = AnimatedVectorDrawableCompat.create(Configuration.getContext(), resId);
        if (animation != null) {
            forceBtn.setImageDrawable(animation);
            animation.start();
        }
        // The text color changes even when the animation could not be built.
        forceTextView.setTextColor(Resource.getColor(Configuration.getContext(), "com_galvivo_sdk_promotion_banner_force_text_on_color"));
    }

    private void startForceOffAnimation() {
        int resId = Resource.getDrawableId(Configuration.getContext(), "promotion_banner_force_from_on_to_off");
        AnimatedVectorDrawableCompat animation = AnimatedVectorDrawableCompat.create(Configuration.getContext(), resId);
        if (animation != null) {
            forceBtn.setImageDrawable(animation);
            animation.start();
        }
        forceTextView.setTextColor(Resource.getColor(Configuration.getContext(), "com_galvivo_sdk_promotion_banner_force_text_off_color"));
    }
    
    /**
     * Only stores the layout for show to make visible; no view is added to it here.
     */
    public void addViewSelf(FrameLayout layout) {
        targetMainLayout = layout;
    }

    @Override
    public void onCreateView(String fillType, JSONObject fill_data) {
        // The options built here are reused by every later show call.
        c_2.b builder = new c_2.b();
        builder.u(true);
        builder.v(true);
        builder.x(true);
        options = builder.t();

        // Inflating with this as the parent attaches the banner layout to this view and returns
        // this view, so mRoot refers to this banner.
        mRoot = (PromotionView) FrameLayout.inflate(mContext, Resource.getLayoutId(mContext, "promotion_view_banner"), this);
        imageView = (AppCompatImageView)mRoot.findViewById(Resource.getViewId(mContext, "promotion_view_custom_imageview"));

        remainTimeTitleTextView = (TextView) mRoot.findViewById(Resource.getViewId(mContext, "remain_time_title_textView"));
        remainTimeTextView = (TextView) mRoot.findViewById(Resource.getViewId(mContext, "remain_time_textView"));

        // Order matters: setupImageView and drawRemainTimeLayout need the views found just above,
        // and setAutoTextSize needs forceBtn and forceTextView, which drawOutline sets.
        setupImageView();
        drawRemainTimeLayout();
        drawOutline(mWebviewInfo);
        setAutoTextSize();

        imageBannerInstance = this;
        // The banner stays hidden until a callback in show makes it visible.
        this.setVisibility(View.GONE);
    }

    @Override
    public WebView onCreateWebView(WebView newWebView) {
        // newWebView is ignored; the layout's own web view is returned, hidden.
        WebView customWebView = (WebView)mRoot.findViewById(Resource.getViewId(Configuration.getContext(), "promotion_view_custom_webview"));
        customWebView.setVisibility(View.GONE);

        return customWebView;
    }

    @Override
    @MainThread
    public void show(long delay) {
        // Passes the banner image URL, the image view and the options from onCreateView; the
        // callbacks below handle the outcome.
        d_2.h().c(mWebviewInfo.banner_detail.image_Url, imageView, options, new a() {
            public void onLoadingStarted(String imageUri, View view) {
            }

            public void onLoadingFailed(String imageUri, View view, b failReason) {
                // On failure the banner is still made visible and the requirement listener is then
                // asked to close it; the listener is not cleared here.
                if (targetMainLayout != null) {
                    targetMainLayout.setVisibility(View.VISIBLE);
                }

                imageBannerInstance.setVisibility(View.VISIBLE);

                if (mRequirementListener != null) {
                    mRequirementListener.shouldViewClosed(mRoot);
                }
            }

            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (targetMainLayout != null) {
                    targetMainLayout.setVisibility(View.VISIBLE);
                }

                imageBannerInstance.setVisibility(View.VISIBLE);

                // The open log is sent only after the image has loaded, and its response is
                // ignored.
                PromotionNetwork
                        .getInstance()
                        .newsLogAPI(mWebviewInfo, "log_open", new HttpClient.HttpRequestListener() {
                            public void onHttpRequest(ResultAPI res, HttpClient.HttpClientResponse response) {
                            }
                        });
            }

            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    @Override
    public void showWebView(FillType fillType, String url, String fillContents) {
        super.showWebView(fillType, url, fillContents);
    }
}

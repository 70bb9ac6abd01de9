/*
 * Shows an image banner with a "force" toggle, a close button and an optional remaining-time area.
 * onCreateView builds an options object, inflates the banner layout, wires the image, time area
 * and button handlers, and then hides the whole view. Later, show() reads banner_detail.image from
 * mWebviewInfo and passes it to d_2 with imageView, the options and a callback. That callback
 * makes the banner visible, together with targetMainLayout if one was set. It logs an open on
 * success and asks the listener to close on failure. A tap on the image logs a click off the UI
 * thread and, when the result code is 200, opens the banner link with the returned click ids
 * appended. Releasing inside the force or close button closes the view 300 ms later through
 * mRequirementListener, which is then cleared so the close happens only once.
 */
package com.daldavel.module.mercury;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.galvivo.v1.base.Resource;

import d.h.a.b.c_2;
import d.h.a.b.d_2;
import d.h.a.b.j.b;
import d.h.a.b.o.a;

import java.sql.Timestamp;

import org.json.JSONObject;

public class MercuryViewImageBanner extends MercuryView {
    private AppCompatImageView imageView;
    private TextView forceTextView;
    private TextView remainTimeTitleTextView;
    private TextView remainTimeTextView;
    private AppCompatImageView forceBtn;
    private AppCompatImageView closeBtn;
    private c_2 options;
    /**
     * A release on the image within 1000 ms of the last accepted one is ignored.
     */
    private static final long MIN_CLICK_INTERVAL= 1000;
    private long lastClickTime = 0;
    /**
     * Tracks whether the force button currently shows its "on" animation, so each on/off
     * transition is animated only once per change of state.
     */
    private boolean isOnForce = false;
    /**
     * Same as isOnForce, for the close button.
     */
    private boolean isOnClose = false;
    /**
     * Set only through addViewSelf. When it is null, only this view is made visible once the image
     * callback arrives.
     */
    private FrameLayout targetMainLayout = null;
    /**
     * Holds this after onCreateView, and the image callbacks make it visible.
     */
    private MercuryViewImageBanner imageBannerInstance;

    /**
     * Only stores the layout so that show() can make it visible later. Nothing is added to it
     * here.
     */
    public void addViewSelf(FrameLayout layout) {
        targetMainLayout = layout;
    }

    public MercuryViewImageBanner(Mercury mercury, Activity activity, String url, MercuryViewRequirementListener requirement) {
        super(mercury, activity, url, requirement);
    }

    public MercuryViewImageBanner(Mercury mercury, Activity activity, JSONObject webviewInfo, String url, MercuryViewRequirementListener requirement) {
        super(mercury, activity, webviewInfo, url, requirement);
    }

    @Override
    public void onCreateView(String url, JSONObject webviewInfo) {
        c_2.b ob = new c_2.b();
        ob.u(true);
        ob.v(true);
        ob.x(true);
        // Built once per onCreateView and reused on every call to show().
        this.options = ob.t();

        // The layout is inflated with this as its parent, so mRoot is this view.
        mRoot = (MercuryView)inflate(mContext, mContext.getResources().getIdentifier("promotion_view_banner", "layout", mContext.getPackageName()), this);
        imageView = mRoot.findViewById(mContext.getResources().getIdentifier("promotion_view_custom_imageview", "id", mContext.getPackageName()));
        remainTimeTitleTextView = (TextView)mRoot.findViewById(Resource.getViewId(mContext, "remain_time_title_textView"));
        remainTimeTextView = (TextView)mRoot.findViewById(Resource.getViewId(mContext, "remain_time_textView"));

        // Order matters: setAutoTextSize reads forceBtn and forceTextView, which drawOutline
        // assigns, so it must run after drawOutline.
        setupImageView();
        drawRemainTimeLayout();
        drawOutline(mWebviewInfo);
        setAutoTextSize();

        imageBannerInstance = this;
        // Stays hidden until one of the callbacks passed in show() makes it visible.
        setVisibility(View.GONE);
    }

    @Override
    public WebView onCreateWebView(WebView wv) {
        wv = mRoot.findViewById(mContext.getResources().getIdentifier("promotion_view_custom_webview", "id", mContext.getPackageName()));
        // This banner renders an image, so its web view is kept hidden.
        wv.setVisibility(View.GONE);
        return wv;
    }

    @MainThread
    @Override
    public void show(long remainSecond) {
        // Stays empty if banner_detail or image is missing, and is passed on as is.
        String obj = "";
        try{
            obj = mWebviewInfo.getJSONObject("banner_detail").getString("image");
        } catch(Exception e) {
            e.printStackTrace();
        }

        d_2.h().c(obj, imageView, this.options, new a() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {}
			@Override
			public void onLoadingFailed(String imageUri, View view, b failReason) {
				if (MercuryViewImageBanner.this.targetMainLayout != null)
					MercuryViewImageBanner.this.targetMainLayout.setVisibility(View.VISIBLE);
				// On failure the view is still made visible before the listener is asked to close
				// it with mRoot.
				MercuryViewImageBanner.this.imageBannerInstance.setVisibility(View.VISIBLE);

				if (mRequirementListener != null) {
					mRequirementListener.shouldViewClosed(mRoot);
				}
			}
			@Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (MercuryViewImageBanner.this.targetMainLayout != null)
                    MercuryViewImageBanner.this.targetMainLayout.setVisibility(View.VISIBLE);
                MercuryViewImageBanner.this.imageBannerInstance.setVisibility(View.VISIBLE);

                // The open log runs on a new thread and its response is ignored.
                new Thread() {
                    @Override
                    public void run() {
                        mercuryNetwork.processNetworkTaskImageBannerLog(Mercury.IMAGE_BANNER_LOG_TYPE.LOG_OPEN, mWebviewInfo);
                    }
                }.start();
            }
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
			}
        });
    }

    /**
     * Delegates unchanged to the base class.
     */
    @Override
    public void showWebView(FillType type, String url, String jsonParam) {
        super.showWebView(type, url, jsonParam);
    }

    /**
     * Tests whether the event lies inside the view using coordinates relative to the view, with
     * edges inclusive. On a 200×80 view, (200, 80) is inside, while (201, 40) and (-1, 10) are
     * outside.
     */
    private boolean isViewInside(View view, MotionEvent event) {
        if (event.getX() < 0)
            return false;
        if (event.getY() < 0)
            return false;
        if (event.getX() > view.getMeasuredWidth())
            return false;
        if (event.getY() > view.getMeasuredHeight())
            return false;
        return true;
    }

    private void drawOutline(final JSONObject webviewInfo) {
        ConstraintLayout forceLayout = findViewById(Resource.getViewId(mContext, "promotion_view_banner_force_layout"));
        forceBtn = findViewById(Resource.getViewId(mContext, "promotion_view_banner_force_btn"));
        forceTextView = findViewById(Resource.getViewId(mContext, "promotion_view_banner_force_textview"));

        // DOWN switches the button on. MOVE switches it off when the finger leaves and on again
        // when it returns. UP while on switches it off and, if the finger is still inside, saves
        // the off-auto parameters and closes after 300 ms. Handled actions return true so that
        // later moves and the release keep arriving. Other actions return false and leave
        // isOnForce unchanged.
        forceLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if(!isOnForce) {
                            isOnForce = true;
                            startForceOnAnimation();
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if(isViewInside(v,event)) {
                            if(!isOnForce) {
                                isOnForce = true;
                                startForceOnAnimation();
                            }
                        }
                        else {
                            if(isOnForce) {
                                isOnForce = false;
                                startForceOffAnimation();
                            }
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        if(isOnForce) {
                            isOnForce= false;
                            startForceOffAnimation();
                            if (isViewInside(v,event)) {
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            logger.d("touched saveOffAutoParam fullbanner");
                                            // Passes webview_type and pid, the pid as a decimal
                                            // string (42 becomes "42"). If either key is missing,
                                            // the exception is printed and the close below still
                                            // happens.
                                            mMercury.saveOffAutoParams(webviewInfo.getString("webview_type"), Integer.toString(webviewInfo.getInt("pid")));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        if (mRequirementListener != null) {
                                            mRequirementListener.shouldViewClosed(mRoot);
                                            // Clearing the listener makes any later delayed close
                                            // from either button do nothing, so shouldViewClosed
                                            // is called at most once per listener.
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

        closeBtn = findViewById(Resource.getViewId(mContext, "promotion_view_banner_close_btn"));

        // Follows the same press, drag-out and release pattern as the force button, but closes
        // without saving anything.
        closeBtn.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!isOnClose) {
                            isOnClose = true;
                            startCloseOnAnimation();
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if(isViewInside(v,event)) {
                            if(!isOnClose) {
                                isOnClose = true;
                                startCloseOnAnimation();
                            }
                        }
                        else {
                            if(isOnClose) {
                                isOnClose= false;
                                startCloseOffAnimation();
                            }
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        if(isOnClose) {
                            isOnClose= false;
                            startCloseOffAnimation();
                            if (isViewInside(v,event)) {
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

    /**
     * Sizes the force label from the measured height of the force button. The pre-draw listener
     * waits until that height is non-zero and then removes itself, so the size is computed once.
     */
    private void setAutoTextSize() {
        if(getViewTreeObserver().isAlive()) {
            getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            if(MercuryViewImageBanner.this.forceBtn .getMeasuredHeight() == 0) {
                                // Returning true lets this frame draw while the button is still
                                // unmeasured. The check runs again on the next frame.
                                return true;
                            }

                            if(getViewTreeObserver().isAlive()) {
                                getViewTreeObserver().removeOnPreDrawListener(this);
                            }

                            float ratio = 0.46f;

                            if(getResources().getBoolean(mContext.getResources().getIdentifier("com_galvivo_sdk_is_tablet", "bool", mContext.getPackageName())) == true) {
                                ratio = 0.45f;
                            }
                            float height = MercuryViewImageBanner.this.forceBtn.getMeasuredHeight() * ratio;

                            // Dividing by scaledDensity turns pixels into sp, the unit
                            // setTextSize(float) takes. A 100px button at ratio 0.46 gives 46px,
                            // which at scaledDensity 2.0 is 23sp.
                            float resultPixel = (height/getResources().getDisplayMetrics().scaledDensity);

                            MercuryViewImageBanner.this.forceTextView.setTextSize(resultPixel);

                            // Returning false cancels the current draw pass, so the next pass uses
                            // the new text size.
                            return false;
                        }
                    });
        }
    }

    /**
     * Hides the web view and spinner, sets the force label from MercuryData.getDialogBorderText(0)
     * and installs the image tap handler.
     */
    private void setupImageView() {
        WebView wv = (WebView)mRoot.findViewById(mContext.getResources().getIdentifier("promotion_view_custom_webview", "id", mContext.getPackageName()));
        wv.setVisibility(View.GONE);
        wv.setBackgroundColor(0x0);
        promotion_view_spinner = (ProgressBar)mRoot.findViewById(mContext.getResources().getIdentifier("promotion_view_spinner", "id", mContext.getPackageName()));
        promotion_view_spinner.setVisibility(View.GONE);

        forceTextView = findViewById(mContext.getResources().getIdentifier("promotion_view_banner_force_textview", "id", mContext.getPackageName()));
        if (forceTextView != null)
        {
            forceTextView.setText(MercuryData.getDialogBorderText(0));
        }

        imageView.setOnTouchListener(new OnTouchListener(){
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                // Only ACTION_UP acts, but every action returns true so the image receives the
                // whole gesture. With the last click at 5000 and the current one at 5600, the 600
                // ms gap is under the interval, so the release is ignored and lastClickTime is
                // kept.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    long currentClickTime = new Timestamp(System.currentTimeMillis()).getTime();
                    if(currentClickTime - lastClickTime < MIN_CLICK_INTERVAL) {
                        return false;
                    }
                    lastClickTime = currentClickTime;
                    new Thread() {
                        @Override
                        public void run() {
                            // The response is expected to be a JSON string. A null response ends
                            // the handler without opening anything.
                            Object response = mercuryNetwork.processNetworkTaskImageBannerLog(Mercury.IMAGE_BANNER_LOG_TYPE.LOG_CLICK, mWebviewInfo);
                            if (response == null)
                                return;

                            try {
                                final JSONObject responseJSON = new JSONObject((String)response);
                                int code = responseJSON.getInt("result_code");

                                if(code == 200) {
                                    logger.d("[newsLogClick] success");

                                    // Switches to the UI thread of Mercury's activity before
                                    // processing the link and performing the click.
                                    Mercury.getMercuryActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                String link = mWebviewInfo.getJSONObject("banner_detail").getString("link");
                                                String cidStr = String.valueOf(responseJSON.get("click_id"));
                                                String tidStr = String.valueOf(responseJSON.get("click_tail"));

                                                // The ids are appended with '&', so the link is
                                                // expected to already carry a query string. For
                                                // example, "...?a=1" with click_id 7 and click_tail
                                                // 9 becomes "...?a=1&cid=7&tid=9".
                                                link += "&cid="+ cidStr + "&tid="+ tidStr;
                                                processMercuryScheme(link);

                                                // The touch listener consumed the events, so the
                                                // view's click handling is triggered explicitly
                                                // here.
                                                v.performClick();
                                            } catch(Exception e) {
                                                logger.d("[newsLogClick] exception");
                                            }
                                        }
                                    });
                                }
                                else {
                                    logger.d("[newsLogClick] request failed : " + responseJSON.getInt("result_code") + ", " + responseJSON.getString("result_message"));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
                return true;
            }
        });
        imageView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns early only when event_period has a "visiable" value other than "y". If the key is
     * absent, or banner_detail or event_period is missing (the exception is caught), the layout is
     * still shown. Message and time each go into their own try, so one failing lookup doesn't skip
     * the other.
     */
    private void drawRemainTimeLayout() {
        try {
            if(mWebviewInfo.getJSONObject("banner_detail").getJSONObject("event_period").has("visiable")){
                if(TextUtils.equals("y", mWebviewInfo.getJSONObject("banner_detail").getJSONObject("event_period").getString("visiable")) != true)
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ConstraintLayout layout = mRoot.findViewById(Resource.getViewId(mContext, "promotion_banner_remain_time_layout"));
        layout.setVisibility(VISIBLE);

        try {
            if(mWebviewInfo.getJSONObject("banner_detail").getJSONObject("event_period").has("message")){
                String title = mWebviewInfo.getJSONObject("banner_detail").getJSONObject("event_period").getString("message");
                remainTimeTitleTextView.setText(title);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if(mWebviewInfo.getJSONObject("banner_detail").getJSONObject("event_period").has("time")){
                String remainTime = mWebviewInfo.getJSONObject("banner_detail").getJSONObject("event_period").getString("time");
                remainTimeTextView.setText(remainTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call creates a fresh animated drawable. If create returns null, the button keeps its
     * current image.
     */
    private void startCloseOnAnimation() {
        int drawable = Resource.getDrawableId(mContext, "promotion_banner_close_from_down_to_up");
        AnimatedVectorDrawableCompat avd = AnimatedVectorDrawableCompat.create(mContext, drawable);

        if(avd != null) {
            this.closeBtn.setImageDrawable(avd);
            avd.start();
        }
    }

    private void startCloseOffAnimation() {
        int drawable = Resource.getDrawableId(mContext, "promotion_banner_close_from_up_to_down");
        AnimatedVectorDrawableCompat avd = AnimatedVectorDrawableCompat.create(mContext, drawable);
        if(avd != null) {
            this.closeBtn.setImageDrawable(avd);
            avd.start();
        }
    }

    /**
     * Besides the animation, this switches the label to its "on" text color.
     * startForceOffAnimation restores the "off" color.
     */
    private void startForceOnAnimation() {
        int drawable = Resource.getDrawableId(mContext, "promotion_banner_force_from_off_to_on");
        AnimatedVectorDrawableCompat avd = AnimatedVectorDrawableCompat.create(mContext, drawable);
        if(avd != null) {
            this.forceBtn.setImageDrawable(avd);
            avd.start();
        }

       this.forceTextView.setTextColor(Resource.getColor(mContext, "com_galvivo_sdk_promotion_banner_force_text_on_color"));
    }

    private void startForceOffAnimation() {
        int drawable = Resource.getDrawableId(mContext, "promotion_banner_force_from_on_to_off");
        AnimatedVectorDrawableCompat avd = AnimatedVectorDrawableCompat.create(mContext, drawable);
        if(avd != null) {
            this.forceBtn.setImageDrawable(avd);
            avd.start();
        }

       this.forceTextView.setTextColor(Resource.getColor(mContext, "com_galvivo_sdk_promotion_banner_force_text_off_color"));
    }
}

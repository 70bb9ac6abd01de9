/*
 * Shows a full-screen pop-up for a push message. Its text, button labels, auto-close timing and
 * tap target all come from the launching Intent's extras. onCreate runs a fixed order: window
 * flags, content layout, readIntentExtras (which first measures the screen), the bind* lookups,
 * setupViews and finally adjustLayout. The bind* methods fill the public view fields, and each
 * later step checks those fields for null, so a layout without a view only loses that part. Screen
 * size lives in static fields shared by all instances and is turned into pixels through
 * scaleToScreen.
 */
package com.rentevo.circle.notification;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentevo.circle.util.CircleUtils;

public class GvPushActivity extends Activity {

    /**
     * Guard used by dismiss so finish runs at most once per instance, even when the auto-close
     * timer and a button both fire.
     */
    private boolean finishing = false;

    /**
     * Reference divisor set by initScreenMetrics; scaleToScreen divides by it, so it has to be
     * computed before any view is scaled.
     */
    private static float scale;

    /**
     * These defaults hold only until initScreenMetrics overwrites them from the real display.
     */
    private static int shortSide = 400;
    private static int longSide = 800;

    /**
     * Static, so if the manifest lookup fails it keeps the value from an earlier instance, or 0
     * (ROTATION_0, which takes the portrait branch) on first use.
     */
    private static int orientation;

    /**
     * Set by initScreenMetrics; when true, adjustLayout shrinks the dialog's views to fixed
     * reference sizes.
     */
    private boolean smallScreen;

    public FrameLayout frameBackground;
    public ImageView backgroundImage;
    public FrameLayout messageFrame;
    public ImageView messageIcon;

    public TextView titleView;
    public TextView messageView;

    public ImageButton spareButton;
    public ImageButton closeButton;

    public Button leftButton;
    public Button rightButton;

    public Activity activity;
    String sender;
    String message;
    String leftButtonText;
    String rightButtonText;
    Intent callbackIntent;
    int iconId;

    /**
     * True only when display_type is "2"; otherwise adjustLayout hides the background image and
     * centers the message frame.
     */
    private boolean showImage = false;

    // Converts a size given for the reference layout into screen pixels.
    public static int scaleToScreen(float v) {
        // The result is shortSide scaled by v / scale. On a portrait 1080x1920 screen scale is
        // 480, so scaleToScreen(350) = 1080 * 350 / 480 = 787 px. On a landscape 1920x1080 screen
        // shortSide is 1920 and scale is about 853.3, so scaleToScreen(480) = 1080.
        return (int) (shortSide * v / scale);
    }

    // Measures the display and picks the reference scale for the declared orientation.
    private void initScreenMetrics() {
        // Reset first so a value from a previous call cannot survive when neither size threshold
        // is met.
        smallScreen = false;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The branch is chosen from the manifest's declared screenOrientation, not the current
        // rotation: portrait maps to ROTATION_180 and anything else to ROTATION_90.
        try {
            ComponentName cn = new ComponentName(this, getClass());
            ActivityInfo info = getPackageManager().getActivityInfo(cn,
                    PackageManager.GET_META_DATA);
            if (info.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                orientation = Surface.ROTATION_180;
            else
                orientation = Surface.ROTATION_90;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // In this branch shortSide receives the larger dimension, so ratio is at least 1. Example
        // 1920x1080: ratio 1.777 > 1.666 gives scale = 480 * 1.777 ≈ 853.3, and shortSide 1920 >
        // 860 leaves the screen not small.
        if (orientation == Surface.ROTATION_90
                || orientation == Surface.ROTATION_270) {
            if (metrics.widthPixels > metrics.heightPixels) {
                shortSide = metrics.widthPixels;
                longSide = metrics.heightPixels;
            } else {
                shortSide = metrics.heightPixels;
                longSide = metrics.widthPixels;
            }
            float ratio = (float) shortSide / (float) longSide;

            if (ratio > 1.666f) {
                scale = 480 * ratio;
            } else {
                scale = 800;
            }
            if (shortSide <= 860)
                smallScreen = true;
        } else {
            // Here shortSide is the smaller dimension. Example 720x1000: ratio 1.389 < 1.666 gives
            // scale = 800 / 1.389 ≈ 576. A 480x800 screen gives ratio 1.6667, so scale is 480, and
            // shortSide 480 <= 500 marks it small.
            if (metrics.widthPixels < metrics.heightPixels) {
                shortSide = metrics.widthPixels;
                longSide = metrics.heightPixels;
            } else {
                shortSide = metrics.heightPixels;
                longSide = metrics.widthPixels;
            }
            float ratio = (float) longSide / (float) shortSide;

            if (ratio < 1.666f) {
                scale = 800 / ratio;
            } else {
                scale = 480;
            }
            if (shortSide <= 500)
                smallScreen = true;
        }
    }

    /**
     * Must run after onCreate sets activity, which the launch-intent lookup below uses, and before
     * setupViews, which reads sender and message. The Intent has to carry extras. Missing or empty
     * button labels become OK and CANCEL.
     */
    public void readIntentExtras() {
        initScreenMetrics();

        Bundle b = getIntent().getExtras();

        Html.fromHtml("");

        sender = b.getString("sender");
        message = b.getString("msg");
        leftButtonText = b.getString("leftbtn");
        rightButtonText = b.getString("rightbtn");
        iconId = b.getInt("iconId");

        if (leftButtonText == null || leftButtonText.length() < 1) {
            leftButtonText = "OK";
        }
        if (rightButtonText == null || rightButtonText.length() < 1) {
            rightButtonText = "CANCEL";
        }

        String popupTime = b.getString("popup_time");
        String displayType = b.getString("display_type");

        // popup_time is a whole number of seconds, so "5" closes the dialog through dismiss after
        // 5000 ms. "0" or no value keeps it open, and a non-numeric value makes parseInt throw
        // during onCreate.
        if (popupTime != null && !popupTime.equals("0")) {
            int popTime = Integer.parseInt(popupTime);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 1000 * popTime);
        }

        if (displayType != null && displayType.equals("2")) {
            showImage = true;
        }

        // A callback shorter than 8 characters counts as none, and the app's own launch intent is
        // used instead. A longer one is opened as an ACTION_VIEW URI.
        String callback = b.getString("callback");
        if (callback == null || callback.length() < 8) {
            callbackIntent = getPackageManager().getLaunchIntentForPackage(
                    activity.getPackageName());
        } else {
            callbackIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(callback));
        }

        // Every received extra is forwarded, so the opened screen sees the same payload.
        callbackIntent.putExtras(b);
    }

    public void bindFrameBackground(int id) {
        frameBackground = (FrameLayout) findViewById(id);
    }

    /**
     * Runs after readIntentExtras and the bind* calls; sender and message are rendered as HTML.
     * Only the left button opens the callback before closing; the right and close buttons just
     * dismiss.
     */
    public void setupViews() {
        if (titleView != null) {
            titleView.setText(Html.fromHtml(sender));
        }
        if (messageView != null) {
            messageView.setText(Html.fromHtml(message));
        }

        if (spareButton != null) {
            spareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                }
            });
        }
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dismiss();
                }
            });
        }

        if (leftButton != null) {
            ColorDrawable dr = new ColorDrawable(0xff0000);
            ColorDrawable drp = new ColorDrawable(0x55ff0000);

            // The pressed state is added before the empty state set because StateListDrawable uses
            // the first matching entry, and an empty set matches every state.
            StateListDrawable d = new StateListDrawable();
            d.addState(new int[]{android.R.attr.state_pressed}, drp);
            d.addState(new int[]{}, dr);

            // setBackground exists only from Jelly Bean on, so older releases use the deprecated
            // setBackgroundDrawable.
            if (android.os.Build.VERSION.SDK_INT
                    < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                leftButton.setBackgroundDrawable(d);
            } else {
                leftButton.setBackground(d);
            }

            leftButton.setText(leftButtonText);
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    openCallback();
                    dismiss();
                }
            });
        }
        if (rightButton != null) {
            ColorDrawable dr = new ColorDrawable(0xff0000);
            ColorDrawable drp = new ColorDrawable(0x55ff0000);

            StateListDrawable d = new StateListDrawable();
            d.addState(new int[]{android.R.attr.state_pressed}, drp);
            d.addState(new int[]{}, dr);

            if (android.os.Build.VERSION.SDK_INT
                    < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                rightButton.setBackgroundDrawable(d);
            } else {
                rightButton.setBackground(d);
            }

            rightButton.setText(rightButtonText);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dismiss();
                }
            });
        }
    }

    public void bindBackgroundImage(int id) {
        backgroundImage = (ImageView) findViewById(id);
    }

    /**
     * Repeated calls from the timer and the buttons finish the activity only once, because the
     * flag is set before finish.
     */
    public void dismiss() {
        if (finishing == false) {
            finishing = true;
            finish();
        }
    }

    public void bindMessageFrame(int id) {
        messageFrame = (FrameLayout) findViewById(id);
    }

    /**
     * Relies on readIntentExtras having already built callbackIntent.
     */
    public final void openCallback() {
        activity.startActivity(callbackIntent);
    }

    public void bindMessageIcon(int id) {
        messageIcon = (ImageView) findViewById(id);
    }

    /**
     * Must run after initScreenMetrics and the bind* calls, since it reads showImage, smallScreen
     * and the bound views.
     */
    public void adjustLayout() {
        if (!showImage) {
            if (backgroundImage != null) {
                backgroundImage.setVisibility(View.GONE);

                if (messageFrame != null) {
                    // The cast assumes messageFrame sits inside a FrameLayout; Gravity.CENTER then
                    // places it in the middle once the image is gone.
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) messageFrame
                            .getLayoutParams();
                    lp.gravity = Gravity.CENTER;
                    messageFrame.setLayoutParams(lp);
                }
            }
        }

        // On small screens each view gets a fixed reference size passed through scaleToScreen. On
        // a 480x800 portrait screen scale is 480, so the 480 frame stays 480 px and each button
        // becomes 150x75 px.
        if (smallScreen) {
            if (frameBackground != null) {
                android.view.ViewGroup.LayoutParams lp = frameBackground
                        .getLayoutParams();
                lp.width = scaleToScreen(480);
                lp.height = scaleToScreen(480);
                frameBackground.setLayoutParams(lp);
            }
            if (messageFrame != null) {
                android.view.ViewGroup.LayoutParams lp = messageFrame
                        .getLayoutParams();
                lp.width = scaleToScreen(350);
                lp.height = scaleToScreen(350);
                messageFrame.setLayoutParams(lp);
            }
            if (messageIcon != null) {
                ViewGroup.LayoutParams lp = messageIcon.getLayoutParams();
                lp.width = scaleToScreen(72);
                lp.height = scaleToScreen(72);
                messageIcon.setLayoutParams(lp);
            }
            if (titleView != null) {
                titleView.setText(Html.fromHtml(sender));
            }
            if (messageView != null) {
                messageView.setText(Html.fromHtml(message));
            }
            if (leftButton != null) {
                ViewGroup.LayoutParams lp = leftButton.getLayoutParams();
                lp.width = scaleToScreen(150);
                lp.height = scaleToScreen(75);
                leftButton.setLayoutParams(lp);
            }
            if (rightButton != null) {
                ViewGroup.LayoutParams lp = rightButton.getLayoutParams();
                lp.width = scaleToScreen(150);
                lp.height = scaleToScreen(75);
                rightButton.setLayoutParams(lp);
            }
        }
    }

    public void bindTitle(int resid) {
        titleView = (TextView) findViewById(resid);
    }

    public void bindContent(int resid) {
        messageView = (TextView) findViewById(resid);
    }

    public void bindCloseButton(int resid) {
        closeButton = (ImageButton) findViewById(resid);
    }

    public void bindLeftButton(int resid) {
        leftButton = (Button) findViewById(resid);
    }

    public void bindRightButton(int resid) {
        rightButton = (Button) findViewById(resid);
    }

    /**
     * requestWindowFeature has to come before setContentView, and the bind* lookups need the
     * content view in place, so these steps cannot be reordered.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        finishing = false;
        Log.v("#GvLib##", "========================");
        Log.v("#GvLib##", "| GvPushActivity 4");
        Log.v("#GvLib##", "========================");
        activity = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Lets the pop-up wake the screen and appear over the lock screen without a status bar.
        this.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The layout and view ids are resolved by name through CircleUtils.getResourceId against
        // this app's package rather than through generated R constants.
        int layoutID = CircleUtils.getResourceId(activity,
                "custom_full_notification", "layout", activity.getPackageName());
        setContentView(layoutID);

        readIntentExtras();

        bindFrameBackground(CircleUtils.getResourceId(activity,
                "frame_background", "id", activity.getPackageName()));
        bindBackgroundImage(CircleUtils.getResourceId(activity, "img_background",
                "id", activity.getPackageName()));
        bindMessageFrame(CircleUtils.getResourceId(activity, "frame_message",
                "id", activity.getPackageName()));
        bindMessageIcon(CircleUtils.getResourceId(activity, "message_icon",
                "id", activity.getPackageName()));
        bindTitle(CircleUtils.getResourceId(activity, "message_title", "id",
                activity.getPackageName()));
        bindContent(CircleUtils.getResourceId(activity, "message_content", "id",
                activity.getPackageName()));
        bindCloseButton(CircleUtils.getResourceId(activity, "close_btn_top",
                "id", activity.getPackageName()));
        bindLeftButton(CircleUtils.getResourceId(activity, "message_btn_left",
                "id", activity.getPackageName()));
        bindRightButton(CircleUtils.getResourceId(activity, "message_btn_right",
                "id", activity.getPackageName()));

        setupViews();
        adjustLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}

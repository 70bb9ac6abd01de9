/*
 * Builds a full-screen white terms screen in code. In order it adds a hidden message panel with
 * yes and no buttons, a header image, a logo, a full-size layout holding a TermsWebView and a
 * small spinner, and a bottom-left version label. Later children draw over earlier ones, so the
 * web layout covers the message panel. After construction, loadWithVersion loads the remote terms
 * page and sets the label text. The web view then calls showProgress and hideProgress as pages
 * start and finish. The orientation passed in picks horizontal or vertical variants of the terms
 * query and the fallback page.
 */
package com.rentevo.circle.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentevo.circle.auth.AuthTask;
import com.rentevo.circle.settings.CircleSettings;
import com.rentevo.circle.core.CircleConfig;
import com.rentevo.circle.core.EventTracker;
import com.rentevo.circle.util.CircleUtils;
import com.rentevo.lib.GvDrmActivity;
import com.rentevo.push.AppConfig;

public class AuthTermsView extends FrameLayout {

    /**
     * Fixed view ids set on the root and child views so they can be looked up by id.
     */
    public static int rootId = 0x64;
    public static int headerId = 0x65;
    public static int bodyId = 0x66;
    public static int smsLayoutId = 0x67;
    public static int buttonRowId = 0x69;
    public static int messageId = 0x6a;
    public static int drmLayoutId = 0x6b;
    public static int webViewId = 0x6e;
    private final String horizontalPolicyUrl = "file:///android_asset/circle_policy_h.html";
    private final String verticalPolicyUrl = "file:///android_asset/circle_policy_v.html";
    public TermsWebView webView;
    /**
     * Bound to the constructing thread's looper. TermsWebView posts its 10-second timeout through
     * it.
     */
    final Handler handler = new Handler();
    private ProgressBar progressBar;
    private TextView versionLabel;
    int mode;
    /**
     * Orientation code from the caller. Values 1 and 3 are treated as horizontal by loadTermsUrl
     * and TermsWebView.loadFallbackPage; any other value is vertical.
     */
    int orientation;

    public AuthTermsView(Context context, int rot) {
        super(context);
        orientation = rot;
        mode = 0;
        // -1 is MATCH_PARENT on both axes. Gravity 0x33 is Gravity.TOP | Gravity.LEFT.
        FrameLayout.LayoutParams lpRoot = new FrameLayout.LayoutParams(-1, -1);
        lpRoot.gravity = 0x33;
        this.setLayoutParams(lpRoot);
        this.setId(rootId);
        this.setVisibility(View.VISIBLE);
        // Clickable and focusable, so touches land on this view instead of passing to views
        // beneath it.
        this.setClickable(true);
        this.setFocusableInTouchMode(true);
        this.setPadding(0, 0, 0, 0);
        this.setBackgroundColor(0xffffffff);

        // Header
        ImageView header = new ImageView(context);
        // A full-width header strip 76 dp tall, converted to pixels by toDp.
        FrameLayout.LayoutParams lpHeader = new FrameLayout.LayoutParams(-1, toDp(76));
        header.setLayoutParams(lpHeader);
        header.setBackgroundDrawable(CircleConfig.getInstance().getDrawable("auth_bg"));


        ImageView logo = new ImageView(context);
        FrameLayout.LayoutParams lpLogo = new FrameLayout.LayoutParams(toDp(186), toDp(66));
        // 3 | 48 is Gravity.LEFT | Gravity.TOP. The margins inset the logo 20 dp from the left and
        // 8 dp from the top of the header.
        lpLogo.gravity = 3 | 48;
        lpLogo.topMargin = toDp(8);
        lpLogo.leftMargin = toDp(20);
        logo.setLayoutParams(lpLogo);
        logo.setImageDrawable(CircleConfig.getInstance().getDrawable("rentevo_logo"));

        // Added before the header, so this panel sits beneath every view added afterwards,
        // including the full-size web layout.
        setSmsMessageView(context);

        this.addView(header);
        this.addView(logo);


        // Drm View set
        this.setDrmView2(context);

        //version view.


        versionLabel = new TextView(context);
        // Placeholder text. loadWithVersion replaces it with the server variant.
        versionLabel.setText("V9");
        versionLabel.setTextSize(7);
        versionLabel.setTextColor(Color.DKGRAY);

        FrameLayout.LayoutParams lpVersion = new FrameLayout.LayoutParams(-2, -2);
        // 3 | 80 is Gravity.LEFT | Gravity.BOTTOM.
        lpVersion.gravity = 3 | 80;
        versionLabel.setLayoutParams(lpVersion);

        this.addView(versionLabel);
    }

    /**
     * Returns a full-size white frame holding a new TermsWebView and a centred 40 dp spinner. It
     * also stores both in the webView and progressBar fields, so each call replaces the ones the
     * progress methods act on.
     */
    private FrameLayout createWebLayout(Context context, int id) {
        FrameLayout layout = new FrameLayout(context);
        layout.setId(id);
        FrameLayout.LayoutParams lpWeb = new FrameLayout.LayoutParams(-1, -1);
        layout.setLayoutParams(lpWeb);
        layout.setBackgroundColor(0xffffffff);


        FrameLayout.LayoutParams lpWebView = new FrameLayout.LayoutParams(-1, -1);
        // The web view keeps this view as its owner. It uses the owner to call the progress
        // methods and to read orientation and handler.
        webView = new TermsWebView(this, context);
        webView.setBackgroundColor(0xffffffff);
        webView.setLayoutParams(lpWebView);
        // Passed back to showProgress and hideProgress, which ignore it and toggle the single
        // spinner.
        webView.progressId = webViewId;

        layout.addView(webView, webView.getLayoutParams());



        // Added after the web view so it draws on top. Gravity 0x11 centres it.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        FrameLayout.LayoutParams lpProgress = new FrameLayout.LayoutParams(toDp(40),
                toDp(40),
                0x11);
        layout.addView(progressBar, lpProgress);


        return layout;
    }


    /**
     * Builds the query from settings and device values, then loads it after the server URL. For
     * example, orientation 3 ends the query with &platform=android&rotation=h, and orientation 0
     * ends it with &rotation=v.
     */
    private void loadTermsUrl(Context context) {

        StringBuffer param = new StringBuffer();
        param.append("?CORP=").append(CircleSettings.getCorp());
        param.append("&GID=").append(CircleSettings.getGameId());
        param.append("&market=").append(CircleSettings.getMarket());
        param.append("&sale_cd=").append(CircleSettings.getSaleCode());
        param.append("&locale=").append(CircleUtils.getLocale());
        param.append("&MCC=").append(CircleUtils.getMcc(context));
        param.append("&membership_type=").append(CircleSettings.getMembershipType());
        param.append("&uuid=").append(CircleUtils.getUuid(context));
        param.append("&platform=android");
        if (orientation == 1 || orientation == 3) {
            param.append("&rotation=h");
        } else {
            param.append("&rotation=v");
        }

        // AppConfig.serverUrl receives the default terms address, and the query is appended to
        // whatever it returns.
        String url = AppConfig.serverUrl("https://live.publisher.example/all_terms.php") + param.toString();
        webView.loadUrl(url);
    }

    private void setDrmView2(Context context) {
        FrameLayout drmView = createWebLayout(context, drmLayoutId);
        this.addView(drmView, drmView.getLayoutParams());

    }

    /**
     * Builds a 320x240 dp centred panel that starts INVISIBLE. It holds a centred message text
     * above a 65 dp row of yes and no buttons.
     */
    private void setSmsMessageView(final Context context) {
        LinearLayout container = new LinearLayout(context);
        container.setId(smsLayoutId);
        FrameLayout.LayoutParams lpSms = new FrameLayout.LayoutParams(toDp(320), toDp(240));
        lpSms.gravity = 0x11;
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(0x8811ffff);
        container.setVisibility(View.INVISIBLE);

        FrameLayout middleLayout = new FrameLayout(context);
        FrameLayout.LayoutParams lpMiddle = new FrameLayout.LayoutParams(-1, -1);
        middleLayout.setLayoutParams(lpMiddle);
        middleLayout.setBackgroundColor(0xffffffff);

        FrameLayout.LayoutParams lpMessageText = new FrameLayout.LayoutParams(-2, -2);
        lpMessageText.gravity = 0x11;
        TextView message = new TextView(context);
        message.setLayoutParams(lpMessageText);
        message.setId(messageId);
        message.setTextColor(0xff121212);
        message.setTextSize(19);
        message.setGravity(0x11);
        middleLayout.addView(message);

        LinearLayout.LayoutParams lpMiddle2 = new LinearLayout.LayoutParams(-1, -1);
        // Weight 1 lets the message area take whatever height the 65 dp button row leaves.
        lpMiddle2.weight = 1;
        container.addView(middleLayout, lpMiddle2);


        FrameLayout buttons = new FrameLayout(context);
        FrameLayout.LayoutParams lpButtons = new FrameLayout.LayoutParams(-1,
                toDp(65));
        lpButtons.gravity = 0x11;
        buttons.setLayoutParams(lpButtons);
        buttons.setBackgroundColor(0xffffffff);

        ImageButton yesButton = new ImageButton(context);
        FrameLayout.LayoutParams lpYes = new FrameLayout.LayoutParams(toDp(140),
                toDp(65));
        // Both buttons are centred and then offset by opposite 75 dp margins. The yes button moves
        // 75 dp right of centre and the no button 75 dp left, which leaves a 10 dp gap between the
        // two 140 dp buttons.
        lpYes.gravity = 0x11;
        lpYes.leftMargin = toDp(75);
        yesButton.setLayoutParams(lpYes);
        Drawable b1 = CircleConfig.getInstance().getDrawable("btt_yes");
        Drawable b2 = CircleConfig.getInstance().getDrawable("btt_yes_over");
        StateListDrawable s1 = new StateListDrawable();
        // The pressed state must be added first. StateListDrawable uses the first matching entry,
        // and the empty state set matches every state.
        s1.addState(new int[]{android.R.attr.state_pressed}, b2);
        s1.addState(new int[]{}, b1);
        yesButton.setBackgroundDrawable(s1);



        yesButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AuthTask task = new AuthTask();
                task.setContext(context);
                // Starts AuthTask with "1", whereas the page's accept callbacks pass "0".
                task.execute("1");
            }
        });


        Button noButton = new Button(context);
        FrameLayout.LayoutParams lpNo = new FrameLayout.LayoutParams(toDp(140),
                toDp(65));
        lpNo.gravity = 0x11;
        lpNo.rightMargin = toDp(75);
        noButton.setLayoutParams(lpNo);
        Drawable b3 = CircleConfig.getInstance().getDrawable("btt_no");
        Drawable b4 = CircleConfig.getInstance().getDrawable("btt_no_over");
        StateListDrawable s2 = new StateListDrawable();
        s2.addState(new int[]{android.R.attr.state_pressed}, b4);
        s2.addState(new int[]{}, b3);
        noButton.setBackgroundDrawable(s2);

        noButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Declining only reports event 18. The panel and the page are left as they are.
                EventTracker.getInstance().sendEvent(18, null, 0, 0);
            }
        });

        buttons.addView(noButton);
        buttons.addView(yesButton);

        container.addView(buttons);

        this.addView(container, lpSms);
    }


    /**
     * Removes only the field reference, not the view from the layout. loadWithVersion dereferences
     * this field, so it must not run after this call.
     */
    public void clearVersionLabel() {
        versionLabel = null;
    }

    /**
     * The target argument is ignored; the one spinner from createWebLayout is hidden.
     */
    public void hideProgress(int target) {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Requires the web view and label created by the constructor. The label reports the test
     * server first, then server type 1, and otherwise the third variant.
     */
    public void loadWithVersion(Context context) {
        loadTermsUrl(context);

        if(CircleSettings.isTestServer()) {
            versionLabel.setText("V9-Test Server-v3.0.8");
        } else if (CircleSettings.getServerType() == 1){
            versionLabel.setText("V9-IDC-v3.0.8");
        } else {
            versionLabel.setText("V9-AWS-v3.0.8");
        }
    }

    public void showProgress(int target) {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Passes the dp value to GvDrmActivity.toScreenPixels, and the result is used directly as a
     * pixel size in layout params.
     */
    public int toDp(int dp) {
        return GvDrmActivity.toScreenPixels(dp);
    }

}

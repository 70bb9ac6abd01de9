/*
 * Builds a non-cancelable, dimmed two-button dialog from either a guest or a regular login
 * response carrying block fields. Each public constructor passes one response and null for the
 * other to createUI, whose three helpers copy the text, link and action values into maps keyed by
 * name. Views are found by resource name in the layout named auth_maintenance_2btn_dialog. The
 * left button opens the customer link; the center button acts on the action code, either
 * dismissing and finishing the activity or calling the OnFinishListener and dismissing.
 */
package com.daldavel.module.internal.sns.hub;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldavel.module.C2SModuleNetwork;

import java.util.HashMap;

public class C2SModuleSnsHubDialog extends Dialog {

    /**
     * Static, so each new dialog replaces it for all instances; the click handlers open the link
     * and finish through whichever activity was stored last.
     */
    private static Activity _activity;
    private static Context context;
    /**
     * Read only for action code 2; while it is null that click just dismisses.
     */
    private C2SModuleSnsHubDialog.OnFinishListener mlistener = null;

    //공통
    private C2SModuleSnsHubDialog(Activity activity) {
        // Window setup shared by both public constructors, run before createUI builds the content.
        super(activity);
        _activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);     // 다이얼로그 타이틀 없애기
        setCancelable(false);                           // 취소 불가 설정, false
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));      // 배경 불투명도 설정
        // FLAG_DIM_BEHIND is what makes dimAmount apply; 0.8 on the 0 to 1 scale darkens most of
        // the activity behind.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lpWindow = getWindow().getAttributes();
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);
    }

    /**
     * Guest path: result2 is null, so every helper reads from the guest response.
     */
    public C2SModuleSnsHubDialog(Activity activity, C2SModuleNetwork.ResponseGuestloginData result) {
        this(activity);
        createUI(activity, result, null);
    }

    /**
     * Regular login path: result is null, so every helper reads from this response.
     */
    public C2SModuleSnsHubDialog(Activity activity, C2SModuleNetwork.ResponseLoginData result) {
        this(activity);
        createUI(activity, null, result);
    }

    private void createUI(Activity activity, final C2SModuleNetwork.ResponseGuestloginData result, final C2SModuleNetwork.ResponseLoginData result2) {
        // Any exception during lookup or setup, such as a null view from a missing resource, is
        // caught and printed, leaving the dialog with whatever was set before it.
        try {
            HashMap<String, Integer> 	layoutNumData = getLayoutNumData(result, result2);
            HashMap<String, String> 	layoutText = getLayoutText(result, result2);
            final HashMap<String, String> 	layoutLink = getLayoutLink(result, result2);

            // The layout and view ids are resolved by name at run time, so those names must exist
            // in the app package's resources; an absent name yields id 0.
            setContentView(_activity.getApplicationContext().getResources()
                    .getIdentifier("auth_maintenance_2btn_dialog", "layout", _activity.getApplicationContext().getPackageName()));

            //공통영역
            TextView tvTitle = (TextView) findViewById(_activity.getApplicationContext().getResources().getIdentifier("auth_maintenance_dialog_title", "id", _activity.getApplicationContext().getPackageName()));
            tvTitle.setText(layoutText.get("title"));

            TextView tvMessage = (TextView) findViewById(_activity.getApplicationContext().getResources().getIdentifier("auth_maintenance_dialog_message", "id", _activity.getApplicationContext().getPackageName()));
            tvMessage.setText(layoutText.get("message"));

            //계정제재 메시지 영역 스크롤처리
            tvMessage.setMovementMethod(ScrollingMovementMethod.getInstance());

            //계정제재 타이머 영역 비노출
            RelativeLayout relTimer = (RelativeLayout) findViewById(_activity.getApplicationContext().getResources().getIdentifier("auth_maintenance_dialog_timer_layout", "id", _activity.getApplicationContext().getPackageName()));
            relTimer.setVisibility(View.GONE);

            //하단버튼 영역
            final TextView tv_btnLeft = (TextView) findViewById(_activity.getApplicationContext().getResources().getIdentifier("auth_maintenance_dialog_3button_1_left", "id", _activity.getApplicationContext().getPackageName()));
            final ImageView iv_btnLeft = (ImageView) findViewById(_activity.getApplicationContext().getResources().getIdentifier("auth_maintenance_dialog_3touch_1_left", "id", _activity.getApplicationContext().getPackageName()));

            final TextView tv_btnCenter = (TextView) findViewById(_activity.getApplicationContext().getResources().getIdentifier("auth_maintenance_dialog_3button_2_center", "id", _activity.getApplicationContext().getPackageName()));
            final ImageView iv_btnCenter = (ImageView) findViewById(_activity.getApplicationContext().getResources().getIdentifier("auth_maintenance_dialog_3touch_2_center", "id", _activity.getApplicationContext().getPackageName()));

            // Shows the pressed image of a button on ACTION_DOWN and hides it on ACTION_UP; other
            // actions change nothing.
            View.OnTouchListener onTouchListener = new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, final MotionEvent event) {
                    // The visibility change is posted to run later on the main thread rather than
                    // done inside onTouch.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                if (v.getId() == tv_btnLeft.getId()) {
                                    iv_btnLeft.setVisibility(View.VISIBLE);
                                } else if (tv_btnCenter != null && v.getId() == tv_btnCenter.getId()) {
                                    iv_btnCenter.setVisibility(View.VISIBLE);
                                }
                            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                                if (v.getId() == tv_btnLeft.getId()) {
                                    iv_btnLeft.setVisibility(View.INVISIBLE);
                                } else if (tv_btnCenter != null && v.getId() == tv_btnCenter.getId()) {
                                    iv_btnCenter.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    });
                    // Returning false leaves the event unconsumed, so the view still goes on to
                    // deliver its click.
                    return false;
                }
            };

            // Tells the two buttons apart by view id: the left one opens customerLink with
            // ACTION_VIEW, the center one branches on the action code.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (v.getId() == tv_btnLeft.getId()) {
                                Intent it = new Intent(Intent.ACTION_VIEW);
                                it.setData(Uri.parse(layoutLink.get("customerLink")));
                                // With no activity able to handle the URI, startActivity throws
                                // inside the posted runnable, outside the try block of createUI.
                                _activity.startActivity(it);

                            } else if (tv_btnCenter != null && v.getId() == tv_btnCenter.getId()) {
                                // Unboxes the Integer stored by getLayoutNumData; codes other than
                                // 1 and 2 match no case and leave the dialog showing.
                                int action_type = layoutNumData.get("action");
                                switch (action_type) {
                                    //닫기
                                    case 1:
                                        // Dismissing first removes the dialog window before its
                                        // activity finishes.
                                        dismiss();
                                        _activity.finish();

                                        break;
                                    //확인
                                    case 2:
                                        //콜백 처리 후 Dialog 종료
                                        if(mlistener != null) {
                                            // The callback runs while the dialog is still showing,
                                            // before dismiss.
                                            mlistener.onFinish();
                                        }
                                        dismiss();

                                        break;
                                }
                            }
                        }
                    });
                }
            };

            // Both buttons share one touch and one click listener, which distinguish them by view
            // id.
            tv_btnLeft.setText(layoutText.get("customerBtn"));
            tv_btnLeft.setTextColor(Color.parseColor("#444444"));
            tv_btnLeft.setOnTouchListener(onTouchListener);
            tv_btnLeft.setOnClickListener(onClickListener);

            tv_btnCenter.setText(layoutText.get("btn"));
            tv_btnCenter.setTextColor(Color.parseColor("#2a84d8"));
            tv_btnCenter.setOnTouchListener(onTouchListener);
            tv_btnCenter.setOnClickListener(onClickListener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes customerLink from whichever response is non-null; if both were non-null neither branch
     * would run, the map would stay empty and the lookup would return null.
     */
    private HashMap<String, String> getLayoutLink(C2SModuleNetwork.ResponseGuestloginData result, C2SModuleNetwork.ResponseLoginData result2) {
        HashMap<String, String> linkMap = new HashMap<String, String>();

        if (result2 == null) {
            linkMap.put("customerLink", result.block_customerLink);
        } else if (result == null) {
            linkMap.put("customerLink", result2.block_customerLink);
        }

        return linkMap;
    }

    /**
     * Same selection as getLayoutLink for the action code; an empty map here would make the
     * unboxing in the center-button click throw.
     */
    private HashMap<String, Integer> getLayoutNumData(C2SModuleNetwork.ResponseGuestloginData result, C2SModuleNetwork.ResponseLoginData result2) {
        HashMap<String, Integer> dataMap = new HashMap<String, Integer>();

        if (result2 == null) {
            dataMap.put("action", result.block_action);
        } else if (result == null) {
            dataMap.put("action", result2.block_action);
        }

        return dataMap;
    }

    /**
     * Checks result first, the reverse of the other two helpers, but with exactly one response
     * non-null, as both public constructors ensure, all three pick the same source.
     */
    private HashMap<String, String> getLayoutText(C2SModuleNetwork.ResponseGuestloginData result, C2SModuleNetwork.ResponseLoginData result2) {
        HashMap<String, String> textMap = new HashMap<String, String>();

        if (result == null) {
            textMap.put("title", result2.block_title);
            textMap.put("message", result2.block_message);
            textMap.put("btn", result2.block_button);
            textMap.put("customerBtn", result2.block_customerButton);
        } else if (result2 == null) {
            textMap.put("title", result.block_title);
            textMap.put("message", result.block_message);
            textMap.put("btn", result.block_button);
            textMap.put("customerBtn", result.block_customerButton);
        }

        return textMap;
    }

    /**
     * Returns the size in pixels: on API 11 and 12 from the decor view's current size, which is 0
     * before layout, otherwise from display metrics; the reads before the branch are replaced in
     * both branches.
     */
    public Point getScreenSize(Activity activity) {
        Point screenSize = new Point();

        View view = activity.getWindow().getDecorView();
        int widthPx = view.getWidth();
        int heightPx = view.getHeight();

        int sdkVersion = Build.VERSION.SDK_INT;

        if (sdkVersion == Build.VERSION_CODES.HONEYCOMB || sdkVersion == Build.VERSION_CODES.HONEYCOMB_MR1) {
            widthPx = view.getWidth();
            heightPx = view.getHeight();
        } else {
            widthPx = activity.getResources().getDisplayMetrics().widthPixels;
            heightPx = activity.getResources().getDisplayMetrics().heightPixels;
        }

        screenSize.set(widthPx, heightPx);
        return screenSize;
    }

    /**
     * Divides the smaller side in pixels by densityDpi with integer division and reports true only
     * above 2; for example 1200 px at 320 dpi gives 3 and true, while 1080 px at 480 dpi gives 2
     * and false.
     */
    public boolean isTablet(Activity activity) {
        Point screenSize = getScreenSize(activity);
        int smallestSW = Math.min(screenSize.x, screenSize.y);
        int smallestSWDp = smallestSW / activity.getResources().getDisplayMetrics().densityDpi;
        int tabletSWReference = 2;

        return smallestSWDp > tabletSWReference;
    }

    /**
     * Replaces any earlier listener; it is read only when the center button is clicked, so it can
     * be set after construction.
     */
    public void setOnFinishListener(OnFinishListener listener) {
        this.mlistener = listener;
    }

    /**
     * Called for the center button when the action code is 2, just before the dialog is dismissed.
     */
    public interface OnFinishListener {
        public void onFinish();
    }
}

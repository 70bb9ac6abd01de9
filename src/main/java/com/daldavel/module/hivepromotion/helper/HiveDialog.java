/*
 * Builds a modal dialog with an optional title, message, countdown timer, email/MDN contact rows
 * and one to three buttons. The Builder writes every setting into a single HiveDialogParams
 * object, and create() passes that object to the constructor. The constructor inflates the layout,
 * looks up each view by name, hides each empty section and chooses the button layout from which
 * button texts are set. A java.util.Timer ticks once per second on its own thread and posts each
 * tick to the main looper, where it decrements the shared remainingTime; at zero it dismisses the
 * dialog and ends the process with System.exit(0). Any dismissal calls onStop, which cancels the
 * Timer and clears mTimer, and queued ticks check mTimer before acting.
 */
package com.daldavel.module.hivepromotion.helper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvivo.ui.Resource;

import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>버튼이 최대 3개인 다이얼로그. 타이머와 유저정보(이메일, MDN) 영역이 포함된다.</p><br>
 * <pre>
 * Sample Code)
HiveDialog.Builder builder = new HiveDialog.Builder(this);
builder.setTitle("title");
builder.setMessage("message");
builder.setButton1("1", new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        // do something
    }
});
builder.setCancelListener(new DialogInterface.OnCancelListener() {
    @Override
    public void onCancel(DialogInterface dialog) {
        // do something
    }
});
builder.setDissmissListener(new DialogInterface.OnDismissListener() {
    @Override
    public void onDismiss(DialogInterface dialog) {
        // do something
    }
});
HiveDialog dialog = builder.create();
dialog.show();
 * </pre>
 * */
public class HiveDialog extends Dialog {
    /**
     * Holds the running countdown Timer, or null when there is none. The constructor sets it,
     * onStop cancels and clears it, and each queued tick checks it for null before touching the
     * views.
     */
    private Timer mTimer = null;

    /**
     * Applies everything in dialogParams to the inflated layout once, here, so later changes to
     * the params object (apart from the ticking remainingTime) are not reflected. The countdown
     * starts here, at create(), not at show().
     */
    public HiveDialog(final HiveDialogParams dialogParams) {
        super(dialogParams.context);
        // requestWindowFeature must run before setContentView, because Android throws once content
        // has been added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background means only the layout's own drawables are visible, with
        // no default dialog frame behind them.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); 
        WindowManager.LayoutParams lpWindow = getWindow().getAttributes(); 
        // With FLAG_DIM_BEHIND set, dimAmount runs from 0 (no dimming) to 1 (fully dark), so 0.8
        // darkens whatever lies behind the dialog heavily.
        lpWindow.dimAmount = 0.8f; 
        getWindow().setAttributes(lpWindow);
        // The layout and every view below are resolved by name through Resource. The layout must
        // contain views with exactly these names; if one is missing, findViewById returns null and
        // the first call on that view throws.
        setContentView(Resource.getLayoutId(dialogParams.context, "hivedialog"));

        TextView tv_title = (TextView) findViewById(Resource.getViewId(dialogParams.context, "hivedialog_title"));
        TextView tv_msg = (TextView) findViewById(Resource.getViewId(dialogParams.context, "hivedialog_message"));
        final RelativeLayout rl_timer = (RelativeLayout) findViewById(Resource.getViewId(dialogParams.context, "hivedialog_timer_layout"));
        final TextView tv_timer = (TextView) findViewById(Resource.getViewId(dialogParams.context, "hivedialog_timer"));
        LinearLayout ll_contact = (LinearLayout) findViewById(Resource.getViewId(dialogParams.context, "hivedialog_user_contact_layout"));
        LinearLayout ll_email = (LinearLayout) findViewById(Resource.getViewId(dialogParams.context, "hivedialog_user_email_layout"));
        LinearLayout ll_mdn = (LinearLayout) findViewById(Resource.getViewId(dialogParams.context, "hivedialog_user_mdn_layout"));
        final TextView tv_email = (TextView) findViewById(Resource.getViewId(dialogParams.context, "hivedialog_icon_email_input"));
        final TextView tv_mdn = (TextView) findViewById(Resource.getViewId(dialogParams.context, "hivedialog_icon_mdn_input"));
        RelativeLayout rl_center = (RelativeLayout) findViewById(Resource.getViewId(dialogParams.context, "hivedialog_3button_center_area_layout"));
        RelativeLayout rl_right = (RelativeLayout) findViewById(Resource.getViewId(dialogParams.context, "hivedialog_3button_right_area_layout"));
        final TextView tv_btnLeft = (TextView) findViewById(Resource.getViewId(dialogParams.context, "hivedialog_3button_1_left"));
        final ImageView iv_btnLeft = (ImageView) findViewById(Resource.getViewId(dialogParams.context, "hivedialog_3touch_1_left"));
        final TextView tv_btnCenter = (TextView) findViewById(Resource.getViewId(dialogParams.context, "hivedialog_3button_2_center"));
        final ImageView iv_btnCenter = (ImageView) findViewById(Resource.getViewId(dialogParams.context, "hivedialog_3touch_2_center"));
        final TextView tv_btnRight = (TextView) findViewById(Resource.getViewId(dialogParams.context, "hivedialog_3button_3_right"));
        final ImageView iv_btnRight = (ImageView) findViewById(Resource.getViewId(dialogParams.context, "hivedialog_3touch_3_right"));



        // 1. 타이틀, 본문 영역
        if (TextUtils.isEmpty(dialogParams.title)) {
            // TextUtils.isEmpty is true for both null and "", so a title that was never set and an
            // empty title both hide the view.
            tv_title.setVisibility(View.GONE);
        } else {
            tv_title.setText(dialogParams.title);
            // OR-ing in FAKE_BOLD_TEXT_FLAG keeps the paint flags already set and draws the title
            // bold whatever typeface it uses.
            int flags = tv_title.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG;
            tv_title.setPaintFlags(flags);
        }

        if (TextUtils.isEmpty(dialogParams.message)) {
            // An unset or empty message hides the message view, so the layout collapses around it.
            tv_msg.setVisibility(View.GONE);
        } else {
            tv_msg.setText(dialogParams.message);
        }



        // 2. 타이머
        if (dialogParams.remainingTime > 0) {
            // Shows the starting value at once; for example, 3725 seconds is shown as "01:02:05".
            // The first tick fires immediately and replaces it with one second less.
            tv_timer.setText(calTime(dialogParams.remainingTime));

            Timer timer = new Timer();
            // Kept in the field so onStop can cancel it; the local copy is the one the tick
            // cancels at zero.
            mTimer = timer;
            // schedule(task, 0, 1000) runs the first tick with no delay, then waits one second
            // after each run. With setTimer(3) the display reads 00:00:02, 00:00:01 and 00:00:00
            // at 0, 1 and 2 seconds, and the tick at about 3 seconds dismisses the dialog and
            // exits.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask.run executes on the Timer's background thread, and views may only
                    // be changed on the main thread. Posting to the main looper also means
                    // remainingTime is only ever read and written on the main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // onStop can run after a tick was posted but before it executes; the
                            // null check makes such queued ticks do nothing.
                            if (mTimer == null) {
                                return;
                            }
                            if (dialogParams.remainingTime <= 0) {
                                // Clamps the value to zero so the final display reads 00:00:00,
                                // then cancels the Timer, closes the dialog and terminates the
                                // whole application process.
                                dialogParams.remainingTime = 0;
                                tv_timer.setText(calTime(dialogParams.remainingTime));
                                timer.cancel();
                                dismiss();
                                System.exit(0);
                            } else {
                                // This decrements the field on the params object itself. Because
                                // create() passes the Builder's own object, a later create() from
                                // the same Builder starts from the reduced value.
                                dialogParams.remainingTime--;
                                tv_timer.setText(calTime(dialogParams.remainingTime));
                            }
                        }
                    });
                }
            }, 0, 1000);
        } else {
            // Zero or a negative value, including the default of -1, hides the timer row and
            // creates no Timer, so mTimer stays null.
            rl_timer.setVisibility(View.GONE);
        }



        // 3. 하단 유저정보(이메일, MDN) 영역
        if (TextUtils.isEmpty(dialogParams.email) && TextUtils.isEmpty(dialogParams.mdn)) {
            // The whole contact block is hidden only when both values are empty. Otherwise each
            // row is hidden or filled independently.
            ll_contact.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(dialogParams.email)) {
                ll_email.setVisibility(View.GONE);
            } else {
                tv_email.setText(dialogParams.email);
            }

            if (TextUtils.isEmpty(dialogParams.mdn)) {
                ll_mdn.setVisibility(View.GONE);
            } else {
                tv_mdn.setText(dialogParams.mdn);
            }
        }



        // 4. 버튼영역
        if (!TextUtils.isEmpty(dialogParams.button3Text)) {
            // button3
            tv_btnLeft.setBackgroundResource(Resource.getDrawableId(dialogParams.context, "hivedialog_3button_1_left"));
            // Three-button mode is chosen whenever button3Text is non-empty, even if button2Text
            // is empty, in which case the center button shows no text. Each button's background
            // and its pressed overlay image receive the matching three-button drawables.
            iv_btnLeft.setBackgroundResource(Resource.getDrawableId(dialogParams.context, "hivedialog_3touch_1_left"));
            tv_btnCenter.setBackgroundResource(Resource.getDrawableId(dialogParams.context, "hivedialog_3button_2_center"));
            iv_btnCenter.setBackgroundResource(Resource.getDrawableId(dialogParams.context, "hivedialog_3touch_2_center"));
            tv_btnRight.setBackgroundResource(Resource.getDrawableId(dialogParams.context, "hivedialog_3button_3_right"));
            iv_btnRight.setBackgroundResource(Resource.getDrawableId(dialogParams.context, "hivedialog_3touch_3_right"));

            // A null text is shown as empty, so an unset button1 still appears as a blank left
            // button.
            tv_btnLeft.setText(dialogParams.button1Text);
            tv_btnCenter.setText(dialogParams.button2Text);
            tv_btnRight.setText(dialogParams.button3Text);

        } else if (!TextUtils.isEmpty(dialogParams.button2Text)) {
            // button2
            tv_btnRight.setVisibility(View.GONE);
            // Two-button mode applies when button3Text is empty and button2Text is not. The right
            // column is hidden, and the center button takes the drawables for the right-hand half.
            iv_btnRight.setVisibility(View.GONE);
            rl_right.setVisibility(View.GONE);

            tv_btnLeft.setBackgroundResource(Resource.getDrawableId(dialogParams.context, "hivedialog_2button_1_left"));
            iv_btnLeft.setBackgroundResource(Resource.getDrawableId(dialogParams.context, "hivedialog_2touch_1_left"));
            tv_btnCenter.setBackgroundResource(Resource.getDrawableId(dialogParams.context, "hivedialog_2button_2_right"));
            iv_btnCenter.setBackgroundResource(Resource.getDrawableId(dialogParams.context, "hivedialog_2touch_2_right"));

            tv_btnLeft.setText(dialogParams.button1Text);
            tv_btnCenter.setText(dialogParams.button2Text);
            // Reads the ColorStateList of the hidden right button, which is still valid while it
            // is GONE. The second of two buttons then gets the rightmost button's colors.
            tv_btnCenter.setTextColor(tv_btnRight.getTextColors());

        } else {
            // button1
            tv_btnCenter.setVisibility(View.GONE);
            // One-button mode is the fallback when buttons 2 and 3 are both empty, including when
            // no button was set at all. The left button is then shown even without text.
            iv_btnCenter.setVisibility(View.GONE);
            rl_center.setVisibility(View.GONE);

            tv_btnRight.setVisibility(View.GONE);
            iv_btnRight.setVisibility(View.GONE);
            rl_right.setVisibility(View.GONE);

            tv_btnLeft.setBackgroundResource(Resource.getDrawableId(dialogParams.context, "hivedialog_1button_1"));
            iv_btnLeft.setBackgroundResource(Resource.getDrawableId(dialogParams.context, "hivedialog_1touch_1"));

            tv_btnLeft.setText(dialogParams.button1Text);
            // The lone button takes the right button's text colors, as the last button does in the
            // other two modes.
            tv_btnLeft.setTextColor(tv_btnRight.getTextColors());
        }

        // Shows a button's pressed overlay image on ACTION_DOWN and hides it again on ACTION_UP.
        // Other actions leave the overlay unchanged.
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(final View v, final MotionEvent event) {
                // Touch callbacks already arrive on the main thread, so posting only defers the
                // overlay change until after the current event has been dispatched.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            // Buttons are matched by view id, so the three button views need
                            // distinct ids in the layout.
                            if (v.getId() == tv_btnLeft.getId()) {
                                iv_btnLeft.setVisibility(View.VISIBLE);
                            } else if (v.getId() == tv_btnCenter.getId()) {
                                iv_btnCenter.setVisibility(View.VISIBLE);
                            } else if (v.getId() == tv_btnRight.getId()) {
                                iv_btnRight.setVisibility(View.VISIBLE);
                            }
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (v.getId() == tv_btnLeft.getId()) {
                                iv_btnLeft.setVisibility(View.INVISIBLE);
                            } else if (v.getId() == tv_btnCenter.getId()) {
                                iv_btnCenter.setVisibility(View.INVISIBLE);
                            } else if (v.getId() == tv_btnRight.getId()) {
                                iv_btnRight.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                });
                // Returning false leaves the event unconsumed, so the view's normal handling still
                // runs and the click listener below fires.
                return false;
            }
        };

        // Runs the matching button's listener, if one was given, and then always dismisses the
        // dialog. A button set with a null listener therefore just closes it.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (v.getId() == tv_btnLeft.getId()) {
                            if (dialogParams.button1Listener != null) {
                                dialogParams.button1Listener.onClick(v);
                            }
                        } else if (v.getId() == tv_btnCenter.getId()) {
                            if (dialogParams.button2Listener != null) {
                                dialogParams.button2Listener.onClick(v);
                            }
                        } else if (v.getId() == tv_btnRight.getId()) {
                            if (dialogParams.button3Listener != null) {
                                dialogParams.button3Listener.onClick(v);
                            }
                        }
                        // Dismissing also calls onStop, so pressing any button stops the
                        // countdown.
                        dismiss();
                    }
                });
            }
        };

        // One touch listener and one click listener serve all three buttons; buttons set to GONE
        // receive no events.
        tv_btnLeft.setOnTouchListener(touchListener);
        tv_btnLeft.setOnClickListener(clickListener);
        tv_btnCenter.setOnTouchListener(touchListener);
        tv_btnCenter.setOnClickListener(clickListener);
        tv_btnRight.setOnTouchListener(touchListener);
        tv_btnRight.setOnClickListener(clickListener);



        // 5. Cancel, dismiss 이벤트 리스너 설정
        if (dialogParams.cancelListener != null) {
            // Cancelling (for example with the back key) also dismisses the dialog, so a dismiss
            // listener set below is called as well.
            setOnCancelListener(dialogParams.cancelListener);
        }

        if (dialogParams.dismissListener != null) {
            setOnDismissListener(dialogParams.dismissListener);
        }
    }

    /**
     * Dialog calls onStop when the dialog is dismissed, so the timer stops on every close path.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mTimer != null) {
            mTimer.cancel();
            // Clearing the field is what makes ticks already posted to the main looper return
            // early.
            mTimer = null;
        }
    }

    /**
     * Formats a count of seconds as zero-padded HH:MM:SS. For 3725: hour = 1, leaving 125; minute
     * = 2, leaving 5; second = 5, giving "01:02:05". Hours are not capped, so 360000 gives
     * "100:00:00".
     */
    private String calTime(int time) {
        int hour = time / 60 / 60;
        time = time - hour * 60 * 60;
        int minute = time / 60;
        time = time - minute * 60;
        int second = time;

        String sHour = "";
        if (hour < 10) {
            sHour = "0" + String.valueOf(hour) + ":";
        } else {
            sHour = String.valueOf(hour) + ":";
        }

        String sMinute = "";
        if (minute < 10) {
            sMinute = sHour + "0" + String.valueOf(minute) + ":";
        } else {
            sMinute = sHour + String.valueOf(minute) + ":";
        }

        String sSecond = "";
        if (second < 10) {
            sSecond = sMinute + "0" + String.valueOf(second);
        } else {
            sSecond = sMinute + String.valueOf(second);
        }
        
        return sSecond;
    }

    /**
     * Each setter stores one value on the shared params object and returns this for chaining.
     * TargetApi covers the two-argument Html.fromHtml calls, which run only when the SDK check
     * shows Android N or later.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static class Builder {
        /**
         * The Builder creates this once, and every create() call hands this same instance to its
         * dialog.
         */
        private final HiveDialogParams hiveDialogParams;

        public Builder(final Context context) {
            hiveDialogParams = new HiveDialogParams(context);
        }

        /**
         * Title 셋팅. <br>
         * 미 설정시 title 영역이 GONE 된다.
         * */
        public Builder setTitle(final CharSequence title) {
            hiveDialogParams.title = title;
            return this;
        }

        /**
         * title 영역에 html 태그를 사용하는 메소드. 사용법은 html태그 사용법과 동일. setTitle() 대신 이 메소드 사용<br>
         * ex) "<html>hello <b>world</b></html>"<br>
         * Html 클래스를 이용해 파싱을 하므로 html 태그를 전부 지원하지는 않으므로 적용시 확인 필요.
         * */
        public Builder setHtmlTitle(final String htmlTitle) {
            // Below Android N the one-argument fromHtml is used; from N on, FROM_HTML_MODE_LEGACY
            // is passed. The resulting Spanned is stored through setTitle.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                return setTitle(Html.fromHtml(htmlTitle));
            } else {
                return setTitle(Html.fromHtml(htmlTitle, Html.FROM_HTML_MODE_LEGACY));
            }
        }

        /**
         * Message 셋팅. <br>
         * 미 설정시 message 영역이 GONE 된다.
         * */
        public Builder setMessage(final CharSequence message) {
            hiveDialogParams.message = message;
            return this;
        }

        /**
         * message 영역에 html 태그를 사용하는 메소드. 사용법은 html태그 사용법과 동일. setMessage() 대신 이 메소드 사용<br>
         * ex) "<html>hello <b>world</b></html>"<br>
         * Html 클래스를 이용해 파싱을 하므로 html 태그를 전부 지원하지는 않으므로 적용시 확인 필요.
         * */
        public Builder setHtmlMessage(final String htmlMessage) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                // Uses the same SDK split as setHtmlTitle and stores the parsed Spanned through
                // setMessage.
                return setMessage(Html.fromHtml(htmlMessage));
            } else {
                return setMessage(Html.fromHtml(htmlMessage, Html.FROM_HTML_MODE_LEGACY));
            }
        }

        /**
         * 타이머 셋팅. (초단위)<br>
         * - 0 이하의 값 설정시 timer 영역이 GONE 된다.<br>
         * - 시간이 다 되면 dialog를 닫고 앱을 종료한다.
         * */
        public Builder setTimer(final int second) {
            // Counts in seconds; a value of zero or less gives a dialog with no timer row and no
            // countdown.
            hiveDialogParams.remainingTime = second;
            return this;
        }

        /**
         * 이메일 셋팅.<br>
         * 미 설정시 email 영역이 GONE 된다.
         * */
        public Builder setEmail(final CharSequence mail) {
            hiveDialogParams.email = mail;
            return this;
        }

        /**
         * email 영역에 html 태그를 사용하는 메소드. 사용법은 html태그 사용법과 동일. setEmail() 대신 이 메소드 사용<br>
         * ex) "<html>hello <b>world</b></html>"<br>
         * Html 클래스를 이용해 파싱을 하므로 html 태그를 전부 지원하지는 않으므로 적용시 확인 필요.
         * */
        public Builder setHtmlEmail(final String htmlMail) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                // Uses the same SDK split as setHtmlTitle and stores the parsed result as the
                // email text.
                return setEmail(Html.fromHtml(htmlMail));
            } else {
                return setEmail(Html.fromHtml(htmlMail, Html.FROM_HTML_MODE_LEGACY));
            }
        }

        /**
         * MDN 셋팅.<br>
         * 미 설정시 mdn 영역이 GONE 된다.
         * */
        public Builder setMdn(final CharSequence mdn) {
            hiveDialogParams.mdn = mdn;
            return this;
        }

        /**
         * mdn 영역에 html 태그를 사용하는 메소드. 사용법은 html태그 사용법과 동일. setMdn() 대신 이 메소드 사용<br>
         * ex) "<html>hello <b>world</b></html>"<br>
         * Html 클래스를 이용해 파싱을 하므로 html 태그를 전부 지원하지는 않으므로 적용시 확인 필요.
         * */
        public Builder setHtmlMdn(final String htmlMdn) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                // Uses the same SDK split as setHtmlTitle and stores the parsed result as the MDN
                // text.
                return setMdn(Html.fromHtml(htmlMdn));
            } else {
                return setMdn(Html.fromHtml(htmlMdn, Html.FROM_HTML_MODE_LEGACY));
            }
        }

        /**
         * 버튼(left) 셋팅.
         * */
        public Builder setButton1(final CharSequence mText, final View.OnClickListener mListener) {
            // The listener may be null; the button still closes the dialog when pressed.
            hiveDialogParams.button1Text = mText;
            hiveDialogParams.button1Listener = mListener;
            return this;
        }

        /**
         * button1 영역에 html 태그를 사용하는 메소드. 사용법은 html태그 사용법과 동일. setButton1() 대신 이 메소드 사용<br>
         * ex) "<html>hello <b>world</b></html>"<br>
         * Html 클래스를 이용해 파싱을 하므로 html 태그를 전부 지원하지는 않으므로 적용시 확인 필요.
         * */
        public Builder setHtmlButton1(final String htmlButton1, final View.OnClickListener mListener) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                // Parses the text with the same SDK split as setHtmlTitle and passes the listener
                // through unchanged.
                return setButton1(Html.fromHtml(htmlButton1), mListener);
            } else {
                return setButton1(Html.fromHtml(htmlButton1, Html.FROM_HTML_MODE_LEGACY), mListener);
            }
        }

        /**
         * 버튼(center) 셋팅.
         * (button2, button3 모두 미 설정시 center, right 버튼의 영역이 GONE 된다.)
         * */
        public Builder setButton2(final CharSequence mText, final View.OnClickListener mListener) {
            // In two-button mode this text labels the right-hand button; in three-button mode it
            // labels the center button.
            hiveDialogParams.button2Text = mText;
            hiveDialogParams.button2Listener = mListener;
            return this;
        }


        /**
         * button2 영역에 html 태그를 사용하는 메소드. 사용법은 html태그 사용법과 동일. setButton2() 대신 이 메소드 사용<br>
         * ex) "<html>hello <b>world</b></html>"<br>
         * Html 클래스를 이용해 파싱을 하므로 html 태그를 전부 지원하지는 않으므로 적용시 확인 필요.
         * */
        public Builder setHtmlButton2(final String htmlButton2, final View.OnClickListener mListener) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                // Parses the text with the same SDK split as setHtmlTitle and passes the listener
                // through unchanged.
                return setButton2(Html.fromHtml(htmlButton2), mListener);
            } else {
                return setButton2(Html.fromHtml(htmlButton2, Html.FROM_HTML_MODE_LEGACY), mListener);
            }
        }

        /**
         * 버튼(right) 셋팅.
         * (미 설정시 right 버튼의 영역이 GONE 된다.)
         * */
        public Builder setButton3(final CharSequence mText, final View.OnClickListener mListener) {
            // A non-empty text here switches the dialog to three-button mode.
            hiveDialogParams.button3Text = mText;
            hiveDialogParams.button3Listener = mListener;
            return this;
        }

        /**
         * button3 영역에 html 태그를 사용하는 메소드. 사용법은 html태그 사용법과 동일. setButton3() 대신 이 메소드 사용<br>
         * ex) "<html>hello <b>world</b></html>"<br>
         * Html 클래스를 이용해 파싱을 하므로 html 태그를 전부 지원하지는 않으므로 적용시 확인 필요.
         * */
        public Builder setHtmlButton3(final String htmlButton3, final View.OnClickListener mListener) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                // Parses the text with the same SDK split as setHtmlTitle and passes the listener
                // through unchanged.
                return setButton3(Html.fromHtml(htmlButton3), mListener);
            } else {
                return setButton3(Html.fromHtml(htmlButton3, Html.FROM_HTML_MODE_LEGACY), mListener);
            }
        }

        /**
         * cancel event(뒤로가기 버튼 등) 발생시 리스너 호출. 미설정시 이벤트 발생되지 않음.
         * */
        public Builder setCancelListener(final OnCancelListener mListener) {
            // The constructor registers this only when it is non-null.
            hiveDialogParams.cancelListener = mListener;
            return this;
        }

        /**
         * dismiss(dialog.dismiss() 명시적 호출 지점 외에 cancel 등의 이벤트) event 발생시 리스너 호출. 미설정시 이벤트 발생되지 않음.
         * */
        public Builder setDissmissListener(final OnDismissListener mListener) {
            // The constructor registers this only when it is non-null; it also runs after a cancel
            // and after any button press.
            hiveDialogParams.dismissListener = mListener;
            return this;
        }

        public HiveDialog create() {
            // Each call builds a new dialog, and its timer, if any, starts immediately.
            return new HiveDialog(hiveDialogParams);
        }
    }

    /**
     * A mutable holder for the dialog settings, where null text and a remainingTime of -1 mean
     * "not set". The dialog's countdown writes remainingTime back into this object.
     */
    public static class HiveDialogParams {
        public Context context = null;
        public CharSequence title = null;
        public CharSequence message = null;
        /**
         * The countdown in seconds; only a positive value shows and starts the timer.
         */
        public int remainingTime = -1;
        public CharSequence email = null;
        public CharSequence mdn = null;
        public CharSequence button1Text = null;
        public CharSequence button2Text = null;
        public CharSequence button3Text = null;
        public View.OnClickListener button1Listener = null;
        public View.OnClickListener button2Listener = null;
        public View.OnClickListener button3Listener = null;
        public DialogInterface.OnCancelListener cancelListener = null;
        public DialogInterface.OnDismissListener dismissListener = null;

        public HiveDialogParams(final Context context) {
            this.context = context;
        }
    }
}

/*
 * Shows a modal, non-cancelable popup built from one of two server response types, and carries out
 * the action tied to whichever button the user taps. Each constructor fills the window settings,
 * then calls createUI with one data object and null for the other; the two helper methods choose
 * their branch by which argument is null and flatten it into a number map and a text map. createUI
 * picks a one-, two- or three-button layout, fills the texts, and starts a once-a-second countdown
 * when the remaining time is zero or more. A click is posted to the main looper and handed to
 * popupButtonEvent, which switches on that button's action code. The countdown's fields
 * remain_second, dialogCloseTime, handler and runnable are shared by createUI, TimerRunnable and
 * popupButtonEvent.
 */
package com.daldavel.module.activeuser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;

import java.util.HashMap;

/**
 * Instances are built only through the two constructors, and each one fully lays out the dialog
 * before the caller shows it.
 */
public class ActiveUserUpdateDialog extends Dialog
{
    /**
     * Only createUI writes to this logger, at debug level.
     */
    private static Logger logger = LoggerGroup.createLogger( "ActiveUser" );
    
    /**
     * Static, so every instance shares it; each constructor overwrites it, and createUI resolves
     * every layout and view id through it by name.
     */
    private static Activity dialogActivity = null;
    private static Context context = null;
    
    /**
     * Created, together with runnable, only when createUI starts a countdown; otherwise it stays
     * null, which is why action "3" checks it before clearing callbacks.
     */
    private Handler handler;
    private TimerRunnable runnable;
    
    /**
     * Set through setOnFinishListener and called only by action "3", after the popup callback has
     * been posted and before the dialog is dismissed.
     */
    private OnFinishListener mlistener = null;
    
    /**
     * Pixel size of the default display, taken once in the constructor.
     */
    public int deviceWidth = 0;
    public int deviceHeight = 0;
    
    /**
     * Whole seconds left on the countdown. It is seeded from remainingTime, recomputed from
     * dialogCloseTime on each tick, and handed to popupButtonEvent as dialogTimer at the moment of
     * a click.
     */
    private long remain_second = 0;
    /**
     * Deadline in SystemClock.elapsedRealtime milliseconds; that clock counts from boot and is
     * unaffected by changes to the wall clock.
     */
    private long dialogCloseTime = 0;

    /**
     * Callback for code that created the dialog; it fires only when a button with action "3"
     * closes the popup.
     */
    public interface OnFinishListener {
        void onFinish();
    }
    
    /**
     * Builds the popup from configuration data. requestWindowFeature has to run before createUI
     * calls setContentView, because Android throws if a window feature is requested after content
     * has been added.
     */
    public ActiveUserUpdateDialog( final Activity activity, ActiveUserNetwork.ReceivedConfigurationData tReceivedConfigurationData, ActiveUser.NoticeShowPopupCBWithData nspCallBack) {
        super(activity);
        dialogActivity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With cancelable false, neither the back key nor a touch outside closes the popup, so
        // only the button handlers dismiss it.
        setCancelable( false );
        // The transparent window background lets the layout's own background be the only visible
        // frame, while the flag and the 0.8 dimAmount darken the activity behind it.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lpWindow = getWindow().getAttributes();
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);
        
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        deviceWidth  = dm.widthPixels;
        deviceHeight = dm.heightPixels;
        
        // Passing null for the notice argument sends getLayoutNumData and getLayoutText down their
        // configuration branch.
        createUI( activity, tReceivedConfigurationData, null, nspCallBack );
    }

    /**
     * Same window setup as the other constructor, for notice data instead of configuration data.
     */
    public ActiveUserUpdateDialog( final Activity activity, ActiveUserNetwork.ReceivedGetNoticeData tReceivedGetNoticeData, ActiveUser.NoticeShowPopupCBWithData nspCallBack) {
        super(activity);
        dialogActivity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable( false );
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lpWindow = getWindow().getAttributes();
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        deviceWidth  = dm.widthPixels;
        deviceHeight = dm.heightPixels;

        // Passing null for the configuration argument sends both helper methods down their notice
        // branch.
        createUI( activity, null, tReceivedGetNoticeData, nspCallBack );
    }

    /**
     * Splits a second count into hours, minutes and seconds by subtraction. For example, 3725
     * gives hour 1, minute (3725 - 3600) / 60 = 2 and second 3725 - 3600 - 120 = 5, so the result
     * is "01:02:05". Hours of 100 or more print with all their digits.
     */
    private String calTime(long seconds) {
        int hour = (int) (seconds / 60 / 60);
        int minute = (int) ((seconds - hour * 60 * 60) / 60);
        int second = (int) (seconds - hour * 60 * 60 - minute * 60);

        String strtime = "";
        // Each part below 10 gets a leading "0", so every field is at least two digits wide.
        if (hour < 10)
            strtime = strtime + "0" + String.valueOf(hour) + ":";
        else
            strtime = strtime + String.valueOf(hour) + ":";

        if (minute < 10)
            strtime = strtime + "0" + String.valueOf(minute) + ":";
        else
            strtime = strtime + String.valueOf(minute) + ":";

        if (second < 10)
            strtime = strtime + "0" + String.valueOf(second);
        else
            strtime = strtime + String.valueOf(second);

        return strtime;
    }

    /**
     * Posted once by createUI, it then reposts itself every 1000 ms while time remains; it reads
     * and writes the outer remain_second and uses the outer handler and runnable.
     */
    public class TimerRunnable implements Runnable
    {

        public TextView textViewTimer;

        public TimerRunnable (TextView textViewTimer) {
            this.textViewTimer = textViewTimer;
        }

        @Override
        public void run() {
            // Once the count reaches zero or below, the display is clamped to "00:00:00" and the
            // runnable is not posted again, which ends the loop. A remainingTime of 0 therefore
            // shows "00:00:00" on the first tick and never ticks again.
            if (remain_second <= 0) {
                remain_second = 0;
                String showTime = calTime(remain_second);
                textViewTimer.setText(showTime);
            } else {
                // Counting down from the deadline instead of subtracting one per tick keeps late
                // posts from adding up as drift; integer division floors, so 59,400 ms left shows
                // as 59 seconds.
                remain_second = (int) ((dialogCloseTime - SystemClock.elapsedRealtime()) / 1000);
                String showTime = calTime(remain_second);
                textViewTimer.setText(showTime);
                // Posts the runnable field, which holds this same object, so the loop continues.
                handler.postDelayed(runnable, 1000);
            }
        }
    }

    /**
     * Everything runs inside one try block. If buttonListInfo was null, numButtons is absent from
     * the map and unboxing it in the first switch throws, so the catch block logs and ends setup
     * before any layout has been set.
     */
    private void createUI( final Activity activity, ActiveUserNetwork.ReceivedConfigurationData tReceivedConfigurationData, ActiveUserNetwork.ReceivedGetNoticeData tReceivedGetNoticeData, final ActiveUser.NoticeShowPopupCBWithData nspCallBack ) {
        logger.d("createUI");
        
        try {
            // Both maps come from the same single non-null data object; the number map drives
            // layout choice and timer, the text map drives labels and button actions.
            final HashMap<String, Integer> layoutNumData =  getLayoutNumData(tReceivedConfigurationData, tReceivedGetNoticeData);
            final HashMap<String, String> layoutText = getLayoutText(tReceivedConfigurationData, tReceivedGetNoticeData);

            /************************************************************************
             * set dialog layout
             ************************************************************************/
            switch(layoutNumData.get( "numButtons" )) {
                // Layouts are looked up by resource name at runtime through getIdentifier, which
                // returns 0 when a name does not exist. Any count other than 1 to 3, such as 0 or
                // 4, falls to the one-button layout in the default case.
                case 1:
                    setContentView(dialogActivity.getApplicationContext().getResources().getIdentifier("auth_maintenance_1btn_dialog", "layout", dialogActivity.getApplicationContext().getPackageName()));
                    break;
                case 2:
                    setContentView(dialogActivity.getApplicationContext().getResources().getIdentifier("auth_maintenance_2btn_dialog", "layout", dialogActivity.getApplicationContext().getPackageName()));
                    break;
                case 3:
                    setContentView(dialogActivity.getApplicationContext().getResources().getIdentifier("auth_maintenance_3btn_dialog", "layout", dialogActivity.getApplicationContext().getPackageName()));
                    break;
                default:
                    setContentView(dialogActivity.getApplicationContext().getResources().getIdentifier("auth_maintenance_1btn_dialog", "layout", dialogActivity.getApplicationContext().getPackageName()));
                    break;
            }
            
            //////////////
            // set title
            //////////////
            TextView textViewTitle = (TextView)findViewById( dialogActivity.getApplicationContext().getResources().getIdentifier("auth_maintenance_dialog_title", "id", dialogActivity.getApplicationContext().getPackageName()));
            // The title and message views are expected in every layout variant.
            textViewTitle.setText(layoutText.get( "title" ));

            //////////////
            // set message
            //////////////
            TextView textViewMsg = (TextView)findViewById( dialogActivity.getApplicationContext().getResources().getIdentifier("auth_maintenance_dialog_message", "id", dialogActivity.getApplicationContext().getPackageName()));
            textViewMsg.setText(layoutText.get( "message" ));
            // The scrolling movement method lets a long message scroll inside its TextView instead
            // of stretching the dialog.
            textViewMsg.setMovementMethod(ScrollingMovementMethod.getInstance());
            textViewMsg.setGravity(Gravity.LEFT);

            // The timer block is hidden when no countdown is shown, so its space collapses.
            RelativeLayout tl_timer_layout = (RelativeLayout) findViewById( dialogActivity.getApplicationContext().getResources().getIdentifier("auth_maintenance_dialog_timer_layout", "id", dialogActivity.getApplicationContext().getPackageName()));

            //////////////

            int dialogType = layoutNumData.get("dialogType");
            // dialogType 0 is set by getLayoutNumData whenever remaining_time is zero or more.
            if (dialogType == 0) { // Close Timer
                TextView textViewTimer = (TextView)findViewById( dialogActivity.getApplicationContext().getResources().getIdentifier("auth_maintenance_dialog_timer", "id", dialogActivity.getApplicationContext().getPackageName()));

                // For example, a remainingTime of 90 sets the deadline to the current
                // elapsedRealtime plus 90,000 ms.
                remain_second = layoutNumData.get("remainingTime");
                dialogCloseTime = SystemClock.elapsedRealtime() + (remain_second * 1000);

                // The no-argument Handler binds to the looper of the thread building the dialog,
                // so each tick updates the TextView on that thread.
                handler = new Handler();
                runnable = new TimerRunnable(textViewTimer);
                // post runs the first tick as soon as the looper reaches it, so the starting time
                // appears without waiting a second.
                handler.post(runnable);
            } else {
                tl_timer_layout.setVisibility(View.GONE);
            }

            //////////////
            final TextView tv_btnLeft = (TextView)findViewById( dialogActivity.getApplicationContext().getResources().getIdentifier("auth_maintenance_dialog_3button_1_left", "id", dialogActivity.getApplicationContext().getPackageName()));
            final ImageView iv_btnLeft = (ImageView)findViewById( dialogActivity.getApplicationContext().getResources().getIdentifier("auth_maintenance_dialog_3touch_1_left", "id", dialogActivity.getApplicationContext().getPackageName()));
            final TextView tv_btnCenter = (TextView)findViewById( dialogActivity.getApplicationContext().getResources().getIdentifier("auth_maintenance_dialog_3button_2_center", "id", dialogActivity.getApplicationContext().getPackageName()));
            final ImageView iv_btnCenter = (ImageView)findViewById( dialogActivity.getApplicationContext().getResources().getIdentifier("auth_maintenance_dialog_3touch_2_center", "id", dialogActivity.getApplicationContext().getPackageName()));
            final TextView tv_btnRight = (TextView)findViewById( dialogActivity.getApplicationContext().getResources().getIdentifier("auth_maintenance_dialog_3button_3_right", "id", dialogActivity.getApplicationContext().getPackageName()));
            final ImageView iv_btnRight = (ImageView)findViewById( dialogActivity.getApplicationContext().getResources().getIdentifier("auth_maintenance_dialog_3touch_3_right", "id", dialogActivity.getApplicationContext().getPackageName()));

            // Shows the pressed image on ACTION_DOWN and hides it on ACTION_UP, matching the
            // touched view to a button by id.
            final View.OnTouchListener touchListener = new View.OnTouchListener() {
                @Override
                @SuppressLint("ClickableViewAccessibility")
                public boolean onTouch(final View v, final MotionEvent event) {
                    final Handler mainHandler = new Handler(Looper.getMainLooper());

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                                if(v.getId() == tv_btnLeft.getId()) {
                                    iv_btnLeft.setVisibility(v.VISIBLE);
                                }
                                else if(tv_btnCenter != null && v.getId() == tv_btnCenter.getId()) {
                                    iv_btnCenter.setVisibility(v.VISIBLE);
                                }
                                else if(tv_btnRight != null && v.getId() == tv_btnRight.getId()) {
                                    iv_btnRight.setVisibility(v.VISIBLE);
                                }
                            }
                            else if(event.getAction() == MotionEvent.ACTION_UP) {
                                if(v.getId() == tv_btnLeft.getId()) {
                                    iv_btnLeft.setVisibility(v.INVISIBLE);
                                }
                                else if(tv_btnCenter != null && v.getId() == tv_btnCenter.getId()) {
                                    iv_btnCenter.setVisibility(v.INVISIBLE);
                                }
                                else if(tv_btnRight != null && v.getId() == tv_btnRight.getId()) {
                                    iv_btnRight.setVisibility(v.INVISIBLE);
                                }
                            }
                        }
                    });

                    // Returning false leaves the touch unconsumed, so the view still handles it
                    // and fires the click listener.
                    return false;
                }
            };


            // Maps the clicked view to button number 1, 2 or 3 and runs its action on the main
            // looper. dismiss is called after the branch whether or not any button matched.
            final View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final Handler mainHandler = new Handler(Looper.getMainLooper());

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(v.getId() == tv_btnLeft.getId()) {
                                // remain_second is read when the click runs, so action "1" sees
                                // the time left at that moment rather than at creation.
                                popupButtonEvent( 1, layoutNumData, layoutText, remain_second, activity, nspCallBack);
                            }
                            else if(tv_btnCenter != null && v.getId() == tv_btnCenter.getId()) {
                                popupButtonEvent( 2, layoutNumData, layoutText, remain_second, activity, nspCallBack);
                            }
                            else if(tv_btnRight != null && v.getId() == tv_btnRight.getId()) {
                                popupButtonEvent( 3, layoutNumData, layoutText, remain_second, activity, nspCallBack);
                            }
                            dismiss();
                        }
                    });
                }
            };

            // Buttons fall through: 3 sets right, center and left; 2 sets center and left; otherwise left only
            switch (layoutNumData.get("numButtons")) {
                // The rightmost button present gets the "#2a84d8" text color and the others get
                // "#444444". With three buttons the right one gets the first color; with two, the
                // center one; with one, the left one.
                case 3:
                    tv_btnRight.setText(layoutText.get( "btn_3" ));
                    tv_btnRight.setTextColor(Color.parseColor("#2a84d8"));

                    tv_btnRight.setOnTouchListener(touchListener);
                    tv_btnRight.setOnClickListener(clickListener);
                case 2:
                    tv_btnCenter.setText(layoutText.get( "btn_2" ));
                    // Since case 3 falls into case 2, this check keeps the center button from
                    // taking the first color when a right button exists.
                    if (layoutNumData.get("numButtons") == 2)
                        tv_btnCenter.setTextColor(Color.parseColor("#2a84d8"));
                    else
                        tv_btnCenter.setTextColor(Color.parseColor("#444444"));

                    tv_btnCenter.setOnTouchListener(touchListener);
                    tv_btnCenter.setOnClickListener(clickListener);
                case 1:
                default:
                    tv_btnLeft.setText(layoutText.get( "btn_1" ));
                    // For a count handled by default, such as 4, this check fails, so the left
                    // button gets "#444444" and is the only button wired.
                    if (layoutNumData.get("numButtons") == 1)
                        tv_btnLeft.setTextColor(Color.parseColor("#2a84d8"));
                    else
                        tv_btnLeft.setTextColor(Color.parseColor("#444444"));

                    tv_btnLeft.setOnTouchListener(touchListener);
                    tv_btnLeft.setOnClickListener(clickListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.d("createUI : fall in exception");
        }
    }

    /**
     * Branches on which argument is null; if both are null it returns an empty map. The keys are
     * remainingTime, action and dialogType, plus numButtons only when the button list is non-null.
     */
    private HashMap<String, Integer> getLayoutNumData( ActiveUserNetwork.ReceivedConfigurationData tReceivedConfigurationData, ActiveUserNetwork.ReceivedGetNoticeData tReceivedGetNoticeData )
    {
        HashMap<String, Integer> layoutNumData = new HashMap<String, Integer>();
        
        if( tReceivedGetNoticeData == null )
        {
            layoutNumData.put( "remainingTime", tReceivedConfigurationData.remaining_time );
            layoutNumData.put( "action", tReceivedConfigurationData.notice_action);

            // A negative remaining_time, such as -1, yields dialogType 1, which hides the timer
            // and changes how action "1" behaves.
            if (tReceivedConfigurationData.remaining_time >= 0 ) {
                layoutNumData.put( "dialogType", 0 );
            } else {
                layoutNumData.put( "dialogType", 1 );
            }

            if( tReceivedConfigurationData.buttonListInfo != null )
            {
                // The button count is the list size, which selects the layout and decides how many
                // buttons get wired.
                layoutNumData.put( "numButtons", tReceivedConfigurationData.buttonListInfo.size() );
            }
        }
        else if( tReceivedConfigurationData == null )
        {
            layoutNumData.put( "remainingTime", tReceivedGetNoticeData.remaining_time );
            layoutNumData.put( "action", tReceivedGetNoticeData.notice_action);

            if (tReceivedGetNoticeData.remaining_time >= 0 ) {
                layoutNumData.put( "dialogType", 0 );
            } else {
                layoutNumData.put( "dialogType", 1 );
            }

            if( tReceivedGetNoticeData.buttonListInfo != null )
            {
                layoutNumData.put( "numButtons", tReceivedGetNoticeData.buttonListInfo.size() );
            }
        }
        
        return layoutNumData;
    }
    
    /**
     * Uses the same null test as getLayoutNumData. Per-button keys are numbered from 1, so list
     * element 0 becomes url_1, btn_1 and action_1, matching the left button.
     */
    private HashMap<String, String> getLayoutText( ActiveUserNetwork.ReceivedConfigurationData tReceivedConfigurationData, ActiveUserNetwork.ReceivedGetNoticeData tReceivedGetNoticeData )
    {
        HashMap<String, String> TextData = new HashMap<String, String>();
        if( tReceivedGetNoticeData == null )
        {
            TextData.put( "title", tReceivedConfigurationData.notice_title );
            TextData.put( "message", tReceivedConfigurationData.notice_message );
            TextData.put( "btn", tReceivedConfigurationData.notice_button );
            TextData.put( "url", tReceivedConfigurationData.notice_url );

            if( tReceivedConfigurationData.buttonListInfo != null )
            {
                for( int i = 0; i < tReceivedConfigurationData.buttonListInfo.size(); i++ )
                {
                    // The button number passed to popupButtonEvent is appended to "url_", "btn_"
                    // and "action_" to read these entries back.
                    TextData.put( "url_" + String.valueOf(i+1), tReceivedConfigurationData.buttonListInfo.get(i).optString("url") );
                    TextData.put( "btn_" + String.valueOf(i+1), tReceivedConfigurationData.buttonListInfo.get(i).optString("button") );
                    TextData.put( "action_" + String.valueOf(i+1), tReceivedConfigurationData.buttonListInfo.get(i).optString("action"));
                }
            }
        }
        else if( tReceivedConfigurationData == null )
        {
            TextData.put( "title", tReceivedGetNoticeData.notice_title );
            TextData.put( "message", tReceivedGetNoticeData.notice_message );
            TextData.put( "btn", tReceivedGetNoticeData.notice_button );
            TextData.put( "url", tReceivedGetNoticeData.notice_url );

            if( tReceivedGetNoticeData.buttonListInfo != null )
            {
                for( int i = 0; i < tReceivedGetNoticeData.buttonListInfo.size(); i++ )
                {
                    TextData.put( "url_" + String.valueOf(i+1), tReceivedGetNoticeData.buttonListInfo.get(i).optString("url") );
                    TextData.put( "btn_" + String.valueOf(i+1), tReceivedGetNoticeData.buttonListInfo.get(i).optString("button") );
                    TextData.put( "action_" + String.valueOf(i+1), tReceivedGetNoticeData.buttonListInfo.get(i).optString("action"));
                }
            }
        }
        
        return TextData;
    }

    /**
     * On API levels 11 and 12 it returns the activity's decor view size, which is 0 by 0 until
     * that view has been laid out; on every other level it returns the display metrics' pixel
     * size.
     */
    public Point getScreenSize(Activity myContext)
    {
        Point screenSize = new Point();
        View v = myContext.getWindow().getDecorView();

        int SDK_INT = android.os.Build.VERSION.SDK_INT;
        if (SDK_INT == android.os.Build.VERSION_CODES.HONEYCOMB || SDK_INT == android.os.Build.VERSION_CODES.HONEYCOMB_MR1)
        {
            int width = myContext.getResources().getDisplayMetrics().widthPixels;
            int height = myContext.getResources().getDisplayMetrics().heightPixels;
            int widthmsb = v.getWidth();
            int heightmsb = v.getHeight();
            screenSize.x = widthmsb;
            screenSize.y = heightmsb;
        }
        else
        {
            int widthmsb = v.getWidth();
            int heightmsb = v.getHeight();

            int width = myContext.getResources().getDisplayMetrics().widthPixels;
            int height = myContext.getResources().getDisplayMetrics().heightPixels;
            screenSize.x = width;
            screenSize.y = height;
        }
        return screenSize;
    }

    /**
     * Divides the shorter side in pixels by densityDpi, which gives whole inches after integer
     * truncation. For example, 1200 px at 320 dpi gives 3, so true; 1080 px at 480 dpi gives 2, so
     * false.
     */
    public boolean isTablet(Activity myContext)
    {
        Point screenSize = this.getScreenSize(myContext);
        int smallestWidth = Math.min(screenSize.x, screenSize.y); //width and height in pixel

        int density = myContext.getResources().getDisplayMetrics().densityDpi;

        return smallestWidth / density > 2;
    }

    /**
     * Dispatches on the button's action string: "1" opens its URL, "3" closes only the popup, "11"
     * opens settings, and "2" or any other code dismisses the dialog and finishes the activity.
     * action_n must be present, because switching on a null String throws NullPointerException.
     */
    public void popupButtonEvent( int buttonNumber, HashMap<String, Integer> layoutNumData, HashMap<String, String> layoutText, long dialogTimer, Activity activity, final ActiveUser.NoticeShowPopupCBWithData nspCallBack )
    {
        // The countdown branch differs from the other branch only in action "1", which opens the
        // URL only while time remains.
        if (layoutNumData.get("dialogType").equals(0)) { // Close Timer
            switch (layoutText.get( "action_" + String.valueOf(buttonNumber) )) {
                case "1":
                    // Once the countdown has reached 0, the button just dismisses the dialog and
                    // finishes the activity without opening anything.
                    if (dialogTimer > 0) {
                        Intent i = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(layoutText.get("url_" + String.valueOf(buttonNumber))));
                        // FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task, apart from the
                        // activity that is about to finish.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Catching here, including ActivityNotFoundException when no app handles
                        // the URI, lets dismiss and finish still run.
                        try {
                            activity.startActivity(i);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    dismiss();
                    activity.finish();
                    break;
                case "3":
                    // Action "3" is the only one that leaves the host activity running. It posts
                    // the CLOSE state to the callback on the UI thread, stops the countdown,
                    // notifies the finish listener, then dismisses.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (nspCallBack != null)
                                nspCallBack.noticeShowPopupCBWithData(ActiveUser.POPUP_STATE.CLOSE);
                        }
                    });
                    if (handler != null)
                    {
                        // A null token removes every pending callback and message on this handler,
                        // which stops the TimerRunnable loop.
                        handler.removeCallbacksAndMessages(null);
                    }
                    if (mlistener != null)
                    {
                        mlistener.onFinish();
                    }
                    dismiss();
                    break;
                case "11":
                    Intent intent;
                    // TextUtils.isEmpty is true for both null and "", and then the general
                    // settings screen opens; otherwise the URL is parsed as the data URI for an
                    // app details screen.
                    if (TextUtils.isEmpty(layoutText.get("url_" + String.valueOf(buttonNumber)))) {
                        intent = new Intent(Settings.ACTION_SETTINGS);
                    } else {
                        intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse(layoutText.get("url_" + String.valueOf(buttonNumber))));
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        activity.startActivity(intent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dismiss();
                    activity.finish();
                    break;
                // "2" and any unrecognized code both close the dialog and finish the host
                // activity.
                case "2":
                default:
                    dismiss();
                    activity.finish();
                    break;
            }
        } else { // open
            // Without a countdown, action "1" always tries to open the URL before dismissing and
            // finishing.
            switch (layoutText.get( "action_" + String.valueOf(buttonNumber) )) {
                case "1":
                    Intent i = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(layoutText.get("url_" + String.valueOf(buttonNumber))));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        activity.startActivity(i);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dismiss();
                    activity.finish();
                    break;
                case "3":
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (nspCallBack != null)
                                nspCallBack.noticeShowPopupCBWithData(ActiveUser.POPUP_STATE.CLOSE);
                        }
                    });
                    if (handler != null)
                    {
                        handler.removeCallbacksAndMessages(null);
                    }
                    if (mlistener != null)
                    {
                        mlistener.onFinish();
                    }
                    dismiss();
                    break;
                case "11":
                    Intent intent;
                    if (TextUtils.isEmpty(layoutText.get("url_" + String.valueOf(buttonNumber)))) {
                        intent = new Intent(Settings.ACTION_SETTINGS);
                    } else {
                        intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse(layoutText.get("url_" + String.valueOf(buttonNumber))));
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        activity.startActivity(intent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dismiss();
                    activity.finish();
                    break;
                case "2":
                default:
                    dismiss();
                    activity.finish();
                    break;
            }
        }
    } // end of popupButtonEvent

    /**
     * Replaces any earlier listener; passing null stops the action "3" notification.
     */
    public void setOnFinishListener(OnFinishListener listener){
        mlistener = listener;
    }
}

// 점검공지

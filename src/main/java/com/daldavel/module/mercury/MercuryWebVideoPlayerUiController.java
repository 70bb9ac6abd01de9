/*
 * Draws the custom controls laid over the video: a close button that appears after a delay or on
 * touch, and may hide again after another delay. Its root view can also swallow touches so the
 * player below ignores them. The activity sets the delays and the interaction flag through
 * setters, then calls setCloseButtonShowTimer or showCloseButton from its play method. Both timers
 * post their show or hide action to the main looper. The player listener callbacks and the nested
 * menu do no work beyond storing menu items.
 */
package com.daldavel.module.mercury;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.prilerex.androidyoutubeplayer.player.PlayerConstants;
import com.prilerex.androidyoutubeplayer.player.YouTubePlayer;
import com.prilerex.androidyoutubeplayer.player.listeners.YouTubePlayerListener;
import com.prilerex.androidyoutubeplayer.ui.PlayerUiController;
import com.prilerex.androidyoutubeplayer.ui.menu.YouTubePlayerMenu;

import java.util.ArrayList;

/**
 * Also implements the player listener interface, so the activity can register it with
 * addYouTubePlayerListener.
 */
public class MercuryWebVideoPlayerUiController implements PlayerUiController, YouTubePlayerListener {

    public interface PlayerUiControllerListener {
        public void onCloseButton();
    }

    private PlayerUiControllerListener playerUiControllerListener;
    private MercuryWebVideoPlayerMenu youTubePlayerMenu;
    private View rootView;
    private ImageView closeButton;
    /**
     * Milliseconds; a hide delay of zero or less disables auto-hiding.
     */
    private Long delayToHideCloseButton = -1L;
    private Long delayToShowCloseButton = -1L;
    private Boolean enableUserInteraction = false;
    /**
     * Created on first use; the show timer is never reset to null, so its delay is fixed by the
     * value set at first creation.
     */
    public CountDownTimer timerCloseButtonShow = null;
    public CountDownTimer timerCloseButtonHide = null;
    private Activity activity = null;

    private Activity getActivity() {
        if (activity == null) {
            activity = Mercury.getMercuryActivity();
        }
        return activity;
    }

    public MercuryWebVideoPlayerUiController(@NonNull View view,
                                            @NonNull YouTubePlayer youTubePlayer,
                                            @NonNull PlayerUiControllerListener playerUiControllerListener) {
        this.playerUiControllerListener = playerUiControllerListener;

        // Views and drawables are looked up by name through the Mercury activity's application
        // context.
        Context context = getActivity().getApplicationContext();
        this.youTubePlayerMenu = new MercuryWebVideoPlayerMenu(context);

        int closeButtonId = getActivity().getApplicationContext().getResources().getIdentifier("iv_close_button", "id", getActivity().getApplicationContext().getPackageName());
        closeButton = (ImageView) view.findViewById(closeButtonId);
        int closeDrawableId = getActivity().getApplicationContext().getResources().getIdentifier("hive_promotion_btn_native_x", "drawable", getActivity().getApplicationContext().getPackageName());
        Bitmap bitmapClose = BitmapFactory.decodeResource(context.getResources(), closeDrawableId);
        bitmapClose = Bitmap.createScaledBitmap(bitmapClose, bitmapClose.getWidth(), bitmapClose.getHeight(), true);
        closeButton.setImageBitmap(bitmapClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerUiControllerListener.onCloseButton();
            }
        });
        // Starts hidden until the show timer fires or the overlay is touched.
        closeButton.setVisibility(View.GONE);

        // Black at alpha 117 of 255, about 46%, used as a dimming filter while the button is
        // pressed.
        int CLICK_DIM_COLOR = Color.argb(117,0,0,0);//Dimming effect on Pressing/Clicking Button
        closeButton.setOnTouchListener(new View.OnTouchListener() {

            private Rect rect;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView view = (ImageView) v;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Saves the button's bounds in parent coordinates on press; MOVE converts
                        // the touch to the same frame, e.g. left 10 plus event x 5 gives 15.
                        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        view.setColorFilter(CLICK_DIM_COLOR);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if(!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())){   // User moved outside bounds
                            view.setColorFilter(0);
                        }
                        else
                            view.setColorFilter(CLICK_DIM_COLOR);
                        break;
                    case MotionEvent.ACTION_UP:
                        view.setColorFilter(0);

                    break;
                }

                // Returning false leaves the touch unconsumed, so the click listener still
                // receives the tap.
                return false;
            }

        });

        //youtube_control_dialog
        int controlDialogId = context.getResources().getIdentifier("youtube_control_dialog", "id", context.getPackageName());

        rootView = view.findViewById(controlDialogId);
        rootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any press on the overlay shows the close button and restarts its hide countdown.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showCloseButton();
                }
                // When interaction is disabled, returns true to consume the touch so the player
                // beneath does not receive it.
                return !enableUserInteraction;
            }

        });
    }

    /**
     * Cancelling and dropping the hide timer lets the next showCloseButton build a fresh one from
     * the current delay.
     */
    private void hideCloseButton() {
        closeButton.setVisibility(View.GONE);
        if (timerCloseButtonHide != null) {
            timerCloseButtonHide.cancel();
            timerCloseButtonHide = null;
        }
    }

    public void setCloseButtonShowTimer() {
        if (timerCloseButtonShow == null) {
            // Ticks every second but ignores them; only onFinish matters, e.g. 3000 ms shows the
            // button after three seconds. Each call restarts the same timer.
            timerCloseButtonShow = new CountDownTimer(delayToShowCloseButton, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            showCloseButton();
                        }
                    });
                }
            };
        }
        timerCloseButtonShow.start();
    }

    public void setDelayToHideCloseButton(long delayToHideCloseButton) {
        this.delayToHideCloseButton = delayToHideCloseButton;
    }

    public void setDelayToShowCloseButton(long delayToShowCloseButton) {
        this.delayToShowCloseButton = delayToShowCloseButton;
    }

    public void setEnableUserInteraction(Boolean enableUserInteraction) {
        this.enableUserInteraction = enableUserInteraction;
    }

    public void showCloseButton() {
        closeButton.setVisibility(View.VISIBLE);

        // A non-positive delay means the close button stays visible
        if (delayToHideCloseButton > 0 && timerCloseButtonHide == null) {
            timerCloseButtonHide = new CountDownTimer(delayToHideCloseButton, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            hideCloseButton();
                        }
                    });
                }
            };
        }

        // start() restarts an existing countdown, so repeated touches hide the button one full
        // delay after the last touch, e.g. 10000 ms after it.
        if (delayToHideCloseButton > 0) {
            timerCloseButtonHide.start();
        }
    }

    @Override
    public PlayerUiController showUi(Boolean show) {
        // Toggles the whole overlay, close button included.
        rootView.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Menu that only keeps track of its items.
     */
    public class MercuryWebVideoPlayerMenu implements YouTubePlayerMenu {

        /**
         * Items are stored only; show and dismiss do nothing with them.
         */
        private ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();

        public MercuryWebVideoPlayerMenu(Context context) {

        }

        @Override
        public void show(@NonNull View anchor) {

        }

        @NonNull
        @Override
        public YouTubePlayerMenu addItem(@NonNull MenuItem menuItem) {
            this.menuItems.add(menuItem);
            return this;
        }

        @Override
        public void dismiss() {

        }

        @NonNull
        @Override
        public YouTubePlayerMenu removeItem(@NonNull MenuItem menuItem) {
            // Removes the first equal item; an absent item leaves the list unchanged.
            this.menuItems.remove(menuItem);
            return this;
        }

        @NonNull
        @Override
        public YouTubePlayerMenu removeItem(int i) {
            // Removes by position; an out-of-range index throws IndexOutOfBoundsException.
            this.menuItems.remove(i);
            return this;
        }
    }

    /**
     * Player events are received but ignored; close-button timing is driven entirely by the
     * activity's calls and overlay touches.
     */
    @Override
    public void onReady(@NonNull YouTubePlayer youTubePlayer) {

    }

    @Override
    public void onStateChange(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerState playerState) {

    }

    @Override
    public void onError(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerError playerError) {

    }

    @Override
    public void onCurrentSecond(@NonNull YouTubePlayer youTubePlayer, Float v) {

    }

    @Override
    public void onVideoLoadedFraction(@NonNull YouTubePlayer youTubePlayer, Float v) {

    }

    @Override
    public void onVideoId(@NonNull YouTubePlayer youTubePlayer, @NonNull String s) {

    }

}

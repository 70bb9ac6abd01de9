/*
 * Drives a minimal overlay for an embedded video player: it finds a close button and a control
 * root inside the given player view, dims the button while it is pressed, and passes its clicks to
 * the listener. The close button starts hidden. A press on the root, or the countdown started by
 * setCloseButtonShowTimer, shows it and starts a hide countdown that hides it again after
 * delayToHideCloseButton milliseconds. Each timer reads its delay only when it is created, so the
 * delay setters must run before that. Player callbacks do nothing, and the menu only keeps a list
 * of items.
 */
package com.daldavel.module.hivepromotion.impl.promotion;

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

import com.daldavel.module.hivepromotion.base.Resource;
import com.prilerex.androidyoutubeplayer.player.PlayerConstants;
import com.prilerex.androidyoutubeplayer.player.YouTubePlayer;
import com.prilerex.androidyoutubeplayer.player.listeners.YouTubePlayerListener;
import com.prilerex.androidyoutubeplayer.ui.PlayerUiController;
import com.prilerex.androidyoutubeplayer.ui.menu.YouTubePlayerMenu;
import com.galvivo.v1.Configuration;

import java.util.ArrayList;

public class PromotionWebVideoPlayerUiController implements PlayerUiController, YouTubePlayerListener {

    /**
     * Implemented by the owner to react when the close button is clicked.
     */
    public interface PlayerUiControllerListener {
        void onCloseButton();
    }

    /**
     * Milliseconds the close button stays visible; read only when the hide timer is created, which
     * happens again after each hide clears it.
     */
    private Long delayToHideCloseButton = -1L;
    /**
     * Milliseconds setCloseButtonShowTimer waits before showing the close button; read only on the
     * first call, because that timer is never cleared.
     */
    private Long delayToShowCloseButton = -1L;
    private ImageView closeButton;
    /**
     * When false, the root's touch listener consumes every touch; when true it returns false,
     * leaving the touch to other handlers after showing the button.
     */
    private Boolean enableUserInteraction = false;

    private PlayerUiControllerListener playerUiControllerListener;

    private View rootView;

    /**
     * Created on the first setCloseButtonShowTimer call and reused after that; never reset to null
     * in this class.
     */
    public CountDownTimer timerCloseButtonShow = null;
    /**
     * Non-null while a hide countdown exists; hideCloseButton cancels it and clears it, so the
     * next show builds a new one with the current delay.
     */
    public CountDownTimer timerCloseButtonHide = null;

    public PromotionWebVideoPlayerUiController(View youTubePlayerView,
                                          final YouTubePlayer youTubePlayer,
                                          final PlayerUiControllerListener playerUiControllerListener) {
        this.playerUiControllerListener = playerUiControllerListener;
        final Context context = Configuration.getContext();

        youTubePlayerMenu = new PromotionWebVideoPlayerMenu(context);

        // View and drawable ids are resolved by name at runtime, so the layout must contain
        // iv_close_button and youtube_control_dialog.
        closeButton = youTubePlayerView.findViewById(Resource.getViewId(context, "iv_close_button"));
        Bitmap original = BitmapFactory.decodeResource(context.getResources(), Resource.getDrawableId(context, "hive_promotion_btn_native_x"));
        // The target size equals the source size, so the icon keeps its dimensions.
        Bitmap resized = Bitmap.createScaledBitmap(original, original.getWidth(), original.getHeight(), true);
        closeButton.setImageBitmap(resized);

        // Black at alpha 117 of 255, about 46% opacity, laid over the icon while it is pressed.
        final int CLICK_DIM_COLOR = Color.argb(117, 0, 0, 0);

        // Dim the close button while it is pressed
        closeButton.setOnTouchListener(new View.OnTouchListener() {
            // Button bounds in parent coordinates, captured on ACTION_DOWN for the MOVE checks
            // that follow.
            private Rect rect;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView imgView = (ImageView) v;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        imgView.setColorFilter(CLICK_DIM_COLOR);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Event coordinates are relative to the view, so adding left and top
                        // converts them to parent coordinates to match rect; for example, a view
                        // at left 100 with a touch at x 30 tests x 130. Dragging off the button
                        // clears the dim, and dragging back restores it.
                        if (!rect.contains(v.getLeft() + (int)event.getX(), v.getTop() + (int)event.getY())) {
                            imgView.setColorFilter(0);
                        } else {
                            imgView.setColorFilter(CLICK_DIM_COLOR);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        imgView.setColorFilter(0);
                        break;
                }
                // Returning false leaves the event to the view's own handling, so the click
                // listener still fires on release.
                return false;
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerUiControllerListener.onCloseButton();
            }
        });
        // Stays hidden until a root touch or the show timer reveals it.
        closeButton.setVisibility(View.GONE);

        rootView = youTubePlayerView.findViewById(Resource.getViewId(context, "youtube_control_dialog"));
        // A touch shows the close button; the touch is consumed unless user interaction is enabled
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Only the initial press matters here; each press goes through showCloseButton
                    // and starts the hide countdown.
                    showCloseButton();
                }
                return !enableUserInteraction;
            }
        });
    }

    /**
     * Dropping the timer makes the next showCloseButton build a fresh one from the current
     * delayToHideCloseButton.
     */
    private void hideCloseButton() {
        closeButton.setVisibility(View.GONE);
        if (timerCloseButtonHide != null) {
            timerCloseButtonHide.cancel();
            timerCloseButtonHide = null;
        }
    }

    @Override
    public void onCurrentSecond(YouTubePlayer youTubePlayer, Float second) {}

    @Override
    public void onError(YouTubePlayer youTubePlayer, PlayerConstants.PlayerError error) {}

    @Override
    public void onReady(YouTubePlayer youTubePlayer) {}

    @Override
    public void onStateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlayerState state) {}

    @Override
    public void onVideoId(YouTubePlayer youTubePlayer, String s) {}

    @Override
    public void onVideoLoadedFraction(YouTubePlayer youTubePlayer, Float v) {}

    /**
     * Creates the show countdown on the first call and starts it; the empty onTick makes the 1000
     * ms tick interval irrelevant.
     */
    public void setCloseButtonShowTimer() {
        if (timerCloseButtonShow == null) {
            timerCloseButtonShow = new CountDownTimer(delayToShowCloseButton, 1000) {
                public void onTick(long millisUntilFinished) {}
                public void onFinish() {
                    // Posting to the main looper makes the visibility change run on the UI thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() {
                        showCloseButton();
                    }});
                }
            };
        }
        timerCloseButtonShow.start();
    }

    public void setDelayToHideCloseButton(long delay) {
        delayToHideCloseButton = delay;
    }

    public void setDelayToShowCloseButton(long delay) {
        delayToShowCloseButton = delay;
    }

    public void setEnableUserInteraction(Boolean enable) {
        enableUserInteraction = enable;
    }

    /**
     * Both root touches and the show timer come through here; the hide timer is created only when
     * none exists.
     */
    public void showCloseButton() {
        closeButton.setVisibility(View.VISIBLE);
        if (timerCloseButtonHide == null) {
            timerCloseButtonHide = new CountDownTimer(delayToHideCloseButton, 1000) {
                public void onTick(long millisUntilFinished) {}
                public void onFinish() {
                    new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() {
                        hideCloseButton();
                    }});
                }
            };
        }
        timerCloseButtonHide.start();
    }

    private PromotionWebVideoPlayerMenu youTubePlayerMenu;

    /**
     * Records added and removed items only; show and dismiss do nothing, so no menu is ever
     * displayed.
     */
    public class PromotionWebVideoPlayerMenu implements YouTubePlayerMenu {
        private ArrayList<MenuItem> menuItems = new ArrayList<>();

        public PromotionWebVideoPlayerMenu(Context context) {}

        @Override
        public YouTubePlayerMenu addItem(MenuItem item) {
            this.menuItems.add(item);
            return this;
        }

        @Override
        public void dismiss() {}

        @Override
        public void show(View view) {}

        @Override
        public YouTubePlayerMenu removeItem(MenuItem item) {
            this.menuItems.remove(item);
            return this;
        }

        @Override
        public YouTubePlayerMenu removeItem(int index) {
            // Removes by position and throws IndexOutOfBoundsException for an index outside the
            // list; the other overload removes the first equal item.
            this.menuItems.remove(index);
            return this;
        }
    }

    @Override
    public PlayerUiController showUi(Boolean show) {
        // Toggles the whole control root, which also hides the close button inside it; returns
        // this for chaining.
        rootView.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }
}

/*
 * Full-screen activity that plays one YouTube video named in the intent extras and reports how
 * playback ended through setResult. onCreate reads the video id, close-button delays, extra player
 * query, and the autoplay, interaction and loop switches; without a video id it finishes at once
 * with UNABLE_TO_PLAY. Otherwise initYouTubePlayerView sets up the player and a
 * PromotionWebVideoPlayerUiController. The player's ready, state and error callbacks then call
 * play, onFinishVideo or set an error result. Every result path copies the starting intent, adds a
 * "result" extra and uses RESULT_OK. onDestroy supplies UNDEFINED_RESULT when no other outcome was
 * recorded.
 */
package com.daldavel.module.hivepromotion.impl.promotion;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.daldavel.module.hivepromotion.base.Logger;
import com.daldavel.module.hivepromotion.base.Resource;
import com.prilerex.androidyoutubeplayer.player.PlayerConstants;
import com.prilerex.androidyoutubeplayer.player.YouTubePlayer;
import com.prilerex.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener;
import com.prilerex.androidyoutubeplayer.player.options.IFramePlayerOptions;
import com.prilerex.androidyoutubeplayer.player.views.YouTubePlayerView;
import com.galvivo.v1.Configuration;

public class PromotionWebVideoActivity extends AppCompatActivity {
    private final static String TAG = "PromotionWebVideoActivity";

    /**
     * These codes go in the result intent's "result" extra; the activity result code is always
     * RESULT_OK, so callers must read the extra.
     */
    public static final int UNDEFINED_RESULT = -1;
    public static final int VIDEO_PLAY_FINISHED = 0;
    public static final int VIDEO_PLAY_CANCELED = 1;
    public static final int UNABLE_TO_PLAY = 2;

    private YouTubePlayerView mYTPlayerView;

    /**
     * Lets the anonymous runnables call setResult on this activity.
     */
    private final Activity mActivity = this;
    public Intent mIntent;

    private String mYTVideoId = null;

    private Boolean mAutoPlay;
    private Boolean mEnableUserInteraction;
    private Boolean mLoop;

    /**
     * Close-button delays in milliseconds; onCreate sets the hide delay to -1 when no hideAfter is
     * given.
     */
    private long mDelayToShowCloseButton = -1l;
    private long mDelayToHideCloseButton = -1l;
    private PromotionWebVideoPlayerUiController promotionWebVideoPlayerUiController;

    /**
     * Raw encoded query string from the intent, or null when it is empty; its pairs become player
     * options.
     */
    private String mQueryParameter;

    /**
     * Stays UNDEFINED_RESULT until a finishing path records an outcome, and onDestroy checks it.
     */
    private int mResult = UNDEFINED_RESULT;

    private void initYouTubePlayerView() {

        // Registering the view as a lifecycle observer ties the player to this activity's
        // lifecycle.
        getLifecycle().addObserver(mYTPlayerView);

        IFramePlayerOptions.Builder playerOptionsBuilder = new IFramePlayerOptions.Builder();
        if (!TextUtils.isEmpty(mQueryParameter)) {
            Uri.Builder builder = new Uri.Builder();
            // encodedQuery takes the string as already encoded, so it is parsed as key=value pairs
            // separated by "&".
            builder.encodedQuery(mQueryParameter);
            Uri uri = builder.build();
            for (String key : uri.getQueryParameterNames()) {
                switch (key) {
                    // A playlist key is dropped and every other key becomes a string option; for
                    // example "controls=0&playlist=abc" adds only controls=0. For a repeated key,
                    // only the first value is passed, since getQueryParameter returns the first.
                    case "playlist":
                        break;
                    default:
                        playerOptionsBuilder.addString(key, uri.getQueryParameter(key));
                        break;
                }
            }
        }

        IFramePlayerOptions playerOptions = playerOptionsBuilder.build();

        AbstractYouTubePlayerListener mListener = new AbstractYouTubePlayerListener() {

            @Override
            public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                // play chooses between loading and cueing once the player is ready.
                play(youTubePlayer);
            }

            @Override
            public void onStateChange(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerState state) {
                super.onStateChange(youTubePlayer, state);

                Logger.i(TAG, "PlayerState : " + state);

                switch (state) {
                    case ENDED:
                        // With loop on, an ended video is started again through play, so this path
                        // never finishes the activity; with loop off, it finishes with
                        // VIDEO_PLAY_FINISHED.
                        if(mLoop) {
                            play(youTubePlayer);
                        } else {
                            onFinishVideo();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onError(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerError error) {
                super.onError(youTubePlayer, error);

                Logger.i(TAG, "PlayerError : " + error);

                // Posted to the main looper so setResult and finish run on the main thread.
                Handler handler = new Handler(getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent resultIntent = new Intent(mIntent);
                        resultIntent.putExtra("result", UNABLE_TO_PLAY);
                        mActivity.setResult(Activity.RESULT_OK, resultIntent);
                        mResult = UNABLE_TO_PLAY;

                        finish();
                    }
                });
            }
        };
        // Initializes the player with the listener above and the options built from the query,
        // then hides the built-in UI in favour of the custom control layout.
        mYTPlayerView.initializePlayer(mListener, true, playerOptions);

        mYTPlayerView.getPlayerUiController().showUi(false);

        View customPlayerUi = mYTPlayerView.inflateCustomPlayerUi(Resource.getLayoutId(Configuration.getContext(), "promotion_video_control_dialog"));

        YouTubePlayer youTubePlayer = mYTPlayerView.getYouTubePlayer();

        PromotionWebVideoPlayerUiController.PlayerUiControllerListener playerUIControllerListener = new PromotionWebVideoPlayerUiController.PlayerUiControllerListener() {
            @Override
            public void onCloseButton() {
                onCancelVideo();
            }
        };

        promotionWebVideoPlayerUiController = new PromotionWebVideoPlayerUiController(customPlayerUi, youTubePlayer, playerUIControllerListener);
        // The controller gets the delays and the interaction switch parsed in onCreate, and is
        // added as a player listener so it receives player events.
        promotionWebVideoPlayerUiController.setDelayToHideCloseButton(mDelayToHideCloseButton);
        promotionWebVideoPlayerUiController.setDelayToShowCloseButton(mDelayToShowCloseButton);
        promotionWebVideoPlayerUiController.setEnableUserInteraction(mEnableUserInteraction);
        mYTPlayerView.addYouTubePlayerListener(promotionWebVideoPlayerUiController);

        mYTPlayerView.enterFullScreen();
    }

    private void play(@NonNull YouTubePlayer youTubePlayer) {
        // With autoplay, loadVideo starts at 0 s and the controller's show timer is started;
        // otherwise cueVideo prepares the video without playing it and showCloseButton is called
        // at once.
        if (mAutoPlay) {
            youTubePlayer.loadVideo(mYTVideoId, 0f);
            promotionWebVideoPlayerUiController.setCloseButtonShowTimer();
        } else {
            youTubePlayer.cueVideo(mYTVideoId, 0f);
            promotionWebVideoPlayerUiController.showCloseButton();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Resource.getLayoutId(this, "promotion_webvideo_main"));

        mIntent = getIntent();

        final View decorView = getWindow().getDecorView();

        int uiFlags = mIntent.getIntExtra("uiFlags", View.SYSTEM_UI_FLAG_VISIBLE);
        Logger.i(TAG, "Ya uiFlags of this : " + decorView.getSystemUiVisibility());
        Logger.i(TAG, "Ya uiFlags from intent : " + uiFlags);
        Logger.i(TAG, "call setSystemUiVisibility");

        mYTVideoId = mIntent.getStringExtra("videoId");

        // showAfter and hideAfter are whole seconds converted to milliseconds, so "5" gives 5000.
        // A missing showAfter means 3000 ms. Long.valueOf throws NumberFormatException for text
        // such as "2.5".
        String showAfter = mIntent.getStringExtra("showAfter");
        if (!TextUtils.isEmpty(showAfter)) {
            mDelayToShowCloseButton = Long.valueOf(showAfter) * 1000l;
        } else {
            mDelayToShowCloseButton = 3000l;
        }

        String hideAfter = mIntent.getStringExtra("hideAfter");
        if (!TextUtils.isEmpty(hideAfter)) {
            mDelayToHideCloseButton = Long.valueOf(hideAfter) * 1000l;
        } else {
            mDelayToHideCloseButton = -1l;
        }

        String queryParameter = mIntent.getStringExtra("queryParameter");
        if (!TextUtils.isEmpty(queryParameter)) {
            mQueryParameter = queryParameter;
        } else {
            mQueryParameter = null;
        }

        // Each switch is on only for exactly "1"; an empty or missing extra, or any other text
        // such as "true", turns it off.
        String autoPlay = mIntent.getStringExtra("autoplay");
        if (!TextUtils.isEmpty(autoPlay)) {
            if ("1".equals(autoPlay)) {
                mAutoPlay = true;
            } else {
                mAutoPlay = false;
            }
        } else {
            mAutoPlay = false;
        }

        String enableUserInteraction = mIntent.getStringExtra("enableUserInteraction");
        if (!TextUtils.isEmpty(enableUserInteraction)) {
            if ("1".equals(enableUserInteraction)) {
                mEnableUserInteraction = true;
            } else {
                mEnableUserInteraction = false;
            }
        } else {
            mEnableUserInteraction = false;
        }

        String loop = mIntent.getStringExtra("loop");
        if (!TextUtils.isEmpty(loop)) {
            if ("1".equals(loop)) {
                mLoop = true;
            } else {
                mLoop = false;
            }
        } else {
            mLoop = false;
        }

        // An empty or missing video id skips player setup and finishes at once with UNABLE_TO_PLAY
        // and errorMessage "invalid_parameter".
        if (!TextUtils.isEmpty(mYTVideoId)) {
            mYTPlayerView = (YouTubePlayerView)findViewById(Resource.getViewId(this, "youtube_player_view"));
            initYouTubePlayerView();
        } else {
            // Copying the incoming intent sends all of its extras back to the caller along with
            // the result.
            Intent resultIntent = new Intent(mIntent);
            resultIntent.putExtra("result", UNABLE_TO_PLAY);
            resultIntent.putExtra("errorMessage", "invalid_parameter");
            mActivity.setResult(Activity.RESULT_OK, resultIntent);
            mResult = UNABLE_TO_PLAY;

            finish();
        }
    }

    /**
     * Called from the custom close control; the result and finish are posted to the main looper.
     */
    public void onCancelVideo() {
        Handler handler = new Handler(getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent resultIntent = new Intent(mIntent);
                resultIntent.putExtra("result", VIDEO_PLAY_CANCELED);
                mActivity.setResult(Activity.RESULT_OK, resultIntent);
                mResult = VIDEO_PLAY_CANCELED;

                finish();
            }
        });
    }

    /**
     * Called when a video ends with loop off; it records VIDEO_PLAY_FINISHED on the main looper
     * before finishing.
     */
    public void onFinishVideo() {
        Handler handler = new Handler(getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent resultIntent = new Intent(mIntent);
                resultIntent.putExtra("result", VIDEO_PLAY_FINISHED);
                mActivity.setResult(Activity.RESULT_OK, resultIntent);
                mResult = VIDEO_PLAY_FINISHED;

                finish();
            }

        });
    }

    @Override
    public void onDestroy() {
        Logger.i(TAG, "onDestroy()");

        // If no path recorded an outcome, a copy of the intent with UNDEFINED_RESULT is set as the
        // result here.
        if (mResult == UNDEFINED_RESULT) {
            Intent resultIntent = new Intent(mIntent);
            resultIntent.putExtra("result", UNDEFINED_RESULT);
            mActivity.setResult(Activity.RESULT_OK, resultIntent);
        }
        super.onDestroy();
    }

    /**
     * Back presses are ignored; only the close control, an ended video, a player error or a
     * missing video id finish the activity from this code.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }
}

/*
 * Plays one web video full screen and reports how playback ended through the activity result.
 * onCreate reads string extras from the launching intent into fields. It then either builds the
 * player with initYouTubePlayerView or, when no video id is given, finishes at once with
 * UNABLE_TO_PLAY. Player errors, the video ending and the close button each post a runnable to the
 * main looper; the runnable copies the launching intent, adds a "result" extra, sets mResult and
 * finishes. onDestroy reports UNDEFINED_RESULT if none of those ran, and every path passes
 * RESULT_OK, so callers must read the "result" extra to tell outcomes apart.
 */
package com.daldavel.module.mercury;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.prilerex.androidyoutubeplayer.player.PlayerConstants;
import com.prilerex.androidyoutubeplayer.player.YouTubePlayer;
import com.prilerex.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener;
import com.prilerex.androidyoutubeplayer.player.options.IFramePlayerOptions;
import com.prilerex.androidyoutubeplayer.player.views.YouTubePlayerView;

public class MercuryWebVideoActivity extends AppCompatActivity {

    /**
     * Values written to the "result" extra of the returned intent; UNDEFINED_RESULT also marks
     * mResult as not yet decided.
     */
    public static final int VIDEO_PLAY_FINISHED = 0;
    public static final int VIDEO_PLAY_CANCELED = 1;
    public static final int UNABLE_TO_PLAY = 2;
    public static final int UNDEFINED_RESULT = -1;

    private static final String TAG = "MercuryWebVideoActivity";
    public Intent mIntent;
    /**
     * Lets the anonymous runnables below call setResult on this activity.
     */
    private final Activity mActivity = this;
    private YouTubePlayerView mYTPlayerView;
    private Activity activity = null;

    /**
     * Caches the activity from Mercury.getMercuryActivity() on first use; its application context
     * is used to look up layouts and ids by name.
     */
    private Activity getActivity() {
        if (activity == null) {
            activity = Mercury.getMercuryActivity();
        }
        return activity;
    }

    private String mYTVideoId = null;
    /**
     * Milliseconds, derived in onCreate from the seconds-valued "showAfter" and "hideAfter"
     * extras.
     */
    private long mDelayToShowCloseButton = -1;
    private long mDelayToHideCloseButton = -1;
    private String mQueryParameter;
    /**
     * Boxed flags that are unboxed in conditions; onCreate assigns all three before
     * initYouTubePlayerView, since a null would throw on unboxing.
     */
    private Boolean mAutoPlay;
    private Boolean mEnableUserInteraction;
    private Boolean mLoop;
    private MercuryWebVideoPlayerUiController mercuryWebVideoPlayerUiController;

    /**
     * Stays UNDEFINED_RESULT until a finishing path assigns it; onDestroy reads it to decide
     * whether to report a fallback result.
     */
    private int mResult = UNDEFINED_RESULT;

    /**
     * Needs mYTPlayerView and every option field already set by onCreate; builds player options,
     * registers callbacks, replaces the default controls with the custom overlay and enters full
     * screen.
     */
    private void initYouTubePlayerView() {
        getLifecycle().addObserver(mYTPlayerView);
        IFramePlayerOptions.Builder playerOpts = new IFramePlayerOptions.Builder();
        // Each query pair becomes a player option, except "playlist", which is skipped:
        // "controls=0&playlist=x&rel=0" yields controls=0 and rel=0. A repeated name keeps only
        // its first value.
        if (!TextUtils.isEmpty(mQueryParameter))  {
            Uri.Builder builder = new Uri.Builder();
            builder.encodedQuery(mQueryParameter);
            Uri qUri = builder.build();
            for(String name : qUri.getQueryParameterNames()) {
                switch(name) {
                    case "playlist": // This parameter is not supported.
                        break;
                    default:
                        playerOpts.addString(name, qUri.getQueryParameter(name));
                }
            }
        }

        AbstractYouTubePlayerListener ytPlayerListener = new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                play(youTubePlayer);
            }

            @Override
            public void onError(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerError error) {
                super.onError(youTubePlayer, error);
                Log.i(TAG, "PlayerError : " + error);
                // Posting to the main looper makes setResult and finish run on the UI thread,
                // whatever thread delivered the error.
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(mIntent);
                        intent.putExtra("result", UNABLE_TO_PLAY);
                        mActivity.setResult(RESULT_OK, intent);
                        mResult = UNABLE_TO_PLAY;
                        finish();
                    }
                });
            }

            @Override
            public void onStateChange(@NonNull YouTubePlayer youTubePlayer, @NonNull PlayerConstants.PlayerState state) {
                super.onStateChange(youTubePlayer, state);
                Log.i(TAG, "PlayerState : " + state);
                switch(state) {
                    case ENDED:
                        // With loop on, ENDED calls play again from 0 s, which also restarts the
                        // close-button show timer or shows the button again.
                        if (!mLoop) onFinishVideo();
                        else play(youTubePlayer);
                        break;
                    default:
                        break;
                }
            }
        };

        // Configure the player to initialize manually
        mYTPlayerView.initializePlayer(ytPlayerListener,
                true, playerOpts.build());

        // Hides the library's own controls so only the custom overlay inflated below is visible.
        mYTPlayerView.getPlayerUiController().showUi(false);

        // Inflate the custom player UI
        int controlLayoutId = getActivity().getApplicationContext().getResources().getIdentifier("promotion_video_control_dialog", "layout", getActivity().getApplicationContext().getPackageName());
        View customPlayerUi = mYTPlayerView.inflateCustomPlayerUi(controlLayoutId);

        // Attach a listener to customPlayerUi to respond to UI changes
        YouTubePlayer youTubePlayer = mYTPlayerView.getYouTubePlayer();
        // Tapping the close button maps to a canceled result.
        MercuryWebVideoPlayerUiController.PlayerUiControllerListener playerUiControllerListener = new MercuryWebVideoPlayerUiController.PlayerUiControllerListener() {
            @Override
            public void onCloseButton() {
                onCancelVideo();
            };
        };

        // play() calls into this controller, and it needs the delays and the interaction flag
        // before it is added as a player listener.
        mercuryWebVideoPlayerUiController = new MercuryWebVideoPlayerUiController(customPlayerUi, youTubePlayer, playerUiControllerListener);
        mercuryWebVideoPlayerUiController.setDelayToHideCloseButton(mDelayToHideCloseButton);
        mercuryWebVideoPlayerUiController.setDelayToShowCloseButton(mDelayToShowCloseButton);
        mercuryWebVideoPlayerUiController.setEnableUserInteraction(mEnableUserInteraction);
        mYTPlayerView.addYouTubePlayerListener(mercuryWebVideoPlayerUiController);

        mYTPlayerView.enterFullScreen();
    }

    /**
     * Autoplay loads and starts the video at 0 s and begins the delayed show timer. Otherwise the
     * video is only cued, and the close button is shown at once.
     */
    private void play(YouTubePlayer player) {
        if (mAutoPlay)  {
            player.loadVideo(mYTVideoId, 0f);
            mercuryWebVideoPlayerUiController.setCloseButtonShowTimer();
        }
        else {
            player.cueVideo(mYTVideoId, 0f);
            mercuryWebVideoPlayerUiController.showCloseButton();
        }
    }

    /**
     * Empty, so the back key does nothing; the activity finishes through the close button, a
     * player error or the video ending.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int mainLayoutId = getActivity().getApplicationContext().getResources().getIdentifier("promotion_webvideo_main", "layout", getActivity().getApplicationContext().getPackageName());
        setContentView(mainLayoutId);

        mIntent = getIntent();

        View decorView = getWindow().getDecorView();

        // Read and logged only; the value is not applied to the window.
        int uiFlags = mIntent.getIntExtra("uiFlags", 0);
        Log.i(TAG, "Ya uiFlags of this : " + decorView.getSystemUiVisibility());
        Log.i(TAG, "Ya uiFlags from intent : " + uiFlags);
        Log.i(TAG, "call setSystemUiVisibility");

        mYTVideoId = mIntent.getStringExtra("videoId");

        // "showAfter" is in seconds: "5" gives 5000 ms, and a missing or empty value gives 3000
        // ms. Non-numeric text makes Long.valueOf throw NumberFormatException.
        String showAfter = mIntent.getStringExtra("showAfter");
        if (!TextUtils.isEmpty(showAfter)) {
            mDelayToShowCloseButton = Long.valueOf(showAfter) * 1000;
        } else {
            mDelayToShowCloseButton = 3000;
        }
        // A missing "hideAfter" gives -1, which keeps the close button visible once it is shown.
        String hideAfter = mIntent.getStringExtra("hideAfter");
        if (!TextUtils.isEmpty(hideAfter)) {
            mDelayToHideCloseButton = Long.valueOf(hideAfter) * 1000;
        } else {
            mDelayToHideCloseButton = -1;
        }
        String queryParameter = mIntent.getStringExtra("queryParameter");
        if (!TextUtils.isEmpty(queryParameter)) {
            mQueryParameter = queryParameter;
        } else {
            mQueryParameter = null;
        }
        // Only the exact string "1" turns a flag on; "true", "yes" or a missing extra all give
        // false. The same rule applies to enableUserInteraction and loop.
        String autoplay = mIntent.getStringExtra("autoplay");
        if (!TextUtils.isEmpty(autoplay)) {
            mAutoPlay = "1".equals(autoplay) ? true : false;
        } else {
            mAutoPlay = false;
        }
        String enableUserInteraction = mIntent.getStringExtra("enableUserInteraction");
        if (!TextUtils.isEmpty(enableUserInteraction)) {
            mEnableUserInteraction = "1".equals(enableUserInteraction) ? true : false;
        } else {
            mEnableUserInteraction = false;
        }
        String loop = mIntent.getStringExtra("loop");
        if (!TextUtils.isEmpty(loop)) {
            mLoop = "1".equals(loop) ? true : false;
        } else {
            mLoop = false;
        }

        // A missing or empty videoId skips the player entirely and returns UNABLE_TO_PLAY with
        // errorMessage "invalid_parameter".
        if (!TextUtils.isEmpty(mYTVideoId)) {
            int playerViewId = getActivity().getApplicationContext().getResources().getIdentifier("youtube_player_view", "id", getActivity().getApplicationContext().getPackageName());
            mYTPlayerView = findViewById(playerViewId);
            initYouTubePlayerView();
        } else {
            Intent intent = new Intent(mIntent);
            intent.putExtra("result", UNABLE_TO_PLAY);
            intent.putExtra("errorMessage", "invalid_parameter");

            mActivity.setResult(RESULT_OK, intent);
            mResult = UNABLE_TO_PLAY;
            finish();
        }
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        // Sets a fallback result only when no path assigned mResult before the activity was
        // destroyed.
        if (mResult == UNDEFINED_RESULT) {
            Intent intent = new Intent(mIntent);
            intent.putExtra("result", UNDEFINED_RESULT);
            mActivity.setResult(RESULT_OK, intent);
        }
        super.onDestroy();
    }

    /**
     * Reached from the overlay's close button.
     */
    public void onCancelVideo() {
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mIntent);
                intent.putExtra("result", VIDEO_PLAY_CANCELED);
                mActivity.setResult(RESULT_OK, intent);
                mResult = VIDEO_PLAY_CANCELED;
                finish();
            }
        });
    }

    /**
     * Reached when the video ends with loop off.
     */
    public void onFinishVideo() {
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mIntent);
                intent.putExtra("result", VIDEO_PLAY_FINISHED);
                mActivity.setResult(RESULT_OK, intent);
                mResult = VIDEO_PLAY_FINISHED;
                finish();
            }
        });
    }

}

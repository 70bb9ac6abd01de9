/*
 * Plays a promotional video full screen and reports the outcome to the caller through the activity
 * result. onCreate reads "videoId" and "developerId" from the launching intent and finishes at
 * once with UNABLE_TO_PLAY if either is empty; otherwise it starts the YouTube player view, whose
 * outcome arrives in mOnInitializeListener. If that initialization fails, playWithVideoView
 * switches to a VideoView layout and uses the nested YouTubeExtractor to fetch a stream URL on a
 * background thread. Each finish, cancel and error path calls prepareFinish, puts a result code
 * into a copy of the launching intent, records it in mResult and finishes; onDestroy reports
 * UNDEFINED_RESULT only when no outcome was recorded. videoState carries the playing or paused
 * state across onPause and onResume so playback resumes only if it was running.
 */
package com.daldavel.module.hivepromotion.impl.promotion;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.annotation.NonNull;

import com.daldavel.module.R;
import com.daldavel.module.hivepromotion.base.Resource;
import com.google.android.youtube.player.YouTubePlayerView;

import d.c.b.d.a.b;
import d.c.b.d.a.c_2;
import d.c.b.d.a.d_2;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

/**
 * Full-screen host for one video; the caller always receives RESULT_OK, and the real outcome is
 * the "result" extra.
 */
public class PromotionVideoActivity extends b {

    private static final String TAG      = "PromotionVideoActivity";
    /**
     * Kept so that anonymous listeners and the dialog can call setResult and getWindow on the
     * activity itself.
     */
    private final Activity mActivity = this;

    // Constants
    public static final int UNDEFINED_RESULT = -1;
    /**
     * Codes written to the "result" extra; UNDEFINED_RESULT (-1) also marks mResult as "no outcome
     * recorded yet", which onDestroy checks.
     */
    public static final int VIDEO_PLAY_FINISHED = 0;
    public static final int VIDEO_PLAY_CANCELED = 1;
    public static final int UNABLE_TO_PLAY = 2;

    /**
     * Launching intent, copied into every result intent so the caller gets its own extras back
     * alongside "result" and "errorMessage".
     */
    public Intent mIntent = null;
    private YouTubePlayerView mYTPlayerView = null;
    private String mYTVideoId = null;
    private String mYTDeveloperKey = null;
    private long mDelayToShowCloseButton = -1;
    private long mDelayToHideCloseButton = -1;

    /**
     * Set in onInitializationSuccess and nulled by prepareFinish or onDestroy after release, so a
     * non-null value means there is still a player to control.
     */
    private d_2 mYTPlayer = null;
    /**
     * Overlay holding the close button; shown when playback pauses and dismissed when it plays or
     * the activity pauses.
     */
    private YouTubeControlDialog mYTCtrlDialog = null;

    /**
     * Starts as onPaused, so an activity paused before playback begins counts as background-paused
     * and is not auto-played on resume.
     */
    private YTPlayingState videoState = YTPlayingState.onPaused;
    public enum YTPlayingState {
        onPlaying
        , onPaused
        , onStopped
        , onBuffering
        , onSeekTo
        , onVideoEnded
        , onBackground_Playing
        , onBackground_Paused
    }

    /**
     * Non-null only after the fallback path has run and until prepareFinish; extractor callbacks
     * test it to ignore results that arrive after the activity has finished.
     */
    private VideoView mVideoView = null;

    /**
     * Playback position in milliseconds saved in onPause and sought back to in onResume.
     */
    private int mCurrentPosition = 0;
    /**
     * Outcome code set just before each finish(); stays -1 if the activity is destroyed some other
     * way.
     */
    private int mResult = UNDEFINED_RESULT;

    /**
     * Small non-cancelable dialog pinned to the top-end corner with a transparent background; with
     * the non-modal flag, touches outside it still reach the player underneath.
     */
    public class YouTubeControlDialog extends Dialog {

        public ImageView ivCloseButton;

        public YouTubeControlDialog(@NonNull Context context) {
            super(context, R.style.ThemeOverlay_AppCompat_Dialog);
            // Not cancelable, so the back key or an outside tap cannot dismiss it; visibility is
            // driven only by the playback listeners and onPause.
            this.setCancelable(false);
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.setContentView(Resource.getLayoutId(context, "promotion_video_control_dialog"));

            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); // DIM 효과 제거
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL); // 모달 효과 제거
            // Places the close button in the top-end corner, the right side in left-to-right
            // layouts.
            window.setGravity(Gravity.TOP | Gravity.END);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // set close button
            createCloseButton(context);
        }

        public void createCloseButton(@NonNull Context context) {
            // Looks the view up by resource name through Resource, because the layout and ids are
            // resolved at runtime by name.
            ivCloseButton = (ImageView) this.findViewById(Resource.getViewId(context, "iv_close_button"));

            Bitmap bmExitIcon = BitmapFactory.decodeResource(context.getResources(), Resource.getDrawableId(context, "hive_promotion_btn_native_x"));
            // Scaling to the bitmap's own width and height gives a same-size copy, e.g. a 96x96
            // icon stays 96x96.
            Bitmap bmScaledIcon = Bitmap.createScaledBitmap(bmExitIcon, bmExitIcon.getWidth(), bmExitIcon.getHeight(), true);
            ivCloseButton.setImageBitmap(bmScaledIcon);
            // A tap on the close button leaves with VIDEO_PLAY_CANCELED through onCancelVideo.
            ivCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCancelVideo();
                }
            });

            // Black at alpha 0x75 (117 of 255, about 46 percent) drawn over the icon while it is
            // pressed.
            final int CLICK_DIM_COLOR = Color.argb(0x75, 0x00, 0x00, 0x00);

            // Gives press feedback only: darkens on press, clears on release and tracks whether
            // the finger stays inside the bounds captured at ACTION_DOWN.
            ivCloseButton.setOnTouchListener(new View.OnTouchListener() {
                private Rect rect;
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    ImageView iv = (ImageView)view;

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                            iv.setColorFilter(CLICK_DIM_COLOR);
                            break;
                        case MotionEvent.ACTION_UP:
                            iv.setColorFilter(Color.TRANSPARENT);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Event coordinates are relative to the view, so adding its left and
                            // top converts them to parent coordinates to match rect; e.g. view at
                            // left 900, top 20 and a touch at (30, 10) tests (930, 30).
                            if (rect.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY())) {
                                iv.setColorFilter(CLICK_DIM_COLOR);
                            } else {
                                iv.setColorFilter(Color.TRANSPARENT);
                            }
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the click listener still
                    // receives the tap and calls onCancelVideo.
                    return false;
                }
            });
        }
    }

    /*
     * YouTubeExtractor
     */
    public static final class YouTubeExtractor {
        // YouTube video quality
        public static final int YOUTUBE_VIDEO_QUALITY_SMALL_240 = 36;
        /**
         * These values are the itag keys looked up in formatItagsMap; the order of preference is
         * set by mPreferredVideoQualities, not by these numbers.
         */
        public static final int YOUTUBE_VIDEO_QUALITY_MEDIUM_360 = 18;
        public static final int YOUTUBE_VIDEO_QUALITY_HD_720 = 22;
        public static final int YOUTUBE_VIDEO_QUALITY_HD_1080 = 37;

        // YouTube video identifier
        private final String mVideoIdentifier;

        // el values
        private final List<String> mElFields;

        // Preferred video formats
        private List<Integer> mPreferredVideoQualities;

        /**
         * Kept as a field so the finally block of the worker can disconnect it.
         */
        private HttpsURLConnection mConnection;

        /**
         * Set by cancelExtracting and checked while reading, before parsing and again on the main
         * thread before each listener call.
         */
        private boolean mCancelled;

        /**
         * Create a new {@link YouTubeExtractor}
         *
         * @param videoIdentifier the YouTube video id
         */
        public YouTubeExtractor(String videoIdentifier) {
            mVideoIdentifier = videoIdentifier;
            // A mutable list because each startExtracting call removes and uses the first entry;
            // the last entry adds no el parameter to the query.
            mElFields = new ArrayList<>(Arrays.asList("embedded", "detailpage", "vevo", ""));
            // Tried in this order, so 360p wins over 240p, which wins over 720p and 1080p;
            // Arrays.asList gives a fixed-size list.
            mPreferredVideoQualities = Arrays.asList(
                YOUTUBE_VIDEO_QUALITY_MEDIUM_360,
                YOUTUBE_VIDEO_QUALITY_SMALL_240,
                YOUTUBE_VIDEO_QUALITY_HD_720,
                YOUTUBE_VIDEO_QUALITY_HD_1080);
        }

        /**
         * Splits "k=v&k=v" into a map, decoding each value; pairs without exactly one "=" (e.g.
         * "flag" or "a=b=c") are dropped, and a repeated key keeps its last value. Example:
         * "a=1&b=x%20y&c" gives {a=1, b=x y}.
         */
        private static HashMap<String, String> getQueryMap(String queryString, String encoding) throws UnsupportedEncodingException {
            HashMap<String, String> map = new HashMap<>();
            for (String pair : queryString.split("&")) {
                String[] pairSplitted = pair.split("=");
                if (pairSplitted.length == 2) {
                    // URLDecoder already turns "+" into a space; the replace also turns a decoded
                    // "%2B" into a space.
                    map.put(pairSplitted[0], URLDecoder.decode(pairSplitted[1], encoding).replace('+', ' '));
                }
            }
            return map;
        }

        /**
         * Parses the get_video_info response into stream and thumbnail URIs, throwing
         * YouTubeExtractorException with status, reason and error code when no stream map is
         * present (absent keys print as "null").
         */
        private YouTubeExtractorResult getYouTubeResult(String videoInfo) throws UnsupportedEncodingException, YouTubeExtractorException {
            HashMap<String, String> queryMap = getQueryMap(videoInfo, "UTF-8");

            if (!queryMap.containsKey("url_encoded_fmt_stream_map")) {
                throw new YouTubeExtractorException(
                    "Status: " + queryMap.get("status") + "\n" +
                    "Reason: " + queryMap.get("reason") + "\n" +
                    "Error code: " + queryMap.get("errorcode"));
            }

            // Collect all stream queries
            List<String> streamQueries = new ArrayList<>(Arrays.asList(queryMap.get("url_encoded_fmt_stream_map").split(",")));
            // Adaptive streams are added after the regular ones, so both sets compete for the same
            // itag keys.
            streamQueries.addAll(Arrays.asList(queryMap.get("adaptive_fmts").split(",")));

            // Loop through all formats and populate formatItagsMap
            SparseArray<String> formatItagsMap = new SparseArray<>();

            for (String streamQuery : streamQueries) {
                HashMap<String, String> streamQueryMap = getQueryMap(streamQuery, "UTF-8");

                // Keeps only the MIME part, e.g. "video/mp4; codecs=..." becomes "video/mp4", so
                // the platform MimeTypeMap can test it.
                String typeString = streamQueryMap.get("type").split(";")[0];
                String url = streamQueryMap.get("url");
                // Skip if URL is missing or MIME type is unknown
                if (url == null || !MimeTypeMap.getSingleton().hasMimeType(typeString)) {
                    continue;
                }

                // Append signature if present
                String signatureParam = streamQueryMap.get("sig");

                if (signatureParam != null) {
                    // A separate "sig" value is appended to the URL as its signature parameter.
                    url += "&signature=" + signatureParam;
                }

                // Keep only URLs carrying a signature parameter
                if (getQueryMap(url, "UTF-8").containsKey("signature")) {
                    formatItagsMap.put(Integer.parseInt(streamQueryMap.get("itag")), url);
                }
            }

            Uri videoUri = null;

            // Takes the first preferred itag that was found; e.g. with only 22 and 36 present, 36
            // (240p) is chosen because 18 is absent and 36 comes before 22. If none match,
            // videoUri stays null.
            for (Integer formatItag : mPreferredVideoQualities) {
                if (formatItagsMap.get(formatItag, null) != null) {
                    videoUri = Uri.parse(formatItagsMap.get(formatItag));
                    break;
                }
            }

            // Each thumbnail URI is optional and stays null when its key is missing from the
            // response.
            Uri mediumThumbUri = null;
            if (queryMap.containsKey("iurlmq")) {
                mediumThumbUri = Uri.parse(queryMap.get("iurlmq"));
            }

            Uri highThumbUri = null;
            if (queryMap.containsKey("iurlhq")) {
                highThumbUri = Uri.parse(queryMap.get("iurlhq"));
            }

            Uri defaultThumbUri = null;
            if (queryMap.containsKey("iurl")) {
                defaultThumbUri = Uri.parse(queryMap.get("iurl"));
            }

            Uri standardThumbUri = null;
            if (queryMap.containsKey("iurlsd")) {
                standardThumbUri = Uri.parse(queryMap.get("iurlsd"));
            }

            return new YouTubeExtractorResult(videoUri, mediumThumbUri, highThumbUri, defaultThumbUri, standardThumbUri);
        }

        /**
         * Only sets the flag; a read already in progress stops at the next line, and pending
         * listener calls are skipped.
         */
        public void cancelExtracting() {
            mCancelled = true;
        }

        public List<Integer> getPreferredVideoQualities() {
            return mPreferredVideoQualities;
        }

        /**
         * Replaces the preference order; it takes effect only if set before the worker reaches
         * getYouTubeResult.
         */
        public void setPreferredVideoQualities(List<Integer> preferredVideoQualities) {
            mPreferredVideoQualities = preferredVideoQualities;
        }

        /**
         * Start extracting the YouTube video
         *
         * @param listener        {@link YouTubeExtractorListener}
         */
        public void startExtracting(final YouTubeExtractorListener listener) {
            // Consumes one el value per call, so repeated calls try "embedded", "detailpage",
            // "vevo" and then no el parameter.
            String elField = mElFields.get(0);

            mElFields.remove(0);

            if (elField.length() > 0) {
                elField = "&el=" + elField;
            }

            // The same language code is sent both as the hl parameter and as the Accept-Language
            // header.
            String language = Locale.getDefault().getLanguage();
            // Example: id "abc", el "embedded" and language "en" give
            // .../get_video_info?video_id=abc&el=embedded&ps=default&eurl=&gl=US&hl=en.
            final String link = String.format("https://www.youtube.com/get_video_info?video_id=%s%s&ps=default&eurl=&gl=US&hl=%s", mVideoIdentifier, elField, language);

            /*
             * HandlerThread - extraction
             */
            HandlerThread youtubeExtractThread = new HandlerThread("YouTubeExtractorThread", android.os.Process.THREAD_PRIORITY_BACKGROUND);

            youtubeExtractThread.start();

            final Handler workerHandler = new Handler(youtubeExtractThread.getLooper());

            // Listener callbacks are posted here so they run on the main thread, where the caller
            // touches its VideoView.
            final Handler mainHandler = new Handler(Looper.getMainLooper());

            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mConnection = (HttpsURLConnection) new URL(link).openConnection();
                        mConnection.setRequestProperty("Accept-Language", language);

                        BufferedReader reader = new BufferedReader(new InputStreamReader(mConnection.getInputStream()));
                        String line;
                        StringBuilder builder = new StringBuilder();

                        // Lines are joined without separators, and reading stops early once
                        // cancelled.
                        while ((line = reader.readLine()) != null && !mCancelled) {
                            builder.append(line);
                        }

                        reader.close();

                        if (!mCancelled) {
                            final YouTubeExtractorResult result = getYouTubeResult(builder.toString());

                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Cancel is checked again because it may be called after the
                                    // post but before this runs.
                                    if (!mCancelled && listener != null) {
                                        listener.onSuccess(result);
                                    }
                                }
                            });
                        }
                    } catch (final Exception e) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!mCancelled && listener != null) {
                                    listener.onFailure(new Error(e));
                                }
                            }
                        });
                    } finally {
                        // Runs on success, failure and cancel alike, so the connection is closed
                        // and the thread ends after its single task.
                        if (mConnection != null) {
                            mConnection.disconnect();
                        }

                        youtubeExtractThread.quit();
                    }
                }
            });
        }

        /**
         * A class for YouTube extraction result
         */
        public static final class YouTubeExtractorResult {

            /**
             * Any of these URIs may be null; getYouTubeResult sets each only when the data has it.
             */
            private final Uri mVideoUri;

            private final Uri mMediumThumbUri;

            private final Uri mHighThumbUri;

            private final Uri mDefaultThumbUri;

            private final Uri mStandardThumbUri;

            /**
             * @return the default YouTube video thumbnail Uri
             */
            public Uri getDefaultThumbUri() {
                return mDefaultThumbUri;
            }

            /**
             * @return the high YouTube video thumbnail Uri
             */
            public Uri getHighThumbUri() {
                return mHighThumbUri;
            }

            /**
             * @return the medium YouTube video thumbnail Uri
             */
            public Uri getMediumThumbUri() {
                return mMediumThumbUri;
            }

            /**
             * @return the standard YouTube video thumbnail Uri
             */
            public Uri getStandardThumbUri() {
                return mStandardThumbUri;
            }

            /**
             * @return the the YouTube video Uri
             */
            public Uri getVideoUri() {
                return mVideoUri;
            }

            /**
             * Private, so results are created only by getYouTubeResult.
             */
            private YouTubeExtractorResult(Uri videoUri, Uri mediumThumbUri, Uri highThumbUri, Uri defaultThumbUri, Uri standardThumbUri) {
                mVideoUri = videoUri;
                mMediumThumbUri = mediumThumbUri;
                mHighThumbUri = highThumbUri;
                mDefaultThumbUri = defaultThumbUri;
                mStandardThumbUri = standardThumbUri;
            }
        }

        /**
         * An exception for YouTube extraction
         */
        public final class YouTubeExtractorException extends Exception {
            public YouTubeExtractorException(String message) {
                super(message);
            }
        }

        /**
         * Listener for YouTube extraction event
         */
        public interface YouTubeExtractorListener {

            /**
             * On successful extracting
             *
             * @param result the extraction result
             */
            void onSuccess(YouTubeExtractorResult result);

            /**
             * On extracting failure
             *
             * @param error the occurred {@link Error}
             */
            void onFailure(Error error);
        }
    }

    /*
     * YouTube player initialization listener
     */
    public d_2.c_2 mOnInitializeListener = new d_2.c_2() {

        @Override
        public void onInitializationFailure(d_2.g_2 provider, c_2 result) {
            // Instead of finishing, an initialization failure falls back to extracting a stream
            // URL and playing it in a VideoView.
            playWithVideoView();
        }

        @Override
        public void onInitializationSuccess(d_2.g_2 provider, final d_2 player, boolean wasRestored) {
            // Stored so onPause, onResume, prepareFinish and onDestroy can reach the player.
            mYTPlayer = player;

            player.c(8);
            player.f(mOnFullScreenListener);
            player.e(true);

            // The playback and state listeners attached here drive videoState, the close-button
            // dialog and the finish paths; mYTVideoId is passed only after they are attached.
            player.b(mPlaybackEventListener);
            player.a(mPlayerStateChangeListener);

            player.g(d_2.f_2.MINIMAL);
            player.d(mYTVideoId);
        }
    };

    /*
     * YouTube player fullscreen listener
     */
    public d_2.b mOnFullScreenListener = new d_2.b() {

        // Fullscreen changes are accepted and ignored.
        @Override
        public void onFullscreen(boolean fullscreen) {
        }
    };

    /*
     * YouTube player playback event listener
     */
    public d_2.d_3 mPlaybackEventListener = new d_2.d_3() {

        @Override
        public void onBuffering(boolean value) {
            // Buffering is only logged; videoState is not changed here.
            Log.i(TAG, "PEL::onBuffering(" + value + ")");
        }

        @Override
        public void onPaused() {
            Log.i(TAG, "PEL::onPaused()");
            // Pause events that arrive while in the background must not overwrite the background
            // state, or onResume would lose whether to restart playback.
            if ((videoState != YTPlayingState.onBackground_Paused)
             && (videoState != YTPlayingState.onBackground_Playing)) {
                videoState = YTPlayingState.onPaused;
            }
            if (mYTCtrlDialog != null) {
                // While paused the close button is offered so the user can leave.
                mYTCtrlDialog.show();
            }
        }

        @Override
        public void onPlaying() {
            Log.i(TAG, "PEL::onPlaying()");
            videoState = YTPlayingState.onPlaying;
            if (mYTCtrlDialog != null) {
                mYTCtrlDialog.dismiss();
            }
        }

        @Override
        public void onSeekTo(int newPositionMillis) {
            Log.i(TAG, "PEL::onSeekTo(" + newPositionMillis + ")");
        }

        @Override
        public void onStopped() {
            Log.i(TAG, "PEL::onStopped()");
            // A stop counts as completion only after onVideoEnded has set the state; other stops
            // are ignored.
            if (videoState == YTPlayingState.onVideoEnded) {
                Log.i(TAG, "::PEL::onStopped() : with Video Ended");
                onFinishVideo();
            }
        }
    };

    /*
     * YouTube player state change listener
     */
    public d_2.e_2 mPlayerStateChangeListener = new d_2.e_2() {

        @Override
        public void onAdStarted() {
            Log.i(TAG, "PSCL::onAdStarted()");
        }

        @Override
        public void onError(d_2.a reason) {
            Log.i(TAG, "PSCL::onError(" + reason + ")");

            // This reason is ignored and the video stays open; every other reason finishes with
            // UNABLE_TO_PLAY.
            if (reason == d_2.a.UNAUTHORIZED_OVERLAY) {
                return;
            }

            prepareFinish();

            final Intent data = new Intent(mIntent);

            data.putExtra("result", UNABLE_TO_PLAY);
            // The reason's string form is lowercased for the caller's errorMessage.
            data.putExtra("errorMessage", reason.toString().toLowerCase());

            // RESULT_OK is used even on error; callers must read the "result" extra.
            mActivity.setResult(Activity.RESULT_OK, data);

            mResult = UNABLE_TO_PLAY;

            finish();
        }

        @Override
        public void onLoaded(String videoId) {
            Log.i(TAG, "PSCL::onLoaded(" + videoId + ")");
        }

        @Override
        public void onLoading() {
            Log.i(TAG, "PSCL::onLoading()");
        }

        @Override
        public void onVideoEnded() {
            Log.i(TAG, "PSCL::onVideoEnded()");
            videoState = YTPlayingState.onVideoEnded;
        }

        @Override
        public void onVideoStarted() {
            Log.i(TAG, "PSCL::onVideoStarted()");
            videoState = YTPlayingState.onPlaying;
        }
    };

    /*
     * CallBack
     */
    public void onCancelVideo() {
        Handler ui = new Handler(getMainLooper());
        // Posting to the main looper runs the finish sequence on the UI thread, after the current
        // event has returned, whichever thread calls this.
        ui.post(new Runnable() {
            @Override
            public void run() {
                prepareFinish();

                final Intent data = new Intent(mIntent);

                data.putExtra("result", VIDEO_PLAY_CANCELED);

                mActivity.setResult(Activity.RESULT_OK, data);

                mResult = VIDEO_PLAY_CANCELED;

                finish();
            }
        });
    }

    public void onFinishVideo() {
        Handler ui = new Handler(getMainLooper());
        // Reached from both players' completion paths: onStopped after onVideoEnded, and the
        // VideoView completion listener.
        ui.post(new Runnable() {
            @Override
            public void run() {
                prepareFinish();

                final Intent data = new Intent(mIntent);

                data.putExtra("result", VIDEO_PLAY_FINISHED);

                mActivity.setResult(Activity.RESULT_OK, data);

                mResult = VIDEO_PLAY_FINISHED;

                finish();
            }
        });
    }

    /*
     * onBackPressed()
     */
    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed()");
        // Back is swallowed without calling super, so the activity leaves only through the close
        // button, completion or an error.
        return;
    }

    /*
     * onDestroy()
     */
    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");

        // Releases again here for exits that never went through prepareFinish; both checks are
        // no-ops when it already ran.
        if (mYTPlayer != null) {
            mYTPlayer.release();
            mYTPlayer = null;
        }

        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mVideoView = null;
        }

        // -1 is UNDEFINED_RESULT: no path recorded an outcome, so the caller is told so rather
        // than left without a result.
        if (mResult == -1) {
            final Intent data = new Intent(mIntent);

            data.putExtra("result", UNDEFINED_RESULT);

            mActivity.setResult(Activity.RESULT_OK, data);
        }

        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView so the inflated layout uses it.
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);

        setContentView(Resource.getLayoutId(this, "promotion_video_main"));

        mIntent = getIntent();

        setSystemUiVisibility(getWindow().getDecorView());

        mYTVideoId = mIntent.getStringExtra("videoId");
        mYTDeveloperKey = mIntent.getStringExtra("developerId");

        // Both the video id and the key are required; without them nothing is played.
        if (TextUtils.isEmpty(mYTVideoId) || TextUtils.isEmpty(mYTDeveloperKey)) {
            prepareFinish();

            final Intent data = new Intent(mIntent);

            data.putExtra("result", UNABLE_TO_PLAY);
            data.putExtra("errorMessage", "invalid_parameter");

            mActivity.setResult(Activity.RESULT_OK, data);

            mResult = UNABLE_TO_PLAY;

            finish();
        } else {
            mYTPlayerView = (YouTubePlayerView) findViewById(Resource.getViewId(this, "player"));
            // The outcome arrives in mOnInitializeListener: success keeps this layout, failure
            // switches to playWithVideoView.
            mYTPlayerView.v(mYTDeveloperKey, mOnInitializeListener);
        }

        // Runs on both branches, including right after finish() on the invalid-parameter path.
        initControlDialog();
    }

    /*
     * onPause()
     */
    @Override
    public void onPause() {
        Log.i(TAG, "onPause()");

        if (mYTCtrlDialog != null) {
            // The overlay is hidden in the background; the next pause event shows it again.
            mYTCtrlDialog.dismiss();
        }

        // Playing or buffering becomes onBackground_Playing and anything else onBackground_Paused;
        // e.g. a video paused with the close button showing stays paused when the user returns.
        if ((videoState == YTPlayingState.onPlaying)
         || (videoState == YTPlayingState.onBuffering)) {
            videoState = YTPlayingState.onBackground_Playing;
        } else {
            videoState = YTPlayingState.onBackground_Paused;
        }

        if (mVideoView != null) {
            // The VideoView position is saved so onResume can seek back to it.
            mCurrentPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }

        super.onPause();
    }

    /*
     * onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

        Log.i(TAG, "onResume()");

        if (mYTPlayer != null) {
            // Only a video that was playing when the activity paused is restarted.
            if (videoState == YTPlayingState.onBackground_Playing) {
                Log.i(TAG, "::onResume() : Try to play.");
                mYTPlayer.play();
            } else {
                Log.i(TAG, "::onResume() : Do nothing.");
            }
        }

        if (mVideoView != null) {
            // Seeks to the saved position before starting so playback continues where it left off.
            mVideoView.seekTo(mCurrentPosition);
            mVideoView.start();
        }
    }

    /*
     * Private
     */
    private int getSystemUiVisibility() {
        if (mActivity instanceof Activity) {
            // Reads the flags currently set on this activity's decor view.
            return mActivity.getWindow().getDecorView().getSystemUiVisibility();
        } else {
            return View.SYSTEM_UI_FLAG_VISIBLE;
        }
    }

    private void initControlDialog() {
        mYTCtrlDialog = new YouTubeControlDialog(mActivity);
    }

    private void playWithVideoView() {
        // Replaces the whole layout, so the YouTube player view from the main layout is no longer
        // shown.
        setContentView(Resource.getLayoutId(this, "promotion_video_sub"));

        mVideoView = (VideoView) findViewById(Resource.getViewId(this, "vv_youtube"));

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.i(TAG, "::OCL::onCompletion(MediaPlayer)");
                // Natural end of the stream reports VIDEO_PLAY_FINISHED.
                onFinishVideo();
            }
        });

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.i(TAG, "::OCL::onError(MediaPlayer, what("+ what + "), extra(" + extra + "))");

                prepareFinish();

                final Intent data = new Intent(mIntent);

                data.putExtra("result", UNABLE_TO_PLAY);
                data.putExtra("errorMessage", "mediaplayer_error");

                mActivity.setResult(Activity.RESULT_OK, data);

                mResult = UNABLE_TO_PLAY;

                finish();

                // Returning true tells MediaPlayer the error was handled, so its completion
                // listener is not called.
                return true;
            }
        });

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Creates the control dialog only when none exists yet; creation is posted to the
                // main thread.
                if (mYTCtrlDialog == null) {
                    Handler ui = new Handler(getMainLooper());
                    ui.post(new Runnable() {
                        @Override
                        public void run() {
                            initControlDialog();
                        }
                    });
                }
            }
        });

        // Extraction runs on its own thread; both callbacks come back on the main thread.
        YouTubeExtractor youtubeExtractor = new YouTubeExtractor(mYTVideoId);

        youtubeExtractor.startExtracting(new YouTubeExtractor.YouTubeExtractorListener() {
            @Override
            public void onSuccess(final YouTubeExtractor.YouTubeExtractorResult result) {
                // A null view means another path already finished the activity, so the late result
                // is dropped.
                if (mVideoView == null) {
                    return;
                }
                Uri videoUri = result.getVideoUri();
                // A null URI means none of the preferred itags had a signed URL.
                if (videoUri == null) {
                    finishUnableToPlay("youtube_extractor_error");
                    return;
                }
                mVideoView.setVideoURI(videoUri);
                mVideoView.start();
            }

            @Override
            public void onFailure(final Error error) {
                Log.i(TAG, "::YTE::onFailure(" + error + ")");
                if (mVideoView == null) {
                    return;
                }
                finishUnableToPlay("youtube_extractor_error");
            }
        });
    }

    /**
     * Shared finish path for the fallback's extractor failures, with the given errorMessage for
     * the caller.
     */
    private void finishUnableToPlay(String errorMessage) {
        prepareFinish();

        final Intent data = new Intent(mIntent);

        data.putExtra("result", UNABLE_TO_PLAY);
        data.putExtra("errorMessage", errorMessage);

        mActivity.setResult(Activity.RESULT_OK, data);

        mResult = UNABLE_TO_PLAY;

        finish();
    }

    /**
     * Releases whichever player exists and nulls the field, so repeated calls and the later
     * onDestroy do nothing twice.
     */
    private void prepareFinish() {
        if (mYTPlayer != null) {
            mYTPlayer.release();
            mYTPlayer = null;
        }

        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mVideoView = null;
        }
    }

    private void setSystemUiVisibility(View decorView) {
        if (decorView == null) return;

        // Captured once; both the initial call and the listener below apply the same choice.
        final int uiFlags = getSystemUiVisibility();

        // SYSTEM_UI_FLAG_VISIBLE is 0, so a window with no flags set gets immersive sticky full
        // screen; otherwise its existing flags are reapplied.
        if (uiFlags == View.SYSTEM_UI_FLAG_VISIBLE) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            decorView.setSystemUiVisibility(uiFlags);
        }

        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // When the system bars come back (the fullscreen bit cleared), the same flags are
                // applied again to hide them.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
                    {
                        if (uiFlags == View.SYSTEM_UI_FLAG_VISIBLE) {
                            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                                                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                        } else {
                            decorView.setSystemUiVisibility(uiFlags);
                        }
                    }
            }
        });
    }
}

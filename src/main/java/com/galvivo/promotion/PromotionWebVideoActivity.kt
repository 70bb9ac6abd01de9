/*
 * Plays one YouTube video full screen from intent extras and reports how it ended as an integer
 * "result" extra on a copy of the launching intent. onCreate turns the string extras into fields,
 * then either sets up the player or finishes at once with UNABLE_TO_PLAY when there is no video
 * id. The player listener calls play once the player is ready, and again at each end when looping.
 * A player error, the close button, or the end of a non-looping video each post a finish with
 * their own code to the main looper; onDestroy writes UNDEFINED_RESULT only when none of them has
 * set mResult.
 */
package com.galvivo.promotion

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.prilerex.androidyoutubeplayer.player.PlayerConstants
import com.prilerex.androidyoutubeplayer.player.YouTubePlayer
import com.prilerex.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener
import com.prilerex.androidyoutubeplayer.player.options.IFramePlayerOptions
import com.prilerex.androidyoutubeplayer.player.views.YouTubePlayerView
import com.galvivo.Configuration
import com.galvivo.HiveActivity
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.ui.Resource
import com.galvivo.ui.Util

class PromotionWebVideoActivity : AppCompatActivity() {


    /**
     * Codes placed in the "result" extra; every setResult call in this class passes RESULT_OK, so
     * callers must read the extra to tell the outcomes apart.
     */
    companion object {
        private const val TAG = "PromotionWebVideoActivity"
        val UNDEFINED_RESULT = -1
        val VIDEO_PLAY_FINISHED = 0
        val VIDEO_PLAY_CANCELED = 1
        val UNABLE_TO_PLAY = 2
    }


    /**
     * Lets the anonymous listeners and posted lambdas below reach the activity, where a bare this
     * would name the inner object.
     */
    private val mActivity: PromotionWebVideoActivity = this


    private lateinit var mIntent: Intent
    private var mYTVideoId: String? = null
    private var mAutoPlay: Boolean = false;
    private var mLoop: Boolean = false;
    /**
     * Both delays are in milliseconds, converted in onCreate from extras given in seconds.
     */
    private var mDelayToShowCloseButton: Long = -1
    private var mDelayToHideCloseButton: Long = -1
    private var mEnableUserInteraction = false
    private var mQueryParameter: String? = null
    /**
     * Stays UNDEFINED_RESULT until an exit path assigns it; onDestroy relies on this to decide
     * whether to write its own result.
     */
    private var mResult = UNDEFINED_RESULT


    private var mYTPlayerView: YouTubePlayerView? = null
    private var promotionWebVideoPlayerUiController: PromotionWebVideoPlayerUiController? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(Resource.getLayoutId(this, "promotion_webvideo_main"))

        mIntent = intent
        val decorView = window.decorView
        // uiFlags is only logged here and is not applied to the window.
        val uiFlags = mIntent.getIntExtra("uiFlags", 0)
        LoggerImpl.i(TAG, "Ya uiFlags of this : ${decorView.systemUiVisibility}")
        LoggerImpl.i(TAG, "Ya uiFlags from intent : $uiFlags")
        LoggerImpl.i(TAG, "call setSystemUiVisibility")

        Util.setOnSystemUiVisibilityChangeListener(decorView)

        mYTVideoId = mIntent.getStringExtra("videoId")
        // showAfter is in seconds: "5" gives 5000 ms, and a missing or empty extra gives 3000 ms;
        // a non-numeric value makes toLong throw.
        val showAfter = mIntent.getStringExtra("showAfter")
        if (!TextUtils.isEmpty(showAfter)) {
            mDelayToShowCloseButton = (showAfter!!.toLong()) * 1000
        } else {
            mDelayToShowCloseButton = 3000
        }
        // hideAfter "10" gives 10000 ms; a missing or empty extra leaves -1, which is later passed
        // unchanged to the hide countdown.
        val hideAfter = mIntent.getStringExtra("hideAfter")
        if (!TextUtils.isEmpty(hideAfter)) {
            mDelayToHideCloseButton = (hideAfter!!.toLong() * 1000)
        } else {
            mDelayToHideCloseButton = -1
        }
        val queryParameter = mIntent.getStringExtra("queryParameter")
        if (!TextUtils.isEmpty(queryParameter)) {
            mQueryParameter = queryParameter
        } else {
            mQueryParameter = null
        }
        // For autoplay, enableUserInteraction and loop, only the exact string "1" means true, so
        // "true" or "yes" read as false.
        val autoplay = mIntent.getStringExtra("autoplay")
        if (!TextUtils.isEmpty(autoplay)) {
            mAutoPlay = "1" == autoplay
        } else {
            mAutoPlay = false
        }
        val enableUserInteraction = mIntent.getStringExtra("enableUserInteraction")
        if (!TextUtils.isEmpty(enableUserInteraction)) {
            mEnableUserInteraction = "1" == enableUserInteraction
        } else {
            mEnableUserInteraction = false
        }
        val loop = mIntent.getStringExtra("loop")
        if (!TextUtils.isEmpty(loop)) {
            mLoop = "1" == loop
        } else {
            mLoop = false
        }

        // The player is set up only for a non-empty id, which lets play assert mYTVideoId with !!.
        if (!TextUtils.isEmpty(mYTVideoId)) {
            mYTPlayerView = findViewById(Resource.getViewId(this, "youtube_player_view"))
            initYouTubePlayerView()
        } else {
            // back with error.
            val data = Intent(mIntent)
            mResult = UNABLE_TO_PLAY
            data.putExtra("result", mResult)
            data.putExtra("errorMessage", "invalid_parameter")
            mActivity.setResult(RESULT_OK, data)
            finish()
        }
    }

    /**
     * When newBase is null, super.attachBaseContext is not called at all.
     */
    override fun attachBaseContext(newBase: Context?) {
        newBase?.let {
            super.attachBaseContext(HiveActivity.attachBaseContext(it))
        }
    }

    /**
     * Ties the player view to the activity lifecycle, turns the query string into player options,
     * installs the playback listener, and replaces the default controls with the promotion
     * overlay.
     */
    private fun initYouTubePlayerView() {
        mYTPlayerView?.let {
            lifecycle.addObserver(it)
        }

        val optionsBuilder = IFramePlayerOptions.Builder()
        // Each parameter name is added as a string option with its first decoded value, except
        // "playlist": "controls=0&playlist=abc" adds only controls=0.
        if (!TextUtils.isEmpty(mQueryParameter)) {
            val uriBuilder = Uri.Builder()
            uriBuilder.encodedQuery(mQueryParameter!!)
            val uri = uriBuilder.build()
            for (key in uri.queryParameterNames) {
                if (key == "playlist") {
                    continue
                }
                optionsBuilder.addString(key, uri.getQueryParameter(key)!!)
            }
        }

        val youTubePlayerListener = object : AbstractYouTubePlayerListener() {
            override fun onError(youTubePlayer: YouTubePlayer, error: PlayerConstants.PlayerError) {
                super.onError(youTubePlayer, error)
                LoggerImpl.i(TAG, "PlayerError : $error")
                // Posting to the main looper makes setResult and finish run on the UI thread,
                // whatever thread delivers the callback.
                val handler = Handler(mainLooper)
                handler.post {
                    val data = Intent(mIntent)
                    mResult = UNABLE_TO_PLAY
                    data.putExtra("result", mResult)
                    mActivity.setResult(RESULT_OK, data)
                    finish()
                }
            }

            override fun onReady(youTubePlayer: YouTubePlayer) {
                play(youTubePlayer)
            }

            override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState?) {
                super.onStateChange(youTubePlayer, state)
                LoggerImpl.i(TAG, "PlayerState : $state")

                // Only ENDED is acted on. Looping calls play again, which restarts from 0 s;
                // close-button timers that were already created are not rearmed.
                if (state == PlayerConstants.PlayerState.ENDED) {
                    if(!mLoop) {
                        onFinishVideo()
                    } else {
                        play(youTubePlayer)
                    }
                }
            }
        }

        mYTPlayerView?.initializePlayer(youTubePlayerListener, true, optionsBuilder.build())

        // The default library controls are hidden before the custom overlay is inflated over them.
        mYTPlayerView?.playerUiController?.showUi(false)
        val customUiView = mYTPlayerView?.inflateCustomPlayerUi(Resource.getLayoutId(Configuration.context, "promotion_video_control_dialog"))
        val youTubePlayer = mYTPlayerView?.youTubePlayer

        val playerUiControllerListener = object : PromotionWebVideoPlayerUiController.PlayerUiControllerListener {
            override fun onCloseButton() {
                onCancelVideo()
            }
        }
        // The controller is built only when both the overlay and the player are non-null;
        // otherwise it stays null and play's close-button calls do nothing.
        customUiView?.let {
            youTubePlayer?.let { youTubePlayer ->
                promotionWebVideoPlayerUiController = PromotionWebVideoPlayerUiController(customUiView, youTubePlayer, playerUiControllerListener).apply {
                    // The delays and the flag must be set here, before play runs, because each
                    // timer reads its delay only when it is created.
                    setDelayToHideCloseButton(mDelayToHideCloseButton)
                    setDelayToShowCloseButton(mDelayToShowCloseButton)
                    setEnableUserInteraction(mEnableUserInteraction)
                }
            }
        }

        mYTPlayerView?.addYouTubePlayerListener(promotionWebVideoPlayerUiController)
        mYTPlayerView?.enterFullScreen()
    }

    /**
     * loadVideo starts playback at 0 s, while cueVideo only prepares the video and waits for the
     * user to start it.
     */
    private fun play(youTubePlayer: YouTubePlayer) {
        // autoplay shows the close button after a delay, otherwise it is shown right away.
        if (mAutoPlay) {
            youTubePlayer.loadVideo(mYTVideoId!!, 0f)
            promotionWebVideoPlayerUiController?.setCloseButtonShowTimer()
        } else {
            youTubePlayer.cueVideo(mYTVideoId!!, 0f)
            promotionWebVideoPlayerUiController?.showCloseButton()
        }
    }

    /**
     * Reached through the overlay's close button; it records VIDEO_PLAY_CANCELED, then finishes on
     * the main thread.
     */
    fun onCancelVideo() {
        val handler = Handler(mainLooper)
        handler.post {
            val data = Intent(mIntent)
            mResult = VIDEO_PLAY_CANCELED
            data.putExtra("result", mResult)
            mActivity.setResult(RESULT_OK, data)
            finish()
        }
    }

    /**
     * Called when a non-looping video reaches ENDED.
     */
    fun onFinishVideo() {
        val handler = Handler(mainLooper)
        handler.post {
            val data = Intent(mIntent)
            mResult = VIDEO_PLAY_FINISHED
            data.putExtra("result", mResult)
            mActivity.setResult(RESULT_OK, data)
            finish()
        }
    }

    override fun onBackPressed() {
        // back press is not allowed.
    }

    /**
     * A fallback for any exit that did not record an outcome, such as the system destroying the
     * activity.
     */
    override fun onDestroy() {
        LoggerImpl.i(TAG, "onDestroy()")
        if (mResult == UNDEFINED_RESULT) {
            val data = Intent(mIntent)
            data.putExtra("result", UNDEFINED_RESULT)
            mActivity.setResult(RESULT_OK, data)
        }
        super.onDestroy()
    }
}

/*
 * Plays a promotional video full screen, first through the player object returned to
 * mOnInitializeListener after the YouTubePlayerView is set up, and otherwise through a plain
 * VideoView fed by a stream URI that YouTubeExtractor fetches over HTTPS. Intent extras supply the
 * video id, the key and the close-button timings. Playback callbacks update ytPlayerState, which
 * onPause and onResume read to decide whether to resume. A translucent control dialog appears on
 * pause and offers a timed close button that cancels the video. Each path that finishes the
 * activity releases the players, records mResult and returns a copy of the launching intent with a
 * "result" extra, and onDestroy reports UNDEFINED_RESULT when no outcome was recorded.
 */
package com.galvivo.promotion

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Process
import android.util.DisplayMetrics
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.VideoView

import com.google.android.youtube.player.YouTubePlayerView
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Property
import com.galvivo.ui.Resource
import com.galvivo.ui.Util
import com.galvivo.ui.effect.setTouchEffect

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.URL
import java.net.URLDecoder
import java.nio.charset.Charset
import java.util.HashMap
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

import javax.net.ssl.HttpsURLConnection

import t.g.b.g.a.b
import t.g.b.g.a.c
import t.g.b.g.a.d

class PromotionVideoActivity: b() {

	companion object {
		private val TAG = PromotionVideoActivity::class.java.simpleName

		/**
		 * Values written to the "result" extra; UNDEFINED_RESULT also marks mResult as not yet
		 * decided, which onDestroy checks.
		 */
		val UNDEFINED_RESULT = -1
		val VIDEO_PLAY_FINISHED = 0
		val VIDEO_PLAY_CANCELED = 1
		val UNABLE_TO_PLAY = 2
	}

	/**
	 * BACKGROUND_PLAYING and BACKGROUND_PAUSED are set only by onPause, and onResume restarts
	 * playback only from BACKGROUND_PLAYING.
	 */
	enum class YTPlayerState {
		PLAYING,
		STARTED,
		PAUSED,
		STOPED,
		ENDED,
		BUFFERING,
		SEEK_TO,
		BACKGROUND_PLAYING,
		BACKGROUND_PAUSED
	}

	/**
	 * Alias of the activity so that nested classes and posted lambdas can reach it.
	 */
	private val mActivity = this
	private lateinit var mIntent: Intent
	/**
	 * VideoView position in milliseconds, saved in onPause and restored in onResume.
	 */
	private var mCurrentPosition = 0

	private var mVideoView: VideoView? = null
	private var mYTPlayerView: YouTubePlayerView? = null
	private var mYTPlayer: d? = null
	private var mYTCtrlDialog: YouTubeControlDialog? = null

	private var mYTVideoId = ""
	private var mYTDeveloperKey: String? = null

	/**
	 * Milliseconds before the close button appears: the "showAfter" extra in seconds times 1000,
	 * or 3000 by default. Once the button has appeared it becomes 0, so later pauses and taps show
	 * it at once.
	 */
	var mDelayToShowCloseButton = -1L
	/**
	 * Milliseconds the close button stays visible, taken from the "hideAfter" extra in seconds
	 * times 1000.
	 */
	private var mDelayToHideCloseButton = -1L

	/**
	 * Full-screen translucent overlay shown while playback is paused; its timers show and hide the
	 * close button, and dismissing it resumes the player through the listener set in
	 * initControlDialog.
	 */
	inner class YouTubeControlDialog(context: Context): Dialog(context, android.R.style.Theme_Translucent_NoTitleBar) {
		internal var ivCloseButton: ImageView? = null

		internal var showCloseButtonTimer: Timer? = null
		internal var hideCloseButtonTimer: Timer? = null

		init {
			// The back key cannot dismiss the overlay; only a centre tap or the close button ends
			// it.
			setCancelable(false)

			window?.decorView?.let { Util.setOnSystemUiVisibilityChangeListener(it) }

			setContentView(Resource.getLayoutId(context, "promotion_video_control_dialog"))
		}

		override fun show() {
			super.show()

			var tt: TimerTask = object: TimerTask() {
				override fun run() {
					// TimerTask runs on the timer's own thread, so the view change is posted to
					// the main looper.
					Handler(mActivity.mainLooper).post {
						showCloseButton()

						mDelayToShowCloseButton = 0
					}
				}
			}

			// The wait is counted from the stored VIDEO_PROMOTION_START_AT time, and it falls back
			// to now when that is absent. Example: with a 3000 ms delay and a start 1200 ms ago
			// the timer fires after 1800 ms; with a start 5000 ms ago it fires at once.
			val startAt = Property.INSTANCE.getValue(PromotionKeys.VIDEO_PROMOTION_START_AT, "${System.currentTimeMillis()}").toLong()
			val now = System.currentTimeMillis()
			val delay = now - startAt

			val timer = Timer()

			val actualDelay = if (0 < mDelayToShowCloseButton) {
				if (mDelayToShowCloseButton < delay) 0 else mDelayToShowCloseButton - delay
			} else mDelayToShowCloseButton

			timer.schedule(tt, actualDelay)

			showCloseButtonTimer = timer
		}

		/**
		 * Cancelling both timers before dismissing keeps pending tasks from touching the dialog
		 * afterwards, and purge drops the cancelled tasks from their queues.
		 */
		override fun dismiss() {
			showCloseButtonTimer?.cancel()
			showCloseButtonTimer?.purge()
			showCloseButtonTimer = null

			hideCloseButtonTimer?.cancel()
			hideCloseButtonTimer?.purge()
			hideCloseButtonTimer = null

			super.dismiss()
		}

		/**
		 * Loads the close bitmap and wires the view only on the first call, so later calls just
		 * make the button visible and arm the hide timer.
		 */
		fun showCloseButton() {

			if (ivCloseButton == null) {
				val resource = context.resources
				val bitmap = BitmapFactory.decodeResource(resource, Resource.getDrawableId(context, "hive_promotion_btn_native_x"))
				val resizeBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.width, bitmap.height, true)

				val iv = findViewById<View>(Resource.getViewId(context, "iv_close_button")) as ImageView
				iv.setImageBitmap(resizeBitmap)
				// Tapping the button draws a translucent white overlay and cancels the whole
				// video.
				iv.setTouchEffect(Color.argb(0x75, 0xff, 0xff, 0xff)) { onCancelVideo() }

				ivCloseButton = iv
			}

			ivCloseButton?.visibility = View.VISIBLE

			// a negative delay means the close button stays visible
			if (hideCloseButtonTimer == null && mDelayToHideCloseButton >= 0) {
				// The null check above keeps calls from the show timer and from taps from arming a
				// second hide timer.
				var tt: TimerTask = object: TimerTask() {
					override fun run() {
						Handler(mActivity.mainLooper).post { hideCloseButton() }
					}
				}
				Timer().let {
					it.schedule(tt, mDelayToHideCloseButton)

					hideCloseButtonTimer = it
				}
			}
		}

		/**
		 * Clearing the timer lets the next showCloseButton arm a fresh hide countdown.
		 */
		fun hideCloseButton() {
			ivCloseButton?.visibility = View.GONE

			hideCloseButtonTimer?.cancel()
			hideCloseButtonTimer?.purge()
			hideCloseButtonTimer = null
		}

		/**
		 * Every touch is consumed. On release, the button appears only if the show delay has
		 * already run out, and a release inside the centre square dismisses the overlay, which
		 * resumes playback.
		 */
		override fun onTouchEvent(event: MotionEvent): Boolean {
			when (event.action) {
				MotionEvent.ACTION_UP -> {
					LoggerImpl.i(TAG, "Video Area Touched")
					if (mDelayToShowCloseButton <= 0) showCloseButton()

					val rectMax = 30
					if (isTouchCenter(rectMax, event)) {

						dismiss()
					}

				}
			}
			return true
		}

		/**
		 * Builds a square of dp times density pixels on each side of the display centre. Example:
		 * dp 30 at density 3.0 gives 90 px, so on a 1080×1920 display the square spans x 450 to
		 * 630 and y 870 to 1050.
		 */
		private fun isTouchCenter(dp: Int, event: MotionEvent): Boolean {
			val out = DisplayMetrics()
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				windowManager.defaultDisplay.getRealMetrics(out)
			}
			val width = out.widthPixels
			val height = out.heightPixels
			val density = out.density

			val coord = Point(width/2, height/2)
			val rect = Rect()
			val rectMax = (dp * density).toInt()
			rect.set(coord.x-rectMax, coord.y-rectMax, coord.x+rectMax, coord.y+rectMax)

			return rect.contains(event.x.toInt(), event.y.toInt())
		}
	}

	private var ytPlayerState: YTPlayerState = YTPlayerState.STOPED
	private var mResult: Int = UNDEFINED_RESULT

	/**
	 * Created on the first play or prepare; its dismiss listener resumes mYTPlayer.
	 */
	private fun initControlDialog() {
		mYTCtrlDialog = YouTubeControlDialog(this).apply {
			setOnDismissListener {
				mYTPlayer?.play()
			}
		}
	}

	/**
	 * super is not called, so the back key never finishes the activity.
	 */
	override fun onBackPressed() {
		LoggerImpl.i(TAG, "onBackPressed()")
	}

	/**
	 * Posted to the main looper because it is reached from player and timer callbacks.
	 */
	fun onFinishVideo() {
		Handler(mainLooper).post {
			prepareFinish()

			val intent = Intent(mIntent)
			intent.putExtra("result", VIDEO_PLAY_FINISHED)
			mResult = VIDEO_PLAY_FINISHED

			mActivity.setResult(Activity.RESULT_OK, intent)
			finish()
		}
	}

	fun onCancelVideo() {
		Handler(mainLooper).post {
			prepareFinish()

			val intent = Intent(mIntent)
			intent.putExtra("result", VIDEO_PLAY_CANCELED)
			mResult = VIDEO_PLAY_CANCELED

			mActivity.setResult(Activity.RESULT_OK, intent)
			finish()
		}
	}

	/**
	 * Nulling the fields makes later lifecycle calls (onResume, onDestroy) skip the released
	 * players, and calling this twice does nothing more.
	 */
	private fun prepareFinish() {
		mYTPlayer?.release()
		mYTPlayer = null

		mVideoView?.stopPlayback()
		mVideoView = null
	}

	private val mPlaybackEventListener = object: d.d_2 {

		override fun onPlaying() {
			LoggerImpl.i(TAG, "PEL::onPlaying()")
			ytPlayerState = YTPlayerState.PLAYING

			// The first play only posts creation of the dialog, so the dismiss below acts on a
			// dialog that already exists.
			if (null == mYTCtrlDialog)
				Handler(mainLooper).post { initControlDialog() }

			mYTCtrlDialog?.dismiss()
		}

		override fun onBuffering(isBuffering: Boolean) {
			LoggerImpl.i(TAG, "PEL::onBuffering($isBuffering)")
			ytPlayerState = YTPlayerState.BUFFERING
		}

		override fun onPaused() {
			LoggerImpl.i(TAG, "PEL::onPaused()")
			// A pause that arrives after onPause keeps BACKGROUND_PLAYING, so onResume still
			// resumes the video.
			ytPlayerState = when (ytPlayerState) {
				YTPlayerState.BACKGROUND_PLAYING,
				YTPlayerState.PAUSED -> ytPlayerState
				else -> YTPlayerState.PAUSED
			}

			mYTCtrlDialog?.show()
		}

		override fun onSeekTo(newPositionMillis: Int) {
			LoggerImpl.i(TAG, "PEL::onSeekTo($newPositionMillis)")
			ytPlayerState = YTPlayerState.SEEK_TO
		}

		override fun onStopped() {
			LoggerImpl.i(TAG, "PEL::onStopped()")

			// A stop finishes the activity only after onVideoEnded has set ENDED, and other stops
			// are ignored.
			if (ytPlayerState == YTPlayerState.ENDED) {
				ytPlayerState = YTPlayerState.STOPED
				LoggerImpl.i(TAG, "::PEL::onStopped() : with Video Ended")
				onFinishVideo()
			}

		}
	}

	private val mOnFullScreenListener = d.b {

	}

	private val mPlayerStateChangeListener = object: d.e {

		override fun onAdStarted() {
			LoggerImpl.i(TAG, "PSCL::onAdStarted()")
		}

		override fun onVideoEnded() {
			LoggerImpl.i(TAG, "PSCL::onVideoEnded()")
			ytPlayerState = YTPlayerState.ENDED
		}

		override fun onLoading() {
			LoggerImpl.i(TAG, "PSCL::onLoading()")
		}

		override fun onVideoStarted() {
			LoggerImpl.i(TAG, "PSCL::onVideoStarted()")
			ytPlayerState = YTPlayerState.STARTED
		}

		override fun onLoaded(videoId: String) {
			LoggerImpl.i(TAG, "PSCL::onLoaded($videoId)")
		}

		// Ends with UNABLE_TO_PLAY and the lower-cased error reason as "errorMessage".
		override fun onError(errorReason: d.a) {
			LoggerImpl.i(TAG, "PSCL::onError($errorReason)")

			prepareFinish()

			val intent = Intent(mIntent)
			intent.putExtra("result", UNABLE_TO_PLAY)
			intent.putExtra("errorMessage", errorReason.toString().lowercase())
			mResult = UNABLE_TO_PLAY

			mActivity.setResult(Activity.RESULT_OK, intent)
			finish()
		}
	}

	private val mOnInitializeListener = object: d.c {

		override fun onInitializationFailure(provider: d.g, youTubeInitializationResult: c) {
			// Failure to set up the player falls back to the VideoView path.
			playWithVideoView()
		}

		// Passes the listeners above, option values and mYTVideoId to the received object, then
		// keeps it so later play and release calls reach it.
		override fun onInitializationSuccess(provider: d.g, youTubePlayer: d, wasRestored: Boolean) {
			youTubePlayer.let {
				it.f(mOnFullScreenListener)
				it.e(true)
				it.b(mPlaybackEventListener)
				it.a(mPlayerStateChangeListener)
				it.g(d.f.MINIMAL)
				it.c(8)
				it.d(mYTVideoId)

				mYTPlayer = it
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen)

		setContentView(Resource.getLayoutId(this, "promotion_video_main"))

		mIntent = intent
		window.decorView.let { Util.setOnSystemUiVisibilityChangeListener(it) }

		mYTVideoId = mIntent.getStringExtra("videoId") ?: ""
		mYTDeveloperKey = mIntent.getStringExtra("developerId")
		val showAfter = mIntent.getStringExtra("showAfter")
		// Example: "5" gives 5000 ms. A blank or absent "showAfter" gives 3000, and a blank or
		// absent "hideAfter" leaves the field at -1.
		mDelayToShowCloseButton = if (!showAfter.isNullOrBlank()) showAfter.toLong() * 1000 else 3000L
		mIntent.getStringExtra("hideAfter")?.let {
			if (it.isNotBlank()) mDelayToHideCloseButton = it.toLong() * 1000
		}

		// The id and key are checked before any player setup. The return stops onCreate after
		// finish with "invalid_parameter".
		if (mYTVideoId.isBlank() || mYTDeveloperKey.isNullOrBlank()) {
			prepareFinish()

			val intent = Intent(mIntent)
			intent.putExtra("result", UNABLE_TO_PLAY)
			intent.putExtra("errorMessage", "invalid_parameter")
			mResult = UNABLE_TO_PLAY

			mActivity.setResult(Activity.RESULT_OK, intent)
			finish()
			return
		}

		// The key and mOnInitializeListener are passed to the player view from the layout.
		mYTPlayerView = (findViewById<View>(Resource.getViewId(this, "player")) as YouTubePlayerView).also {
			it.v(mYTDeveloperKey, mOnInitializeListener)
		}
	}

	override fun onResume() {
		super.onResume()
		LoggerImpl.i(TAG, "onResume()")

		// Resumes only if playback was running when the activity went to the background, so a
		// video the user paused stays paused.
		mYTPlayer?.let {
			if (ytPlayerState == YTPlayerState.BACKGROUND_PLAYING) {
				LoggerImpl.i(TAG, "::onResume() : mYTPlayer's video is not ended. Try to play.")
				it.play()
			} else {
				LoggerImpl.i(TAG, "::onResume() : mYTPlayer's video is ended. Do nothing.")
			}
		}

		mVideoView?.let {
			it.seekTo(mCurrentPosition)
			it.start()
		}
	}

	override fun onPause() {
		LoggerImpl.i(TAG, "onPause()")
		// PAUSED becomes BACKGROUND_PAUSED and any other state becomes BACKGROUND_PLAYING, which
		// tells onResume whether to restart.
		ytPlayerState = when (ytPlayerState) {
			YTPlayerState.PAUSED -> YTPlayerState.BACKGROUND_PAUSED
			else -> YTPlayerState.BACKGROUND_PLAYING
		}

		// The dialog is dropped and is recreated on the next play or prepare.
		mYTCtrlDialog?.dismiss() ; mYTCtrlDialog = null
		mVideoView?.let {
			mCurrentPosition = it.currentPosition
			it.pause()
		}

		super.onPause()
	}

	override fun onDestroy() {
		LoggerImpl.i(TAG, "onDestroy()")

		mYTPlayer?.release()
		mYTPlayer = null

		mVideoView?.stopPlayback() ; mVideoView = null

		// Covers exits that did not record an outcome, such as the system destroying the activity.
		if (mResult == UNDEFINED_RESULT) {
			val intent = Intent(mIntent)
			intent.putExtra("result", UNDEFINED_RESULT)
			mActivity.setResult(Activity.RESULT_OK, intent)
		}
		super.onDestroy()
	}

	/**
	 * Switches to the second layout, wires the VideoView's completion, error and prepared
	 * callbacks, then starts the extractor to obtain the stream URI.
	 */
	private fun playWithVideoView() {
		setContentView(Resource.getLayoutId(this, "promotion_video_sub"))

		mVideoView = (findViewById<View>(Resource.getViewId(this, "vv_youtube")) as VideoView).also { videoView ->

			videoView.setOnCompletionListener {
				LoggerImpl.i(TAG, "::OCL::onCompletion(MediaPlayer)")

				onFinishVideo()
			}

			videoView.setOnErrorListener { _, what, extra ->
				LoggerImpl.i(TAG, "::OCL::onError(MediaPlayer, what($what), extra($extra))")

				prepareFinish()

				val intent = Intent(mIntent)
				intent.putExtra("result", UNABLE_TO_PLAY)
				intent.putExtra("errorMessage", "mediaplayer_error")
				mResult = UNABLE_TO_PLAY

				mActivity.setResult(Activity.RESULT_OK, intent)
				finish()

				true
			}

			videoView.setOnPreparedListener {
				if (null == mYTCtrlDialog)
					Handler(mainLooper).post { initControlDialog() }
			}
		}

		YouTubeExtractor(mYTVideoId).startExtracting(object: YouTubeExtractor.YouTubeExtractorListener {

			override fun onSuccess(result: YouTubeExtractor.YouTubeExtractorResult) {
				// A response with no matching stream goes through the failure path.
				if (result.videoUri == null) return onFailure(Error("no video uri"))
				mVideoView?.let {
					it.setVideoURI(result.videoUri)
					it.start()
				}
			}

			override fun onFailure(error: Error) {
				// When the VideoView has already been released, the activity is finishing, so the
				// failure is ignored.
				mVideoView ?: return
				prepareFinish()

				val intent = Intent(mIntent)
				intent.putExtra("result", UNABLE_TO_PLAY)
				intent.putExtra("errorMessage", "youtube_extractor_error")
				mResult = UNABLE_TO_PLAY

				mActivity.setResult(Activity.RESULT_OK, intent)
				finish()
			}
		})
	}

	/**
	 * Downloads the video info in query-string form on a background HandlerThread, collects signed
	 * stream URLs by itag, picks the first preferred quality found and calls the listener on the
	 * main looper.
	 */
	class YouTubeExtractor(private val mVideoIdentifier: String) {

		/**
		 * itag numbers used as keys into the collected streams; preferredVideoQualities sets the
		 * order in which they are tried.
		 */
		val YOUTUBE_VIDEO_QUALITY_SMALL_240 = 36
		val YOUTUBE_VIDEO_QUALITY_MEDIUM_360 = 18
		val YOUTUBE_VIDEO_QUALITY_HD_720 = 22
		val YOUTUBE_VIDEO_QUALITY_HD_1080 = 37

		private var mCancelled = false

		/**
		 * Each startExtracting call removes and uses the first entry, and the empty last entry
		 * produces a request without an "el" parameter.
		 */
		private val mElFields = mutableListOf("embedded", "detailpage", "vevo", "")
		var preferredVideoQualities = listOf(YOUTUBE_VIDEO_QUALITY_MEDIUM_360,
											YOUTUBE_VIDEO_QUALITY_SMALL_240,
											YOUTUBE_VIDEO_QUALITY_HD_720,
											YOUTUBE_VIDEO_QUALITY_HD_1080)

		class YouTubeExtractorResult(val videoUri: Uri?,
										val mediumThumbUri: Uri?,
										val highThumbUri: Uri?,
										val defaultThumbUri: Uri?,
										val standardThumbUri: Uri?)

		inner class YouTubeExtractorException(detailMessage: String): Exception(detailMessage)

		interface YouTubeExtractorListener {

			fun onSuccess(result: YouTubeExtractorResult)
			fun onFailure(error: Error)
		}

		private fun getYouTubeResult(html: String): YouTubeExtractorResult {
			val qParams = getQueryMap(html, Charset.forName("UTF-8").name())

			// A response without a stream map becomes an exception carrying status, reason and
			// error code, which startExtracting turns into onFailure.
			val streamMap = qParams["url_encoded_fmt_stream_map"] ?: throw YouTubeExtractorException("Status: %s\nReason: %s\nError code: %s".format(
																																					qParams["status"],
																																					qParams["reason"],
																																					qParams["errorcode"]	
																																))

			val streamQueries = ArrayList<String>().apply {
				addAll(streamMap.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray())

				val adaptiveFmts = qParams["adaptive_fmts"]!!
				addAll(adaptiveFmts.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray())
			}

			// Keyed by itag, so a later stream with the same itag replaces an earlier one.
			val foundArray = SparseArray<String>()

			streamQueries.forEach { streamQuery ->
				val streamParams = getQueryMap(streamQuery, Charset.forName("UTF-8").name())

				val type = streamParams["type"] ?: return@forEach
				// The MIME type is the part before the first ';'. For example "video/mp4;
				// codecs=x" gives "video/mp4".
				val mimeType = type.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]

				streamParams["url"]?.let { streamUrl ->

					if (MimeTypeMap.getSingleton().hasMimeType(mimeType)) {
						// The "sig" value is appended as a signature parameter, and the stream is
						// kept only if the URL then parses with a "signature" key.
						var signature: String = streamUrl
						streamParams["sig"]?.let { sig ->
							signature = "$streamUrl&signature=$sig"
						}
						if (getQueryMap(signature, Charset.forName("UTF-8").name()).containsKey("signature")) {
							val itag = streamParams["itag"] ?: return@forEach
							foundArray.put(itag.toInt(), signature)
						}
					}
				}
			}
			
			var videoUri: Uri? = null
			// The first quality in list order wins. Example: if itags 22 and 36 were found, the
			// order 18, 36, 22, 37 picks 36, and videoUri stays null when none match.
			loop@ for (quality in preferredVideoQualities) {
				if (foundArray.get(quality) != null) {
					videoUri = Uri.parse(foundArray.get(quality))
					break@loop
				}
			}

			val mediumThumbUri = if(qParams.containsKey("iurlmq")) Uri.parse(qParams["iurlmq"]) else null
			val highThumbUri = if(qParams.containsKey("iurlhq")) Uri.parse(qParams["iurlhq"]) else null
			val defaultThumbUri = if(qParams.containsKey("iurl")) Uri.parse(qParams["iurl"]) else null
			val standardThumbUri = if(qParams.containsKey("iurlsd")) Uri.parse(qParams["iurlsd"]) else null

			return YouTubeExtractorResult(videoUri, mediumThumbUri, highThumbUri, defaultThumbUri, standardThumbUri)
		}

		/**
		 * Splits on '&' and then on '=', keeping only pieces with exactly two parts, so keys with
		 * empty values or extra '=' are dropped and a repeated key keeps its last value. Example:
		 * "a=1&b=x%2By&c" gives {a=1, b="x y"}.
		 */
		private fun getQueryMap(queryString: String, charsetName: String): HashMap<String, String> {
			val map = HashMap<String, String>()
			val args = queryString.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

			args.forEach {
				val arg = it.split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

				if (arg.size == 2) map.put(arg[0], URLDecoder.decode(arg[1], charsetName).replace('+', ' '))
			}

			return map
		}

		/**
		 * The read loop and both posted callbacks check this flag, so cancelling stops delivery to
		 * the listener.
		 */
		fun cancelExtracting() {
			mCancelled = true
		}

		fun startExtracting(listener: YouTubeExtractorListener?) {
			var elField = mElFields.get(0).also { mElFields.removeAt(0) }
			if (elField.isNotBlank()) elField = "&el=" + elField

			val language = Locale.getDefault().language
			val url = String.format("https://www.youtube.com/get_video_info?video_id=%s%s&ps=default&eurl=&gl=US&hl=%s", mVideoIdentifier, elField, language)

			// A dedicated thread serves a single request and is quit in the finally block.
			val t = HandlerThread("YouTubeExtractorThread", Process.THREAD_PRIORITY_BACKGROUND)
			t.start()
			val h = Handler(t.looper)
			val mh = Handler(Looper.getMainLooper())

			h.post(object: Runnable {
				private var connection: HttpsURLConnection? = null
				private var reader: BufferedReader? = null
				private var builder: StringBuilder? = null
				private var result: YouTubeExtractorResult? = null

				override fun run() {
					try {
						connection = URL(url).openConnection() as HttpsURLConnection
						connection!!.setRequestProperty("Accept-Language", language)

						reader = BufferedReader(InputStreamReader(connection!!.getInputStream()))

						builder = StringBuilder()
						var line: String? = reader!!.readLine()

						// Reading stops at end of stream, at a blank line or on cancellation, and
						// lines are joined without separators.
						while (line != null && line!!.isNotBlank() && !mCancelled) {
							builder!!.append(line)
							line = reader!!.readLine()
						}

						reader!!.close()

						// Returning here still runs the finally block, which disconnects and quits
						// the thread.
						if (mCancelled) return

						result = getYouTubeResult(builder!!.toString())

						// Results are posted to the main looper because the listener works with
						// views.
						mh.post {
							if (!mCancelled && listener != null) listener.onSuccess(result!!)
						}
					} catch (e: Exception) {
						// Any failure, including a parse exception, reaches the listener wrapped
						// in an Error.
						mh.post {
							if (!mCancelled && listener != null) listener.onFailure(Error(e))
						}
					} finally {
						connection?.disconnect()

						t.quit()
					}
				}
			})
		}
	}
}

/*
 * Overlays the video player with a close button that can appear on a timer or on touch, hides
 * again after a delay, and reports its tap to a listener. The activity sets the delays and the
 * interaction flag, then calls either showCloseButton directly or setCloseButtonShowTimer, whose
 * countdown ends by calling showCloseButton. Each timer is created only while its field is null.
 * The hide timer is cleared by hideCloseButton, so a later show can start it again. Player events
 * and menu operations are accepted but have no effect.
 */
package com.galvivo.promotion

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import com.prilerex.androidyoutubeplayer.player.PlayerConstants
import com.prilerex.androidyoutubeplayer.player.YouTubePlayer
import com.prilerex.androidyoutubeplayer.player.listeners.YouTubePlayerListener
import com.prilerex.androidyoutubeplayer.ui.PlayerUiController
import com.prilerex.androidyoutubeplayer.ui.menu.YouTubePlayerMenu
import com.galvivo.Configuration
import com.galvivo.ui.Resource
import com.galvivo.ui.effect.setTouchEffect

class PromotionWebVideoPlayerUiController(view: View, youTubePlayer: YouTubePlayer, private val playerUiControllerListener: PlayerUiControllerListener)
    : PlayerUiController, YouTubePlayerListener {

    private val youTubePlayerMenu
            : PromotionWebVideoPlayerMenu
    private val closeButton: ImageView
    private val rootView: View
    private var timerCloseButtonHide: CountDownTimer? = null
    private var timerCloseButtonShow: CountDownTimer? = null
    private var delayToShowCloseButton: Long = -1
    private var delayToHideCloseButton: Long = -1
    private var enableUserInteraction: Boolean = false

    init {
        val context = Configuration.context
        youTubePlayerMenu =
            PromotionWebVideoPlayerMenu(
                context
            )

        closeButton = view.findViewById(Resource.getViewId(context, "iv_close_button"))
        val bitmap = BitmapFactory.decodeResource(context.resources, Resource.getDrawableId(context, "hive_promotion_btn_native_x")  )
        closeButton.setImageBitmap(Bitmap.createScaledBitmap(bitmap, bitmap.width, bitmap.height, true))
        closeButton.setTouchEffect(Color.argb(117, 255, 255, 255)) {
            playerUiControllerListener.onCloseButton()
        }

        // The button stays hidden until showCloseButton runs, whether from a timer, a touch, or
        // play.
        closeButton.visibility = View.GONE

        rootView = view.findViewById(Resource.getViewId(context, "youtube_control_dialog"))

        // touches are consumed here unless user interaction with the player is enabled
        rootView.setOnTouchListener { v, event ->
            if(event.action == MotionEvent.ACTION_DOWN) {
                showCloseButton()
            }
            !enableUserInteraction
        }
    }

    fun setDelayToShowCloseButton(delayToShowCloseButton: Long) {
        this.delayToShowCloseButton = delayToShowCloseButton
    }

    fun setDelayToHideCloseButton(delayToHideCloseButton: Long) {
        this.delayToHideCloseButton = delayToHideCloseButton
    }

    fun setEnableUserInteraction(enableUserInteraction: Boolean) {
        this.enableUserInteraction = enableUserInteraction
    }

    /**
     * Clearing the timer field lets the next showCloseButton create a fresh hide countdown.
     */
    private fun hideCloseButton() {
        closeButton.visibility = View.GONE
        timerCloseButtonHide?.cancel()
        timerCloseButtonHide = null
    }

    /**
     * With a 10000 ms hide delay, a show at 0 s followed by a touch at 4 s still hides the button
     * at 10 s, because the running timer is reused. The onTick interval does not matter, since
     * onTick is empty.
     */
    fun showCloseButton() {
        closeButton.visibility = View.VISIBLE

        if(timerCloseButtonHide == null) {
            timerCloseButtonHide = object : CountDownTimer(delayToHideCloseButton, 1000) {
                override fun onTick(p0: Long) {
                }

                override fun onFinish() {
                    val handler = Handler(Looper.getMainLooper())
                    handler.post {
                        hideCloseButton()
                    }
                }
            }
            timerCloseButtonHide?.start()
        }
    }
    
    /**
     * The show timer is never cleared, so it fires at most once. With a 3000 ms delay, the button
     * appears about 3 s after autoplay starts, even if play runs again.
     */
    fun setCloseButtonShowTimer() {
        if(timerCloseButtonShow == null) {
            timerCloseButtonShow = object:CountDownTimer(delayToShowCloseButton, 1000) {
                override fun onTick(p0: Long) {
                }

                override fun onFinish() {
                    val handler = Handler(Looper.getMainLooper())
                    handler.post {
                        showCloseButton()
                    }
                }

            }
            timerCloseButtonShow?.start()
        }
    }

    /**
     * Implemented by the activity, which treats a close tap as a cancel.
     */
    interface PlayerUiControllerListener {
        fun onCloseButton()
    }
    
    /**
     * A null argument throws on the !! assertion instead of being treated as false.
     */
    override fun showUi(b: Boolean?): PlayerUiController {
        return showUi(b!!)
    }

    fun showUi(b: Boolean): PlayerUiController {
        rootView.visibility = if(b) {
            View.VISIBLE
        } else {
            View.GONE
        }
        return this
    }

    override fun onError(youTubePlayer: YouTubePlayer, playerError: PlayerConstants.PlayerError) {

    }

    override fun onReady(youTubePlayer: YouTubePlayer) {

    }

    override fun onStateChange(youTubePlayer: YouTubePlayer, playerState: PlayerConstants.PlayerState) {

    }

    override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float?) {

    }

    override fun onVideoId(youTubePlayer: YouTubePlayer, videoId: String) {

    }

    override fun onVideoLoadedFraction(youTubePlayer: YouTubePlayer, loadedFraction: Float?) {

    }

    /**
     * Keeps items in a list but never displays them; removeItem(id) treats id as a list index, so
     * an out-of-range value throws.
     */
    inner class PromotionWebVideoPlayerMenu(context: Context) : YouTubePlayerMenu {

        private val menuItems = arrayListOf<MenuItem>()

        override fun addItem(item: MenuItem): YouTubePlayerMenu {
            menuItems.add(item)
            return this
        }

        override fun removeItem(item: MenuItem): YouTubePlayerMenu {
            menuItems.remove(item)
            return this
        }

        override fun removeItem(id: Int): YouTubePlayerMenu {
            menuItems.removeAt(id)
            return this
        }

        override fun show(anchor: View) {

        }

        override fun dismiss() {

        }
    }
}

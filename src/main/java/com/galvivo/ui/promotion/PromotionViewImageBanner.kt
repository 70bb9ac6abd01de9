/*
 * Builds and shows an image promotion banner on top of PromotionView. onCreateView inflates the
 * banner layout into this view, binds its views, wires the touch handlers, schedules text sizing
 * and hides the banner; show() then loads the image for the current orientation through Universal
 * Image Loader. When the load ends, successful or failed, the banner and the host layout given to
 * addViewSelf become visible, and either the image listener is told or the base close callback
 * runs. The force and close buttons keep pressed flags so their animations start only on state
 * changes, and each reports to buttonClickedListener at most once. onCreateView must run before
 * show(), since show() uses the options, image view and instance fields it sets.
 */
package com.galvivo.ui.promotion

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.SystemClock
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.MainThread
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.getResourceContext
import com.galvivo.ui.HiveWebView
import com.galvivo.ui.Resource
import com.galvivo.ui.Util

import com.nostra13.universalimageloader.core.DisplayImageOptions as DisplayOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener as ImageLoadListener

class PromotionViewImageBanner : PromotionView {
    // 이미지배너 View 표출을 위한 인터페이스
    interface PromotionViewImageBannerListener {
        /**
         * Called from show() after the image has loaded successfully and the banner has been made
         * visible.
         */
        fun onLoadingComplete(webViewInfo: WebViewInfo)
        /**
         * Called on each ACTION_UP over the image that is at least MIN_CLICK_INTERVAL after the
         * last accepted one.
         */
        fun onTouch(webViewInfo: WebViewInfo)
    }

    /**
     * Set only through setOnPromotionViewImageBannerListener, which ignores null, so a listener
     * once set cannot be cleared that way.
     */
    private var promotionViewImageViewBanner : PromotionViewImageBannerListener? = null

    /** 이미지 배너 이미지뷰 */
    private var imageView: ImageView? = null

    /** 이미지 로드에 사용될 옵션 */
    private var options: DisplayOptions? = null

    /**
     * Assigned in drawOutline; the pre-draw listener in setAutoTextSize reads forceBtn, which is
     * why onCreateView calls drawOutline before setAutoTextSize.
     */
    private lateinit var closeBtn: AppCompatImageView
    private lateinit var forceBtn: AppCompatImageView

    /**
     * Both remain-time text views are bound in onCreateView before drawRemainTimeLayout writes to
     * them.
     */
    private lateinit var remainTimeTitleTextView: TextView
    private lateinit var remainTimeTextView: TextView

    private lateinit var forceTextView: TextView
    /**
     * Pressed-state flags: the on animation runs only on a false-to-true change and the off
     * animation only on true-to-false, so repeated MOVE events do not restart them.
     */
    private var isOnForce = false
    private var isOnClose = false

    /**
     * Stays null until addViewSelf is called; then the load callbacks only change the banner's own
     * visibility.
     */
    private var targetMainLayout: FrameLayout? = null
    /**
     * Always set to this in onCreateView; the load callbacks use it to make the banner visible.
     */
    private var imageBannerInstance : PromotionViewImageBanner? = null

    constructor(activity: Activity, webViewInfo: WebViewInfo, showAlways: String) : super(activity, webViewInfo, showAlways) {

    }

    fun setOnPromotionViewImageBannerListener(listener: PromotionViewImageBannerListener?) {
        if (listener != null) {
            this.promotionViewImageViewBanner = listener
        }
    }

    /**
     * Only stores the layout; nothing is added to it here, and it is shown when the image load
     * ends.
     */
    fun addViewSelf(mMainLayout: FrameLayout) {
        targetMainLayout = mMainLayout
    }

    /**
     * The url argument is not used here; the image URL comes from mWebViewInfo in show().
     */
    override fun onCreateView(url: String) {
        val builder = DisplayOptions.Builder()
        // Caches loaded images in memory and on disk and applies EXIF orientation when decoding.
        builder.cacheInMemory(true)
        builder.cacheOnDisk(true)
        builder.considerExifParams(true)
        options = builder.build()


        // Inflating with this as root attaches the layout to this view and returns the root, so
        // mRoot refers to this banner.
        mRoot =
            View.inflate(
                mActivity.getResourceContext(),
                Resource.getLayoutId(
                    mActivity.getResourceContext(),
                    "promotion_view_banner"
                ),
                this
            ) as PromotionView
        imageView = mRoot.findViewById(Resource.getViewId(mActivity, "promotion_view_custom_imageview"))
        // A separate HiveWebView is created for mWebView, while the web view inside the layout
        // stays hidden.
        mWebView =
            HiveWebView(
                mActivity
            )
        remainTimeTitleTextView = mRoot.findViewById(Resource.getViewId(mActivity, "remain_time_title_textView"))
        remainTimeTextView = mRoot.findViewById(Resource.getViewId(mActivity, "remain_time_textView"))

        setupImageView()
        drawRemainTimeLayout()
        drawOutline(mWebViewInfo)
        setAutoTextSize()

        // 생성된 View 에 대한 클래스 인스턴스
        imageBannerInstance = this@PromotionViewImageBanner

        // 이미지 로드가 끝날 때까지 숨김
        imageBannerInstance?.visibility = View.GONE
    }

    /**
     * Hands back the layout's web view already hidden, because this banner shows an image instead
     * of a page.
     */
    override fun onCreateWebView(): HiveWebView {
        val webView = mRoot.findViewById<HiveWebView>(Resource.getViewId(mActivity, "promotion_view_custom_webview"))
        webView.visibility = View.GONE
        return webView
    }

    /**
     * 화면 회전 시 TextView 크기 재설정
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setAutoTextSize()
    }

    /**
     * Clears the children and rebuilds everything, which rebinds the lateinit views and reloads
     * the image; a null mUrl becomes an empty string.
     */
    override fun reCreate() {
        removeAllViewsInLayout()
        val url = mUrl?: ""
        onCreateView(url)
        show()
    }

    // 배너에서 사용되는 TextView 글자 크기 자동 조정.
    private fun setAutoTextSize() {
        // Text sizes depend on forceBtn's measured height, so they are set in a pre-draw callback,
        // when measurement has happened.
        if(viewTreeObserver.isAlive){
            viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    // Until forceBtn has a height, this lets the frame draw and keeps the listener
                    // for the next pre-draw.
                    if (forceBtn.measuredHeight == 0) {
                        return true
                    }

                    if(viewTreeObserver.isAlive){
                        viewTreeObserver.removeOnPreDrawListener(this)
                    }
                    // Reads a bool resource looked up by name in the activity's package to choose
                    // tablet or phone ratios.
                    val isTablet = resources.getBoolean(mActivity.resources.getIdentifier("com_galvivo_sdk_is_tablet", "bool", mActivity.packageName))
                    val btnRatio = if(isTablet) 0.55f else 0.46f
                    val titleRatio = if(isTablet) 0.9f else 0.86f
                    // Converts pixels to sp, the unit the textSize setter uses; for example, a 100
                    // px button with scaledDensity 2.0 on a phone gives 100 × 0.46 / 2 = 23 sp,
                    // and the title texts get 23 × 0.86 = 19.78 sp.
                    val size = forceBtn.measuredHeight * btnRatio / resources.displayMetrics.scaledDensity
                    forceTextView.textSize = size
                    remainTimeTitleTextView.textSize = size*titleRatio
                    remainTimeTextView.textSize = size*titleRatio
                    // Returning false cancels this frame, so the next draw already uses the new
                    // sizes.
                    return false
                }
            })
        }
    }

    override fun showWebView(url: String) {
        super.showWebView(url)
    }

    /**
     * Choice of URL: when bannerDetail is null the URL is null; in portrait, portImageUrl is used,
     * but if it is null or blank imageUrl is used instead, and landscape works the same way with
     * landImageUrl.
     */
    @MainThread
    override fun show() {
        // 화면 방향에 맞는 배너 이미지URL, 없으면 기본 이미지URL 사용
        val imageUrl = if(mWebViewInfo.bannerDetail == null) {
            null
        } else {
            (if (Util.isPortrait(mActivity)) {
                mWebViewInfo.bannerDetail?.portImageUrl
            } else {
                mWebViewInfo.bannerDetail?.landImageUrl
            })
                .let { if (it.isNullOrBlank()) mWebViewInfo.bannerDetail?.imageUrl else it }
        }

        ImageLoader.getInstance().displayImage(imageUrl, imageView, options, object : ImageLoadListener {
            override fun onLoadingStarted(imageUri: String?, view: View?) {
                Logger.d("Resource.displayImage() onLoadingStarted (imageUri: $imageUri)")
            }

            // A failed load still makes the views visible and then closes the banner through the
            // base class callback.
            override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
                Logger.d("Resource.displayImage() onLoadingFailed (imageUri: $imageUri, type: ${failReason?.type}, cause: ${failReason?.cause})")
                targetMainLayout?.visibility = View.VISIBLE
                imageBannerInstance?.visibility = View.VISIBLE
                buttonClickedListener?.onClose()
            }

            // Visibility is set before the listener is notified, so the listener sees the banner
            // already shown.
            override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                Logger.d("Resource.displayImage() onLoadingComplete (imageUri: $imageUri)")
                targetMainLayout?.visibility = View.VISIBLE
                imageBannerInstance?.visibility = View.VISIBLE
                promotionViewImageViewBanner?.onLoadingComplete(mWebViewInfo)
            }

            override fun onLoadingCancelled(imageUri: String?, view: View?) {
                Logger.d("Resource.displayImage() onLoadingCancelled (imageUri: $imageUri)")
            }
        })
    }

    /** 중복 클릭 이벤트 방지를 위한 마지막 클릭 타임 */
    private var mLastClickTime: Long = 0

    /**
     * Hides the layout's web view and spinner and makes the image the touch target for the banner.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupImageView() {
        mRoot.findViewById<WebView>(Resource.getViewId(mActivity, "promotion_view_custom_webview")).visibility =
            View.GONE

        promotion_view_spinner = mRoot.findViewById<ProgressBar>(Resource.getViewId(mActivity, "promotion_view_spinner"))
        promotion_view_spinner?.visibility = View.GONE

        imageView?.setOnTouchListener { v, event ->
            if(event.action == MotionEvent.ACTION_UP){
                // Throttles taps: with an accepted ACTION_UP at 5000 ms, one at 5600 ms is
                // rejected (600 < 1000) and one at 6100 ms is accepted; other actions are consumed
                // by returning true.
                if (SystemClock.elapsedRealtime() - mLastClickTime < MIN_CLICK_INTERVAL) {
                    return@setOnTouchListener false
                }
                mLastClickTime = SystemClock.elapsedRealtime()
                promotionViewImageViewBanner?.onTouch(mWebViewInfo)
            }
            true
        }
        imageView?.visibility = View.VISIBLE
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun drawOutline(webViewInfo: WebViewInfo) {

        // Both buttons follow the same state machine: DOWN presses, MOVE toggles the pressed state
        // as the finger leaves or re-enters, and UP inside the view fires the action; other
        // actions such as ACTION_CANCEL are not consumed and leave the flags unchanged.
        val forceLayout = findViewById<ConstraintLayout>(Resource.getViewId(mActivity, "promotion_view_banner_force_layout"))
        forceBtn = findViewById(Resource.getViewId(mActivity, "promotion_view_banner_force_btn"))
        forceTextView = findViewById(Resource.getViewId(mActivity, "promotion_view_banner_force_textview"))

        forceLayout.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    if(!isOnForce){
                        isOnForce = true
                        startForceOnAnimation()
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    if(isViewInside(v, event)) {
                        if(!isOnForce){
                            isOnForce = true
                            startForceOnAnimation()
                        }
                    } else {
                        if(isOnForce) {
                            isOnForce = false
                            startForceOffAnimation()
                        }
                    }
                }
                MotionEvent.ACTION_UP -> {
                    if(isOnForce){
                        isOnForce = false
                        startForceOffAnimation()
                        if(isViewInside(v, event)) {
                            // The 300 ms delay lets the off animation play first; clearing
                            // buttonClickedListener afterwards turns any later delayed callback
                            // from either button into a no-op.
                            postDelayed({
                                if (buttonClickedListener != null) {
                                    // Force reports onForce with the banner's type and pid, then
                                    // also closes.
                                    buttonClickedListener?.onForce(
                                        webViewInfo.typeWebView,
                                        webViewInfo.pid
                                    )
                                    buttonClickedListener?.onClose()
                                    buttonClickedListener = null
                                }
                            }, 300)
                        }
                    }
                }
                else -> return@setOnTouchListener false
            }
            true
        }

        closeBtn = findViewById(Resource.getViewId(mActivity, "promotion_view_banner_close_btn"))
        closeBtn.setOnTouchListener { v, event->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    if(!isOnClose){
                        isOnClose = true
                        startCloseOnAnimation()
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    if(isViewInside(v, event)) {
                        if(!isOnClose){
                            isOnClose = true
                            startCloseOnAnimation()
                        }
                    } else {
                        if(isOnClose) {
                            isOnClose = false
                            startCloseOffAnimation()
                        }
                    }
                }
                MotionEvent.ACTION_UP -> {
                    if(isOnClose){
                        isOnClose = false
                        startCloseOffAnimation()
                        if(isViewInside(v, event)) {
                            postDelayed({
                                if (buttonClickedListener != null) {
                                    buttonClickedListener?.onClose()
                                    buttonClickedListener = null
                                }
                            }, 300)
                        }
                    }

                }
                else -> return@setOnTouchListener false
            }
            true
        }
    }

    /**
     * Each call creates a fresh animated drawable from the resource; if creation returns null the
     * icon stays as it is, but the text color still changes.
     */
    private fun startForceOnAnimation(){
        val drawable = AnimatedVectorDrawableCompat.create(mActivity, Resource.getDrawableId(mActivity, "promotion_banner_force_from_off_to_on"))
        drawable?.let {
            forceBtn.setImageDrawable(drawable)
            it.start()
        }
        forceTextView.setTextColor(Resource.getColor(mActivity,"com_galvivo_sdk_promotion_banner_force_text_on_color"))
    }
    private fun startForceOffAnimation(){
        val drawable = AnimatedVectorDrawableCompat.create(mActivity, Resource.getDrawableId(mActivity, "promotion_banner_force_from_on_to_off"))
        drawable?.let {
            forceBtn.setImageDrawable(drawable)
            it.start()
        }
        forceTextView.setTextColor(Resource.getColor(mActivity,"com_galvivo_sdk_promotion_banner_force_text_off_color"))
    }
    /**
     * The close button only swaps its icon animation and has no text color to change.
     */
    private fun startCloseOnAnimation(){
        val drawable = AnimatedVectorDrawableCompat.create(mActivity, Resource.getDrawableId(mActivity, "promotion_banner_close_from_down_to_up"))
        drawable?.let {
            closeBtn.setImageDrawable(drawable)
            it.start()
        }
    }
    private fun startCloseOffAnimation(){
        val drawable = AnimatedVectorDrawableCompat.create(mActivity, Resource.getDrawableId(mActivity, "promotion_banner_close_from_up_to_down"))
        drawable?.let {
            closeBtn.setImageDrawable(drawable)
            it.start()
        }
    }

    /**
     * Event coordinates are relative to v, and the edges count as inside: with a width of 200, x =
     * 200 is inside and x = 200.5 is outside.
     */
    private fun isViewInside(v: View?, e: MotionEvent):Boolean{
        return v != null && !(e.x < 0 || e.y < 0 || e.x > v.measuredWidth || e.y > v.measuredHeight)
    }

    /**
     * Shows the remaining-time row only when visiable equals "y" exactly (a null value fails), and
     * both message and time are non-blank; otherwise the row keeps its visibility from the layout.
     */
    private fun drawRemainTimeLayout(){
        if (!TextUtils.equals("y", mWebViewInfo.bannerDetail?.eventPeriod?.visiable)) {
            return
        }

        if (mWebViewInfo.bannerDetail?.eventPeriod?.message.isNullOrBlank() ||
            mWebViewInfo.bannerDetail?.eventPeriod?.time.isNullOrBlank()
        ) {
            return
        }

        val remainTimeLayout = mRoot.findViewById<ConstraintLayout>(Resource.getViewId(mActivity, "promotion_banner_remain_time_layout"))
        remainTimeLayout.visibility = View.VISIBLE

        remainTimeTitleTextView.text = mWebViewInfo.bannerDetail?.eventPeriod?.message
        remainTimeTextView.text = mWebViewInfo.bannerDetail?.eventPeriod?.time
    }

    /**
     * MIN_CLICK_INTERVAL is in milliseconds and is compared against SystemClock.elapsedRealtime,
     * which is unaffected by changes to the wall clock.
     */
    companion object {
        /** 중복으로 클릭 이벤트 발생 방지를 위한 시간 타임 */
        private const val MIN_CLICK_INTERVAL: Long = 1000
    }
}

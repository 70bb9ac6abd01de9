package com.galvivo.ui.effect

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.core.graphics.ColorUtils

/**
 * Disables the view for delayMillis, then re-enables it from the main looper; any touch or click
 * handling that checks isEnabled is blocked during that window.
 */
fun View.setDelayClickTimer(delayMillis: Long = 500) {
    this.isEnabled = false

    Handler(Looper.getMainLooper()).postDelayed({
        this.isEnabled = true
    }, delayMillis)
}

/**
 * @param color : Animation이 시작될 때 해당 View의 Color 값
 * @param realColor : Animation이 동작되고 이후 해당 View의 Color 값
 * @param delayMillis : 애니메이션 동작 시간 값
 * @param rect : OnClick 동작을 위한 View 영역 파악 [null 값일 때, Default는 View의 Rect 값]
 * @param onClick : OnClick 콜백
 */
@SuppressLint("ClickableViewAccessibility")
fun View.setTouchEffect(
    color: Int = Color.argb(117, 0, 0, 0),
    realColor: Int = Color.TRANSPARENT,
    delayMillis: Long = 150,
    rect: Rect? = null,
    debounceDelayMillis: Long = 0,
    onClick: ((View) -> Unit)? = null
) {
    // With a non-transparent realColor, the pressed color is a 50/50 blend of color and realColor,
    // so the press tint sits on top of the base color instead of replacing it.
    val compareColor: Int = if (realColor != Color.TRANSPARENT) {
        ColorUtils.blendARGB(color, realColor, 0.5f)
    } else color
    val colorAnim = ColorAnimation(this@setTouchEffect, realColor, compareColor, delayMillis)

    this@setTouchEffect.setOnTouchListener { view, motionEvent ->
        val objectRect = rect ?: Rect(view.left, view.top, view.right, view.bottom)
        // Only DOWN, UP and CANCEL are consumed; returning false for any other action means later
        // MOVE events are not taken by this listener.
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                colorAnim.startChangeAnimation()
            }

            MotionEvent.ACTION_UP -> {
                colorAnim.startReverseAnimation()
                // Hit test in parent coordinates: event x/y are view-local, so view.left/top are
                // added to compare against a Rect built from left/top/right/bottom. A custom rect
                // must use the same coordinate space.
                if (objectRect.contains(view.left + motionEvent.x.toInt(), view.top + motionEvent.y.toInt())) {
                    onClick?.let {
                        // The click is delayed by the animation duration so the reverse animation
                        // can play before onClick runs.
                        Handler(Looper.getMainLooper()).postDelayed({
                            // When debounce is set, the view is disabled just before onClick, so
                            // later taps are ignored until the timer re-enables it.
                            if (debounceDelayMillis > 0)
                                setDelayClickTimer(debounceDelayMillis)
                            onClick.invoke(this@setTouchEffect)
                        }, delayMillis)
                    }
                }
            }

            // A cancelled gesture restores the color but never fires onClick.
            MotionEvent.ACTION_CANCEL -> {
                colorAnim.startReverseAnimation()
            }

            else -> return@setOnTouchListener false
        }
        return@setOnTouchListener true
    }
}

/**
 * @param fromAlpha : Animation이 시작될 때 해당 View의 Alpha 값
 * @param toAlpha : Animation이 동작되고 이후 해당 View의 Alpha 값
 * @param delayMillis : 애니메이션 동작 시간 값
 * @param rect : OnClick 동작을 위한 View 영역 파악 [null 값이면, Default는 View의 Rect 값]
 * @param onClick : OnClick 콜백
 */
@SuppressLint("ClickableViewAccessibility")
fun View.setVisibleEffect(
    fromAlpha: Float = 0f,
    toAlpha: Float = 1f,
    delayMillis: Long = 150,
    rect: Rect? = null,
    debounceDelayMillis: Long = 0,
    onClick: ((View) -> Unit)? = null
) {
    val visibleAnim = VisibleAnimation(this@setVisibleEffect, fromAlpha, toAlpha, delayMillis)

    this@setVisibleEffect.setOnTouchListener { view, motionEvent ->
        val objectRect = rect ?: Rect(view.left, view.top, view.right, view.bottom)

        // Same flow as setTouchEffect, but it fades alpha instead of tinting the color.
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                visibleAnim.startVisibleAnimation()
            }

            MotionEvent.ACTION_UP -> {
                visibleAnim.startInvisibleAnimation()
                if (objectRect.contains(view.left + motionEvent.x.toInt(), view.top + motionEvent.y.toInt())) {
                    onClick?.let {
                        Handler(Looper.getMainLooper()).postDelayed({
                            if (debounceDelayMillis > 0)
                                setDelayClickTimer(debounceDelayMillis)
                            onClick.invoke(this@setVisibleEffect)
                        }, delayMillis)
                    }
                }
            }

            MotionEvent.ACTION_CANCEL -> {
                visibleAnim.startInvisibleAnimation()
            }

            else -> return@setOnTouchListener false
        }
        return@setOnTouchListener true
    }
}

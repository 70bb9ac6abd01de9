/*
 * Fades a view between two alpha levels with a pair of mirrored AlphaAnimations of equal duration.
 * startVisibleAnimation runs fromAlpha to toAlpha and leaves the view's alpha at toAlpha.
 * startInvisibleAnimation runs the reverse and restores fromAlpha when it ends. The isChanged flag
 * makes the two calls alternate, as the touch-down and touch-up handlers use them.
 */
package com.galvivo.ui.effect

import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation

class VisibleAnimation(
    private val view: View,
    private val fromAlpha: Float,
    private val toAlpha: Float,
    private val delayMillis: Long
) {
    private val visibleAnimation = AlphaAnimation(
        fromAlpha,
        toAlpha
    ).apply {
        duration = delayMillis
    }
    private val invisibleAnimation = AlphaAnimation(
        toAlpha,
        fromAlpha
    ).apply {
        duration = delayMillis
    }
    /**
     * True after a visible fade has started; a repeated call in the same direction does nothing.
     */
    private var isChanged: Boolean = false

    fun startInvisibleAnimation(
        start: (() -> Unit)? = null,
        end: (() -> Unit)? = null
    ) {
        if (isChanged) {
            isChanged = false
            invisibleAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    view.alpha = toAlpha
                    start?.invoke()
                }
                override fun onAnimationEnd(animation: Animation) {
                    // Set only on end, so a fade cut off by clearAnimation keeps the previous
                    // alpha.
                    view.alpha = fromAlpha
                    end?.invoke()
                }
                override fun onAnimationRepeat(animation: Animation) {}
            })
            // Stops any fade still running so the new one starts at once after a quick tap.
            view.clearAnimation()
            view.startAnimation(invisibleAnimation)
        }
    }

    fun startVisibleAnimation(
        start: (() -> Unit)? = null,
        end: (() -> Unit)? = null
    ) {
        if (!isChanged) {
            isChanged = true
            visibleAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    view.alpha = toAlpha
                    start?.invoke()
                }
                override fun onAnimationEnd(animation: Animation) {
                    end?.invoke()
                }
                override fun onAnimationRepeat(animation: Animation) {}
            })
            view.clearAnimation()
            view.startAnimation(visibleAnimation)
        }
    }
}

package com.galvivo.ui.effect

import android.animation.ValueAnimator
import android.view.View
import android.widget.TextView

/**
 * Fades a view's color (a TextView's text, another view's background) from [fromColor] to [toColor] and back,
 * as VisibleAnimation fades its alpha.
 */
class ColorAnimation(
    private val view: View,
    private val fromColor: Int,
    private val toColor: Int,
    private val delayMillis: Long
) {
    private val changeAnimation = animator(fromColor, toColor)
    private val reverseAnimation = animator(toColor, fromColor)

    /** Keeps change and reverse alternating, as VisibleAnimation does. */
    private var isChanged: Boolean = false

    private fun animator(from: Int, to: Int) = ValueAnimator.ofArgb(from, to).apply {
        duration = delayMillis
        addUpdateListener { paint(it.animatedValue as Int) }
    }

    private fun paint(color: Int) {
        if (view is TextView) view.setTextColor(color) else view.setBackgroundColor(color)
    }

    fun startChangeAnimation() {
        if (!isChanged) {
            isChanged = true
            reverseAnimation.cancel()
            changeAnimation.start()
        }
    }

    fun startReverseAnimation() {
        if (isChanged) {
            isChanged = false
            changeAnimation.cancel()
            reverseAnimation.start()
        }
    }
}

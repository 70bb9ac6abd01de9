package com.galvivo.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/**
 * An image button that shows its "on" image while pressed and its "off" image again when released, then tells its
 * listener.
 */
class HiveAnimationButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {

    interface OnClickedListener {
        fun onClick()
    }

    private var onResourceId = 0
    private var offResourceId = 0

    @set:JvmName("setOnClickedListenerProp")
    var onClickedListener: OnClickedListener? = null

    init {
        isClickable = true
        setOnClickListener { onClickedListener?.onClick() }
    }

    fun setOnClickedListener(listener: OnClickedListener?) {
        onClickedListener = listener
    }

    fun setOnAnimationResourcesId(id: Int) {
        onResourceId = id
    }

    fun setOffAnimationResourcesId(id: Int) {
        offResourceId = id
    }

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        val id = if (pressed) onResourceId else offResourceId
        if (id != 0) setImageResource(id)
    }
}

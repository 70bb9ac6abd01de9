package com.galvivo.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image button of the library's dialogs: it shows its "on" image while pressed and its "off" image again when
 * released; a click goes to [onClickedListener].
 */
class HiveAnimationButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    interface OnClickedListener {
        fun onClick()
    }

    private var onResourceId = 0
    private var offResourceId = 0

    @get:JvmName("onClickedListenerProp")
    @set:JvmName("onClickedListenerProp")
    var onClickedListener: OnClickedListener? = null

    fun setOnClickedListener(listener: OnClickedListener?) {
        onClickedListener = listener
    }

    init {
        isClickable = true
        setOnClickListener { onClickedListener?.onClick() }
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

package com.galvivo.ui

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.util.TypedValue
import android.view.View

object Util {

    fun isPortrait(context: android.content.Context) =
        context.resources.configuration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT

    /** The system UI flags that the library's screens keep (hive_config.xml's systemUI); below 0 for none. */
    var systemUI = -1

    /** Whether [activity] is shown upright. */
    fun isPortrait(activity: Activity) = activity.resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE

    /** Keeps [systemUI] on [view]'s window, also after the system shows its bars again. */
    fun setOnSystemUiVisibilityChangeListener(view: View?) {
        val flags = systemUI.takeIf { it > 0 } ?: return
        view?.systemUiVisibility = flags
        view?.setOnSystemUiVisibilityChangeListener { visibility ->
            if (visibility and flags != flags) view.systemUiVisibility = flags
        }
    }

    /** The size of [activity]'s screen, in pixels. */
    fun getScreenSize(activity: Activity) =
        activity.resources.displayMetrics.let { Point(it.widthPixels, it.heightPixels) }

    /** The dimension resource [name] as a plain number (a float kept in res/values as a dimen without unit). */
    fun getFloat(context: Context, name: String): Float = TypedValue().let {
        context.resources.getValue(Resource.getDimenId(context, name), it, true)
        it.float
    }
}

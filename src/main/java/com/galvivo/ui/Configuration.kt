package com.galvivo.ui

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo

/**
 * Look of the library's screens: theme, orientation and the context whose resources they use.
 */
object Configuration {

    var hiveTheme = HiveTheme.hiveLight

    var hiveOrientation = HiveOrientation.all

    var resourceContext: Context? = null

    enum class HiveTheme {
        hiveLight, hiveDark;

        val lowerCaseValue get() = name.lowercase()
    }

    enum class HiveOrientation(val value: String) {
        all("all"), portrait("portrait"), landscape("landscape");

        /** The screen orientation for the library's screens over [activity]. */
        fun getSystemScreenOrientation(activity: Activity): Int = when (this) {
            portrait -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            landscape -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            all -> activity.requestedOrientation
        }

        companion object {
            fun getEnum(value: String) = entries.firstOrNull { it.value == value } ?: all
        }
    }
}

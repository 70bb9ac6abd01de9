/*
 * Holds one resource request: its URL, an optional listener, and the handler that results are
 * posted to, which defaults to the main looper.
 */
package com.galvivo.ui.cache

import android.os.Handler
import android.os.Looper

internal data class HiveResourceRequestData(
    val handler: Handler = Handler(Looper.getMainLooper()),
    val url: String,
    val listener: HiveResourceLoadingListener?
)

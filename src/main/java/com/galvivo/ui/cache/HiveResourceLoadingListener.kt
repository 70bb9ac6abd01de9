package com.galvivo.ui.cache

/**
 * The answer of HiveResourceLoader to one resource: its bytes, from the cache or the network, or why it failed.
 */
interface HiveResourceLoadingListener {
    fun onLoadingComplete(url: String, data: ByteArray)
    fun onLoadingFailed(url: String, reason: String)
}

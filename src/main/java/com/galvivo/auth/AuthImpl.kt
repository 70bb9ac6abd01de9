package com.galvivo.auth

/**
 * The v1 sign-in's state.
 */
object AuthImpl {

    /** Whether the v1 sign-in's initialize has finished. */
    @get:JvmName("isInitializeProp")
    var isInitialize = false

    fun isInitialize() = isInitialize

    /** Whether the v1 start shows the server's notice popup (hive_config.xml's showNotice). */
    @set:JvmName("setShowsNoticePopupProp")
    var showsNoticePopup = true

    fun setShowsNoticePopup(shows: Boolean) {
        showsNoticePopup = shows
    }
}

package com.galvivo.authv4

/**
 * The v4 sign-in's state.
 */
object AuthV4Impl {

    /** Whether AuthV4's set-up has finished. */
    @get:JvmName("isSetupProp")
    var isSetup = false

    fun isSetup() = isSetup
}

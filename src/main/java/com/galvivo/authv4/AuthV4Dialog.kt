package com.galvivo.authv4

import android.app.Dialog
import android.content.Context

/**
 * The window of the sign-in's web pages.
 */
open class AuthV4Dialog(context: Context, theme: Int) : Dialog(context, theme)

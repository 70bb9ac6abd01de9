/*
 * Shows the terms dialog inside a host activity and ties the dialog to that activity's lifecycle.
 * Configuration changes are forwarded to the dialog. Dismissing the dialog logs a default
 * ResultAPI, passes it to the listener and finishes the activity.
 */
package com.galvivo.auth

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import com.galvivo.Auth
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.ui.OnActivityLifecycle

internal class TermsLifecycle internal constructor(
	private val reviewUrl: String?,
	private val fApiName: String,
	private val listener: Auth.AuthShowTermsListener
) : OnActivityLifecycle() {

	lateinit var dialog: TermsDialog

	override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
		super.onConfigurationChanged(activity, newConfig)
		dialog.onConfigurationChanged(newConfig)
	}

	override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
		super.onCreate(activity, savedInstanceState)
		dialog = TermsDialog(activity)
		dialog.apply {
			// A null review URL becomes an empty string.
			url = reviewUrl ?: ""
			// Any dismissal, by the user or by onDestroy, triggers the callback, logging and
			// finish.
			setOnDismissListener {
				val api = ResultAPI()
				LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, api.toString())
				listener.onAuthShowTerms(api)
				activity.finish()
			}
		}.show()
	}

	override fun onDestroy(activity: Activity) {
		if (!isCalledFinish) { dialog.dismiss() }
		// The in-progress terms flag is cleared on every destroy, whether or not the dialog was
		// dismissed here.
		AuthImpl.isInProgressTerms = false
		super.onDestroy(activity)
	}
}

/*
 * Hosts the web account-selection dialog in an activity. onCreate shows the dialog with the given
 * URL, post data and a listener that finishes this activity; onDestroy dismisses it only when
 * finish was not already called.
 */
package com.galvivo.auth

import android.app.Activity
import android.os.Bundle
import com.galvivo.Auth
import com.galvivo.ui.OnActivityLifecycle

class LoginSelectLifecycle internal constructor(
	private val selectUrl: String,
	private val postData: String,
	private val listener: Auth.AuthLoginListener,
	private val fApiName: String
) : OnActivityLifecycle() {

	lateinit var dialog: LoginCenterSelectDialog

	override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
		super.onCreate(activity, savedInstanceState)
		dialog = LoginCenterSelectDialog(
			activity,
			selectUrl,
			postData,
			LoginSelectDialogListener(listener, fApiName, activity)
		)
		dialog.show()
	}

	override fun onDestroy(activity: Activity) {
		if (!isCalledFinish) {
			dialog.dismiss()
		}
		super.onDestroy(activity)
	}
}

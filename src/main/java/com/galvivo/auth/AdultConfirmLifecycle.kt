/*
 * Hosts an adult-confirmation dialog inside an activity: onCreate builds and shows it with a
 * listener bound to that activity, and onDestroy dismisses it unless finish was already called.
 */
package com.galvivo.auth

import android.app.Activity
import android.os.Bundle
import com.galvivo.Auth
import com.galvivo.ui.OnActivityLifecycle

class AdultConfirmLifecycle internal constructor(
	private val fApiName: String,
	private val listener: Auth.AuthAdultConfirmListener,
) : OnActivityLifecycle() {

	/**
	 * Assigned only in onCreate, so onDestroy relies on onCreate having run first.
	 */
	lateinit var dialog: AdultConfirmDialog

	override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
		super.onCreate(activity, savedInstanceState)
		dialog = AdultConfirmDialog(activity, ShowAdultConfirmListener(fApiName, listener, activity))
		dialog.show()
	}

	override fun onDestroy(activity: Activity) {
		if (!isCalledFinish) {
			dialog.dismiss()
		}
		super.onDestroy(activity)
	}
}

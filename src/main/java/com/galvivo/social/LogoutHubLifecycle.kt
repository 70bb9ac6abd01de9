/*
 * Opens the logout dialog when the tracked activity is created, passing that activity on so the
 * dialog listener can finish it once a result arrives.
 */
package com.galvivo.social

import android.app.Activity
import android.os.Bundle
import com.galvivo.SocialHive
import com.galvivo.ui.OnActivityLifecycle

class LogoutHubLifecycle(private val listener: SocialHive.ShowPeppermintDialogListener) : OnActivityLifecycle() {
	/**
	 * Assigned only in onCreate; reading it earlier throws.
	 */
	lateinit var socialDialog: SocialDialog

	override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
		super.onCreate(activity, savedInstanceState)
		socialDialog = SocialDialog.logoutHive(activity, LogoutHubDialogListener(listener, activity))
		socialDialog.show()
	}
}

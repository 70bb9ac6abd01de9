/*
 * Handles the outcome of the web account-selection view. A null or blank selection counts as a
 * cancel: a logout dialog is shown on the main thread, and its callback then reports a canceled
 * login. A non-blank selection is handed to AuthImpl.requestUpdate. In both cases the host
 * activity is finished at the end.
 */
package com.galvivo.auth

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.galvivo.Auth
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.social.SocialDialog
import org.json.JSONObject

class LoginSelectDialogListener internal constructor(
	private val listener: Auth.AuthLoginListener,
	private val fApiName: String,
	private val activity: Activity
) : LoginCenterSelectDialog.AuthLoginCenterSelectDialogListener {

	override fun onWebViewFinish(select: String?) {
		// Null, empty and whitespace-only strings all take the cancel path.
		if (select == null || select.isBlank()) {
			val mainHandler = Handler(Looper.getMainLooper())
			// Posted to the main looper so the logout dialog is created on the UI thread whatever
			// thread calls this method.
			mainHandler.post {
				SocialDialog.logoutHive(HiveActivity.recentActivity, object : SocialHive.ShowHiveDialogDataListener {
					override fun onShowHiveDialogWithData(result: ResultAPI, jsonData: JSONObject?) {
						LoggerImpl.w(Auth.TAG, "[selectLogin] webView select error (canceled)")
						// Login state is reset before the finish callback so that a later login
						// can start; the result carries GUEST type and no user data.
						AuthImpl.loginType = Auth.LoginType.AUTO
						AuthImpl.isLoginInProgress = false
						AuthImpl.onLoginFinish(
							ResultAPI(
								ResultAPI.CANCELED,
								ResultAPI.Code.AuthCanceled,
								"[selectLogin] webView select error (canceled)"
							),
							Auth.LoginType.GUEST,
							null,
							null,
							fApiName,
							listener
						)
					}
				}).show()
			}
		} else {
			AuthImpl.requestUpdate(select, listener, fApiName)
		}
		// Runs on both paths, so the selection activity closes right after the selection is
		// received.
		activity.finish()
	}
}

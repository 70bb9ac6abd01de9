/*
 * Turns a profile lookup result and two vid maps into the JSON posted to the web account-selection
 * view, then launches that view in a UI activity. If the JSON cannot be built or no selection URL
 * is stored, the in-progress flag is cleared instead. An ACCOUNT-type failure is then reported to
 * the listener.
 */
package com.galvivo.auth

import com.galvivo.Auth
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.base.Android
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.ui.HiveUiActivity
import java.util.ArrayList
import org.json.JSONObject

class LoginSelectProfileListener internal constructor(
	private val currentVidData: Map<String, Any>,
	private val usedVidData: Map<String, Any>,
	private val fApiName: String,
	private val listener: Auth.AuthLoginListener
) : SocialHive.ProfileListener {

	//멤버 정보는 첫번째만 가지고 처리하도록 하자.
	override fun onProfile(hiveProfileResult: ResultAPI, profileList: ArrayList<SocialHive.ProfileHive>?) {
		if (hiveProfileResult.isFailure) {
			ResultAPI(ResultAPI.UNDEFINED, ResultAPI.Code.AuthNetworkErrorShowLoginSelection, "")
		}

		// Only the first profile's identifier is used; if the list is null or empty, userid stays
		// null.
		var hiveMemberNo: String? = null
		if (profileList != null && profileList.size > 0) {
			val profileHive = profileList[0]
			hiveMemberNo = profileHive.identifier
		}

		val jsonPostData = JSONObject()
		try {
			// A cast throws if mapToJSON returns something other than a JSONObject; the catch
			// below turns that into an invalid-param result.
			val jsonGuest = Android.mapToJSON(currentVidData) as JSONObject
			val jsonAccount = Android.mapToJSON(usedVidData) as JSONObject
			// JSONObject.put with a null value removes the key, so userid is simply absent when no
			// profile was found.
			jsonAccount.put("userid", hiveMemberNo)

			jsonPostData.put("ui_ver", 1)
			jsonPostData.put("appid", ConfigurationImpl.appId)
			jsonPostData.put("guest_account", jsonGuest)
			jsonPostData.put("official_account", jsonAccount)
		} catch (e: Exception) {
			AuthImpl.isLoginInProgress = false
			LoggerImpl.w(Auth.TAG, "[selectLogin] invalid post data")
			AuthImpl.onLoginFinish(
				ResultAPI(
					ResultAPI.INVALID_PARAM,
					ResultAPI.Code.AuthJsonException,
					"[selectLogin] invalid post data"
				),
				Auth.LoginType.ACCOUNT,
				null,
				null,
				fApiName,
				listener
			)
			return
		}

		val postData = jsonPostData.toString()
		// This is the last URL stored in AuthImpl; null means none has been recorded yet.
		val selectUrl = AuthImpl.recentSelectAccountUrl
		if (selectUrl == null) {
			AuthImpl.isLoginInProgress = false
			LoggerImpl.w(Auth.TAG, "[selectLogin] select web url is empty. Please try login first")
			AuthImpl.onLoginFinish(
				ResultAPI(
					ResultAPI.INVALID_PARAM,
					ResultAPI.Code.AuthInvalidSelectedAccountURL,
					"[selectLogin] select web url is empty. Please try login first"
				),
				Auth.LoginType.ACCOUNT,
				null,
				null,
				fApiName,
				listener
			)
			return
		}

		//open web select view
		HiveUiActivity.launch(
			HiveActivity.recentActivity,
			LoginSelectLifecycle(selectUrl, postData, listener, fApiName)
		)
	}
}

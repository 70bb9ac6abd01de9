/*
 * On failure, reports the server error message under the get-profiles fail code; otherwise it asks
 * HiveGraph for this user's profile image and leaves all reporting to MyProfileExProfileCallback.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.UserMeEx
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

class MyProfileExCallback(private val listener: SocialHive.ProfileListener?) : (ResultAPI, UserMeEx, SocialHive.ProfileHive?) -> Unit {
	override fun invoke(resultAPI: ResultAPI, userMeEx: UserMeEx, profile: SocialHive.ProfileHive?) {
		if (resultAPI.isFailure) {
			listener?.onProfile(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.SocialHIVEResponseFailGetProfiles, userMeEx.response.errorMsg), null)
			return
		}
		var profileGetUserList: ArrayList<String?> = arrayListOf<String?>()
		// A null profile puts a null uid into the one-item request list.
		profileGetUserList.add(profile?.uid)
		HiveGraph.profileGetUserEx(profileGetUserList, MyProfileExProfileCallback(listener, userMeEx, profile))
	}
}

/*
 * Reports another user's profile fetch: failure sends the server error message with the
 * get-profiles fail code, while success passes the incoming result along.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.UserEx
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

class UserProfileCallback(private val listener: SocialHive.ProfileListener) : (ResultAPI, UserEx, SocialHive.ProfileHive?) -> Unit {
	override fun invoke(resultAPI: ResultAPI, userEx: UserEx, profileGetUser: SocialHive.ProfileHive?) {
		if (resultAPI.isFailure) {
			listener.onProfile(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.SocialHIVEResponseFailGetProfiles, userEx.response.errorMsg), null)
			return
		}
		// A null profile on success is still reported as success, with a null list instead of an
		// empty one.
		val profiles = if (profileGetUser != null) { arrayListOf<SocialHive.ProfileHive>(profileGetUser) } else { null }
		listener.onProfile(resultAPI, profiles)
	}
}

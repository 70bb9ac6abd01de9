/*
 * Caches the fetched own profile and reports it as a one-item list; a failed result or a null
 * profile becomes the my-profile fail code with no list.
 */
package com.galvivo.social

import com.prilerex.hiveprotocol.socialapi.UserMe
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

class MyProfileCallback(private val listener: SocialHive.ProfileListener) : (ResultAPI, UserMe, SocialHive.ProfileHive?) -> Unit {
	override fun invoke(resultAPI: ResultAPI, userMe: UserMe, profile: SocialHive.ProfileHive?) {
		if (resultAPI.isSuccess && profile != null) {
			HiveUserCache.addProfile(profile)
			listener.onProfile(resultAPI, arrayListOf(profile))
		} else {
			listener.onProfile(ResultAPI(ResultAPI.Code.SocialHIVEResponseFailGetMyProfile, ""), null)
		}
	}
}
